package com.renlevia.android.picoplaca;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renlevia.android.picoplaca.model.Vehicle;
import com.renlevia.android.picoplaca.util.VehicleRepository;

/**
 * Reminds, the evening before, that a vehicle is restricted tomorrow.
 */
public class DayBeforeReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "day_before";

    @Override
    public void onReceive(Context context, Intent intent) {
        String vehicleId = intent.getStringExtra("vehicle_id");
        Vehicle vehicle = VehicleRepository.getInstance(context).getVehicle(vehicleId);
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.day_before_channel),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.day_before_text, vehicle.getName()))
                .setAutoCancel(true);

        manager.notify(vehicleId.hashCode(), builder.build());
    }
}

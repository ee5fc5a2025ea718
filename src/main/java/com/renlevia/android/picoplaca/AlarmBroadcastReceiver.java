package com.renlevia.android.picoplaca;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renlevia.android.picoplaca.util.AlarmHelper;

/**
 * Rings a vehicle's wake-up alarm, and sets every alarm again after a reboot.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmHelper alarmHelper = new AlarmHelper(context);
        // Alarms do not survive a reboot.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.i("PPP2 AlarmReceiver", "Boot completed, reschedule alarms");
            alarmHelper.rescheduleAll();
            return;
        }

        String vehicleId = intent.getStringExtra("vehicle_id");
        Log.i("PPP2 AlarmReceiver", "WakeUpAlarm for " + vehicleId);
        Intent alarmIntent = new Intent(context, AlarmActivity.class);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alarmIntent.putExtra("vehicle_id", vehicleId);
        context.startActivity(alarmIntent);

        // Each alarm fires once, so the vehicle's next ones are set now.
        alarmHelper.updateAlarms(vehicleId);
    }
}

/*
 * A home-screen widget that shows today's restriction text and switches to an alert layout with
 * the vehicle's name when any saved vehicle is restricted today. Each update rebuilds the
 * RemoteViews for every widget id and re-arms one alarm a few seconds after the next midnight.
 * That alarm's broadcast carries a custom action, which onReceive turns into an update of all
 * widget ids. onEnabled arms the alarm, and onDisabled cancels it by building a matching
 * PendingIntent with the same component, action and request code 999.
 */
package com.renlevia.android.picoplaca;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renlevia.android.picoplaca.util.HolidaySchedule;
import com.renlevia.android.picoplaca.util.HolidayService;
import com.renlevia.android.picoplaca.util.VehicleRepository;
import com.renlevia.android.picoplaca.model.Vehicle;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implementation of App Widget functionality.
 */
public class PicoPlacaWidget extends AppWidgetProvider {

    private static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId) {
        int layoutId = R.layout.pico_placa_widget;
        // The vehicle list is scanned here to pick the layout, then scanned again in populateViews
        // to get the name.
        boolean hasRestricted = findRestrictedVehicle(context) != null;
        if (hasRestricted) {
            layoutId = R.layout.pico_placa_widget_alert;
        }

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        populateViews(context, views);

        // Tell the AppWidgetManager to perform an update on the current app widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Each widget update re-arms the alarm, but the PendingIntent is equal every time, so
        // AlarmManager replaces the earlier alarm instead of adding another.
        scheduleNextUpdate(context);
        Log.i("PPP2 PicoPlacaWidget","UpdateAppWidget");
    }

    private static void populateViews(Context context, RemoteViews views){

        // The main text always shows today's restriction from HolidayService, whatever the layout.
        views.setTextViewText(R.id.plateTextView, HolidayService.getTodayRestriction());

        final Vehicle restricted = findRestrictedVehicle(context);

        if(restricted != null){
            views.setTextViewText(R.id.vehicleNameTextView, restricted.getName());
        }

        HolidaySchedule schedule = HolidayService.getSchedule();

        // With no schedule, the text size stays as the layout sets it.
        if(schedule != null){
            String restrictionLabel = schedule.getRangeLabel(new Date());
            // A null range label selects the not-applicable size. Otherwise the normal size is
            // used, or the alert size when a vehicle is restricted.
            if(restrictionLabel == null){
                // getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX.
                views.setTextViewTextSize(R.id.plateTextView, TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.widget_na_plate_size));
            }else {
                float baseFontSize = context.getResources().getDimension(R.dimen.widget_font_size);
                if (restricted != null) {
                    baseFontSize = context.getResources().getDimension(R.dimen.widget_alert_font_size);
                }
                views.setTextViewTextSize(R.id.plateTextView, TypedValue.COMPLEX_UNIT_PX, baseFontSize);
            }
        }

        // Open the splash screen when the widget is tapped
        Intent intent = new Intent(context, SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
    }

    /**
     * Returns the first vehicle in repository order that is restricted at this moment, or null
     * when none is restricted or the list is empty.
     */
    private static Vehicle findRestrictedVehicle(Context context){
        Vehicle restricted = null;
        List<Vehicle> vehicles = VehicleRepository.getInstance(context).getAllVehicles();

        for (Vehicle vehicle: vehicles) {
            boolean isRestricted = HolidayService.isRestricted(new Date(), vehicle.getPlate());
            if (isRestricted) {
                restricted = vehicle;
                break;
            }
        }

        return restricted;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
        Log.i("PPP2 PicoPlacaWidget", "on Enable schedule alarms");
        scheduleNextUpdate(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PicoPlacaWidget.class);
        intent.setAction("com.renlevia.android.picoplaca.SCHEDULED_UPDATE");
        // Must match scheduleNextUpdate's component, action and request code, otherwise cancel
        // would not find the pending alarm.
        int requestCode = 999;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if(alarmManager != null) alarmManager.cancel(pendingIntent);

        Log.i("PPP2 PicoPlacaWidget", "cancel widget update alarm");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the custom midnight action is handled here, and it refreshes every instance of this
        // widget.
        if (action != null && action.equals("com.renlevia.android.picoplaca.SCHEDULED_UPDATE")){

            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, PicoPlacaWidget.class);
            int[] ids = mgr.getAppWidgetIds(cn);
            onUpdate(context, mgr, ids);
        }
        // super still dispatches the standard widget broadcasts, such as the system update request
        // that calls onUpdate.
        super.onReceive(context, intent);
    }

    /**
     * Schedules the next update for the widget for when the day changes
     * Sets the alarm calendar on future date 00:00:05 so the alarm goes off on the next day's midnight
     * using the pending intent gets access to the application context and broadcast receiver
     * @param context
     */
    private static void scheduleNextUpdate(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PicoPlacaWidget.class);
        intent.setAction("com.renlevia.android.picoplaca.SCHEDULED_UPDATE");
        int requestCode = 999;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Worked example: at 14:30 on Tuesday the time becomes 00:00:05 on Tuesday, and adding a
        // day gives 00:00:05 on Wednesday. A call at 00:00:02 also lands on the following
        // midnight. Milliseconds are left as they were.
        Calendar futureCal = Calendar.getInstance();
        futureCal.set(Calendar.HOUR_OF_DAY, 0);
        futureCal.set(Calendar.MINUTE, 0);
        futureCal.set(Calendar.SECOND, 5);
        futureCal.add(Calendar.DAY_OF_YEAR,1);
        // RTC_WAKEUP uses wall-clock time and wakes the device. On current Android versions set is
        // inexact, so the update may arrive somewhat after midnight.
        if(alarmManager != null) alarmManager.set(AlarmManager.RTC_WAKEUP, futureCal.getTimeInMillis(), pendingIntent);


        Log.i("PPP2 PicoPlacaWidget", "scheduleNextUpdate " + futureCal.getTime().toString());
    }
}

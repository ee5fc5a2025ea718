/*
 * Schedules two alarms per vehicle with AlarmManager: a wake-up alarm at the vehicle's hour and
 * minute on its next restricted day, delivered to AlarmBroadcastReceiver, and a 19:00 notice on
 * the evening before, delivered to DayBeforeReceiver. Vehicle settings come from VehicleRepository
 * and restricted days from HolidayService, whose schedule must already be available. Each
 * PendingIntent is rebuilt from the vehicle id and receiver class. Scheduling again therefore
 * replaces an earlier alarm of the same kind, and cancelAlarms can find both without storing
 * anything.
 */
package com.renlevia.android.picoplaca.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.renlevia.android.picoplaca.AlarmBroadcastReceiver;
import com.renlevia.android.picoplaca.DayBeforeReceiver;
import com.renlevia.android.picoplaca.model.Vehicle;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressWarnings("CyclicClassDependency")
public class AlarmHelper {

  private final Context context;

  /**
   * Build alarm Helper
   *
   * @param context Application Context
   */
  public AlarmHelper(Context context) {
    this.context = context;
  }

  /**
   * AlarmManager treats PendingIntents as equal when the component and request code match, with
   * extras ignored. The hash code of the id plus the receiver class therefore identify one alarm
   * slot, and FLAG_UPDATE_CURRENT refreshes the extra on an existing one.
   */
  private PendingIntent buildPendingIntent(String vehicleId,
      Class<?> clazz) {
    Intent intent = new Intent(context, clazz);
    intent.putExtra("vehicle_id", vehicleId);

    return PendingIntent
        .getBroadcast(context, vehicleId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Returns today at hour:minute:00 when the plate is restricted today and that moment has not
   * passed; otherwise it uses the same clock time on the next restricted date. Example: with plate
   * 3 restricted today and an alarm at 7:30, running at 6:00 gives today at 7:30, while running at
   * 8:00 moves to the next restricted day.
   */
  private Date computeAlarmTime(int plate, int hour, int minute) {
    Calendar time = Calendar.getInstance();
    time.set(Calendar.HOUR_OF_DAY, hour);
    time.set(Calendar.MINUTE, minute);
    time.set(Calendar.SECOND, 0);

    boolean isRestrictedToday = HolidayService.isRestricted(new Date(), plate);
    boolean alarmIsOver = time.getTimeInMillis() < Calendar.getInstance().getTimeInMillis();

    if (isRestrictedToday && !alarmIsOver) {
      return time.getTime();
    }

    // The search begins at tomorrow, so today is never returned here even when it is restricted.
    Date nextRestricted = HolidayService.findNextRestrictedDate(plate);

    Calendar nextRestrictedCalendar = Calendar.getInstance();
    nextRestrictedCalendar.setTime(nextRestricted);

    // Only the date fields are replaced; the hour, minute and second set above are kept.
    time.set(Calendar.DAY_OF_MONTH, nextRestrictedCalendar.get(Calendar.DAY_OF_MONTH));
    time.set(Calendar.MONTH, nextRestrictedCalendar.get(Calendar.MONTH));
    time.set(Calendar.YEAR, nextRestrictedCalendar.get(Calendar.YEAR));

    return time.getTime();
  }

  private void scheduleAlarm(String vehicleId, Date time) {
    PendingIntent pendingIntent = buildPendingIntent(vehicleId, AlarmBroadcastReceiver.class);

    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager != null) {
      // From KitKat on, set() may be delayed and batched by the system, so setExact keeps the
      // wake-up on time; RTC_WAKEUP wakes a sleeping device.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, time.getTime(), pendingIntent);
      } else {
        alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTime(), pendingIntent);
      }
    }

    Log.i("PPP2 AlarmHelper", "WakeUpAlarm Set at "
        + DateFormat.getDateTimeInstance().format(time.getTime()));
  }

  /**
   * Cancel vehicle's alarms
   *
   * @param vehicleId Vehicle identifier
   */
  public void cancelAlarms(String vehicleId) {
    // The PendingIntents are rebuilt with the same id and class, so they match the scheduled ones.
    // Cancelling a slot that was never set has no effect.
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager != null) {
      // Wake up
      alarmManager.cancel(buildPendingIntent(vehicleId, AlarmBroadcastReceiver.class));
      // Day Before
      alarmManager.cancel(buildPendingIntent(vehicleId, DayBeforeReceiver.class));
    }
    Log.i("PPP2 AlarmHelper", "Alarms Canceled to " + vehicleId);
  }

  /**
   * Reschedule all active alarms
   */
  public void rescheduleAll() {
    List<Vehicle> vehicles = VehicleRepository.getInstance(context).getAllVehicles();

    for (Vehicle vehicle : vehicles) {
      if (vehicle.isAlarmOn()) {
        // Cancelling first clears both slots before they are set again. Vehicles with the alarm
        // off are skipped, so any alarms they still hold are left as they are.
        cancelAlarms(vehicle.getId());
        scheduleWakeUpAlarm(vehicle.getId());
        scheduleDayBeforeNotification(vehicle.getId());
      }
    }
  }

  /**
   * Schedule day before notification
   *
   * @param vehicleId Vehicle Identifier
   */
  public void scheduleDayBeforeNotification(String vehicleId) {
    Log.i("PPP2 AlarmHelper", "DayBeforeNotification to " + vehicleId);

    VehicleRepository repo = VehicleRepository.getInstance(context);
    Vehicle vehicle = repo.getVehicle(vehicleId);

    int plate = vehicle.getPlate();

    Date nextRestricted = HolidayService.findNextRestrictedDate(plate);
    Calendar time = Calendar.getInstance();
    time.setTime(nextRestricted);
    // Example: if the next restricted date is a Wednesday, the notice is set for Tuesday at
    // 19:00:00. When that moment has already passed, AlarmManager delivers it right away.
    time.add(Calendar.DAY_OF_YEAR, -1);
    time.set(Calendar.HOUR_OF_DAY, 19);
    time.set(Calendar.MINUTE, 0);
    time.set(Calendar.SECOND, 0);

    PendingIntent pendingIntent = buildPendingIntent(vehicleId, DayBeforeReceiver.class);

    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager != null) {
      // RTC does not wake the device, so the notice arrives when the device is next awake.
      alarmManager.set(AlarmManager.RTC, time.getTimeInMillis(), pendingIntent);
    }

    Log.i("PPP2 AlarmHelper", "DayBeforeNotification Set at "
        + DateFormat.getDateTimeInstance().format(time.getTime()));
  }

  /**
   * Schedule wake up alarm
   *
   * @param vehicleId Vehicle Identifier
   */
  public void scheduleWakeUpAlarm(String vehicleId) {
    Log.i("PPP2 AlarmHelper", "WakeUpAlarm to " + vehicleId);

    VehicleRepository repo = VehicleRepository.getInstance(context);

    Vehicle vehicle = repo.getVehicle(vehicleId);
    int hour = vehicle.getHour();
    int minute = vehicle.getMinute();
    int plate = vehicle.getPlate();

    Date time = computeAlarmTime(plate, hour, minute);

    scheduleAlarm(vehicleId, time);
  }

  /**
   * Simula una alarma
   *
   * @param vehicleId Vehicle Identifier
   * @param secondsToWait Segundos para esperar antes de notificar
   */
  @SuppressWarnings("WeakerAccess")
  public void setTestWakeUpAlarm(String vehicleId, int secondsToWait) {
    Log.i("PPP2 AlarmHelper", "Set Test WakeUpAlarm");

    Calendar time = Calendar.getInstance();
    time.add(Calendar.SECOND, secondsToWait);

    // Uses the same slot as the real wake-up alarm, so it replaces any wake-up already scheduled
    // for this vehicle.
    scheduleAlarm(vehicleId, time.getTime());
  }

  /**
   * Simula una alarma previa
   *
   * @param vehicleId Vehicle Identifier
   */
  @SuppressWarnings("WeakerAccess")
  public void scheduleDayBeforeNow(String vehicleId) {
    Log.i("PPP2 AlarmHelper", "DayBeforeNotification to " + vehicleId);
    Calendar time = Calendar.getInstance();

    // Shares the day-before slot, so this immediate notice replaces the scheduled evening one.
    PendingIntent pendingIntent = buildPendingIntent(vehicleId, DayBeforeReceiver.class);

    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager != null) {
      alarmManager.set(AlarmManager.RTC, time.getTimeInMillis(), pendingIntent);
    }

    Log.i("PPP2 AlarmHelper", "DayBeforeNotification Set at "
        + DateFormat.getDateTimeInstance().format(time.getTime()));
  }

  /**
   * Update vehicle alarms
   *
   * @param vehicleId Vehicle identifier
   */
  public void updateAlarms(String vehicleId) {
    // Load vehicle
    VehicleRepository repo = VehicleRepository.getInstance(context);
    Vehicle vehicle = repo.getVehicle(vehicleId);

    // Scheduling replaces existing alarms in the same slots, so no cancel is needed first.
    if (vehicle.isAlarmOn()) {
      // Schedule alarms
      scheduleWakeUpAlarm(vehicleId);
      scheduleDayBeforeNotification(vehicleId);
    } else {
      // Unschedule alarms
      cancelAlarms(vehicleId);
    }
  }
}

/*
 * Turns the settings of the older single-vehicle format, kept in the default shared preferences,
 * into one saved Vehicle, and can schedule its alarms.
 */
package com.renlevia.android.picoplaca.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renlevia.android.picoplaca.R;
import com.renlevia.android.picoplaca.model.Vehicle;

public class VehicleMigrator {
  /**
   * Maps legacy indexes 0 to 4 to the first digit of each pair, n to 2n, for example 3 to 6; any
   * other value gives -1.
   */
  private static int mapPlateIndex(int index) {
    if (index == 0) {
      return 0;
    } else if (index == 1) {
      return 2;
    } else if (index == 2) {
      return 4;
    } else if (index == 3) {
      return 6;
    } else if (index == 4) {
      return 8;
    }

    return -1;
  }

  @SuppressLint("ApplySharedPref")
  public static Vehicle migrateLegacyVehicle(Context context, boolean scheduleAlarms) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // The default is true, so migration runs only when the flag is stored as false.
    boolean alreadyMigrated = preferences.getBoolean("already_migrated", true);

    // Already migrated
    if (alreadyMigrated) {
      return null;
    }

    String plateIndexStr = preferences.getString("plate_index", "0");
    int plateIndex = Integer.parseInt(plateIndexStr);
    int hour = preferences.getInt("notification_time.hour", 7);
    int minute = preferences.getInt("notification_time.minute", 0);
    boolean alarmOn = preferences.getBoolean("is_alarm_set", true);
    String ringtone = preferences.getString("ringtone", "");

    int actualPlateIndex = mapPlateIndex(plateIndex);

    Vehicle vehicle = new Vehicle(actualPlateIndex, context.getString(R.string.my_vehicle));
    vehicle.setAlarmOn(alarmOn);
    // Minutes are not zero-padded: 7 and 5 give "7:5".
    vehicle.setAlarmTime(hour + ":" + minute);
    vehicle.setRingtone(ringtone);

    // Migrated
    preferences.edit().clear().commit();
    preferences.edit().putBoolean("already_migrated", true).commit();

    VehicleRepository.getInstance(context).saveVehicle(vehicle);

    if (scheduleAlarms && alarmOn) {
      scheduleVehicleAlarms(context, vehicle.getId());
    }

    Log.i("PPP2", "Vehicle migrated");

    return vehicle;
  }

  private static void scheduleVehicleAlarms(Context context, String vehicleId) {
    AlarmHelper alarmHelper = new AlarmHelper(context);
    alarmHelper.scheduleWakeUpAlarm(vehicleId);
    alarmHelper.scheduleDayBeforeNotification(vehicleId);
  }
}

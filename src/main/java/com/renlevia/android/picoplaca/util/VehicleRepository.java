/*
 * Stores vehicles in shared preferences. The default preferences hold a comma-separated list of
 * ids under "vehicle_ids", and each vehicle's fields live in a separate preferences file named
 * after its id. A single process-wide instance is created from the application context on first
 * use. Lookups check the id list first, so a vehicle whose id is absent is treated as unknown even
 * if its file remains.
 */
package com.renlevia.android.picoplaca.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renlevia.android.picoplaca.model.Vehicle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Vehicle information store
 */
public class VehicleRepository {

  @SuppressLint("StaticFieldLeak")
  private static VehicleRepository instance;
  /**
   * Application context, so the static instance does not keep an Activity alive.
   */
  private final Context context;

  private VehicleRepository(Context context) {
    this.context = context;
  }

  /**
   * Retrieve vehicle repository instance
   *
   * @param context App context
   * @return Vehicle Repository
   */
  public static synchronized VehicleRepository getInstance(Context context) {
    if (instance == null) {
      instance = new VehicleRepository(context.getApplicationContext());
    }

    return instance;
  }

  private String[] getVehicleIds() {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String vehicleIds = sharedPreferences.getString("vehicle_ids", null);

    // A missing list and an empty list both yield null, which callers treat as no vehicles.
    if (vehicleIds != null && !vehicleIds.isEmpty()) {
      return vehicleIds.split(",");
    }

    return null;
  }

  private boolean containsVehicle(String vehicleId) {
    String[] ids = getVehicleIds();

    if (ids != null) {
      for (String id : ids) {
        if (id.equals(vehicleId)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Save vehicle to data store
   *
   * @param vehicle Vehicle to be saved
   */
  @SuppressLint("ApplySharedPref")
  public void saveVehicle(Vehicle vehicle) {
    // The id is added first, so saving a vehicle whose id is already listed throws before any
    // field is written; this method stores only new vehicles.
    addVehicleId(vehicle.getId());
    SharedPreferences preferences = context.getSharedPreferences(vehicle.getId(), Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("vehicle_id", vehicle.getId());
    editor.putString("vehicle_name", vehicle.getName());
    // The plate is stored as text and parsed back in getVehicle.
    editor.putString("vehicle_plate", String.valueOf(vehicle.getPlate()));
    editor.putString("vehicle_alarm_time", vehicle.getAlarmTime());
    editor.putBoolean("vehicle_alarm_switch", vehicle.isAlarmOn());
    editor.putString("vehicle_alarm_ringtone", vehicle.getRingtone());
    editor.commit();
  }

  /**
   * Add vehicle id to vehicle ids
   *
   * @param vehicleId Vehicle id to be added
   */
  public void addVehicleId(String vehicleId) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = preferences.edit();
    String vehicleIds = preferences.getString("vehicle_ids", "");

    // The check is a substring test on the joined list, not a comparison of whole ids.
    if (vehicleIds.contains(vehicleId)) {
      throw new IllegalArgumentException("The value is already in the list.");
    }

    String newVehicleIds = vehicleIds.isEmpty() ? vehicleId : vehicleIds + "," + vehicleId;
    editor.putString("vehicle_ids", newVehicleIds);
    editor.commit();
  }

  public Vehicle getVehicle(String vehicleId) {
    if (containsVehicle(vehicleId)) {
      SharedPreferences vehiclePreferences = context.getSharedPreferences(vehicleId, Context.MODE_PRIVATE);

      // Missing fields fall back to defaults: plate -1, alarm at 7:00, alarm on, and an empty name
      // and ringtone.
      String name = vehiclePreferences.getString("vehicle_name", "");
      String plateStr = vehiclePreferences.getString("vehicle_plate", "-1");
      int plate = Integer.parseInt(plateStr);

      Vehicle vehicle = new Vehicle(vehicleId, plate, name);
      // Every loaded vehicle gets the same fixed color, which is not stored.
      vehicle.setColor("#FF0000");

      String defaultAlarmTime = "7:00";
      String alarmTime =
          vehiclePreferences.getString("vehicle_alarm_time", defaultAlarmTime);
      vehicle.setAlarmTime(alarmTime);
      vehicle.setRingtone(vehiclePreferences.getString("vehicle_alarm_ringtone", ""));
      vehicle.setAlarmOn(vehiclePreferences.getBoolean("vehicle_alarm_switch", true));

      return vehicle;
    }

    return null;
  }

  public List<Vehicle> getAllVehicles() {
    String[] ids = getVehicleIds();
    List<Vehicle> vehicles = new ArrayList<>();

    if (ids != null) {
      for (String id : ids) {
        // An id that is listed but has no preferences file still yields a Vehicle built from
        // defaults, since getVehicle checks only the id list.
        Vehicle vehicle = getVehicle(id);

        // noinspection ObjectAllocationInLoop
        vehicles.add(vehicle);
      }
    }

    return vehicles;
  }

  public void deleteVehicle(String vehicleId) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = preferences.edit();
    String vehicleIds = preferences.getString("vehicle_ids", "");

    // The per-vehicle preferences file is removed by its path in the app's data directory, and a
    // failed delete is not reported.
    String prefsPath = context.getFilesDir().getParent() + "/shared_prefs/" + vehicleId + ".xml";
    File prefsFile = new File(prefsPath);
    //noinspection ResultOfMethodCallIgnored
    prefsFile.delete();

    // Example: removing b from "a,b,c" leaves "a,,c", which is collapsed to "a,c"; removing a
    // leaves ",b,c", which is trimmed to "b,c".
    String newVehicleIds = vehicleIds.replaceAll(vehicleId, "")
        .replaceAll(",,", ",")
        .replaceAll("(^,|,$)", "");

    editor.putString("vehicle_ids", newVehicleIds);
    editor.commit();

    Log.i("PrefsVehicleRepository", "Vehicle deleted " + vehicleId);
  }

}

package com.renlevia.android.picoplaca;

import com.renlevia.android.picoplaca.model.Vehicle;
import com.renlevia.android.picoplaca.util.HolidayService;
import com.renlevia.android.picoplaca.util.VehicleRepository;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * Shared test setup. Each test runs in a new application, but VehicleRepository keeps the context
 * of the first one it was given, as it would for the whole life of an app's process.
 */
final class Fixtures {

    private Fixtures() {
    }

    /** The repository of this test's application. */
    static VehicleRepository repository() throws ReflectiveOperationException {
        Field instance = VehicleRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return VehicleRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Stores a vehicle as the settings screen leaves it; the alarm time is "H:m". */
    static Vehicle storeVehicle(String name, int plate, String alarmTime, boolean alarmOn)
            throws ReflectiveOperationException {
        Vehicle vehicle = new Vehicle(plate, name);
        vehicle.setAlarmTime(alarmTime);
        vehicle.setAlarmOn(alarmOn);
        vehicle.setRingtone("");
        repository().saveVehicle(vehicle);
        return repository().getVehicle(vehicle.getId());
    }

    /** A plate restricted today; 0 on a day with none (Sundays, holidays). */
    static int plateRestrictedToday() {
        int[] plates = HolidayService.getSchedule().getRestrictedPlates(new Date());
        return plates == null ? 0 : plates[0];
    }
}

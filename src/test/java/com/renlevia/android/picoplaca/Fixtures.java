package com.renlevia.android.picoplaca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.renlevia.android.picoplaca.model.Vehicle;
import com.renlevia.android.picoplaca.util.HolidayService;
import com.renlevia.android.picoplaca.util.VehicleRepository;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.Calendar;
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

    /** The alarm that AlarmManager holds for this receiver and vehicle; null if none. */
    static ScheduledAlarm alarm(Class<?> receiver, String vehicleId) {
        AlarmManager manager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName())
                    && vehicleId.equals(intent.getStringExtra("vehicle_id"))) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Asserts both alarms of a vehicle, to the second: the wake-up today if the plate is restricted
     * and the time is still ahead, else on its next restricted day; the reminder at 19:00 the day
     * before that next restricted day.
     */
    static void assertAlarms(String vehicleId, int plate, int hour, int minute) {
        Calendar next = Calendar.getInstance();
        next.setTime(HolidayService.findNextRestrictedDate(plate));
        Calendar wakeUp = Calendar.getInstance();
        wakeUp.set(Calendar.HOUR_OF_DAY, hour);
        wakeUp.set(Calendar.MINUTE, minute);
        wakeUp.set(Calendar.SECOND, 0);
        if (!HolidayService.isRestricted(wakeUp.getTime(), plate) || wakeUp.before(Calendar.getInstance())) {
            wakeUp.set(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        }
        next.add(Calendar.DAY_OF_YEAR, -1);
        next.set(Calendar.HOUR_OF_DAY, 19);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        assertEquals(wakeUp.getTimeInMillis() / 1000,
                alarm(AlarmBroadcastReceiver.class, vehicleId).triggerAtTime / 1000);
        assertEquals(next.getTimeInMillis() / 1000,
                alarm(DayBeforeReceiver.class, vehicleId).triggerAtTime / 1000);
    }

    static void assertNoAlarms(String vehicleId) {
        assertNull(alarm(AlarmBroadcastReceiver.class, vehicleId));
        assertNull(alarm(DayBeforeReceiver.class, vehicleId));
    }
}

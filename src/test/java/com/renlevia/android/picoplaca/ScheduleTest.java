/*
 * Checks the plate rotation against an independent model in assertYear. From the first day of the
 * year, the k-th day that is not a Sunday gets the pair ROWS[(start + k) % 5]. Sundays, holidays
 * (given as day-of-year numbers) and, when skipped, Saturdays carry no restriction. The model is
 * run against a PlateSchedule built from a hand-made map, and against HolidayService's schedule
 * built from shipped resources for this year and next. Other tests check that
 * findNextRestrictedDate returns the earliest matching day after today, and that VehicleRepository
 * keeps insertion order through rejected duplicates and deletions.
 */
package com.renlevia.android.picoplaca;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.Resources;

import com.renlevia.android.picoplaca.model.Vehicle;
import com.renlevia.android.picoplaca.util.HolidaySchedule;
import com.renlevia.android.picoplaca.util.HolidayService;
import com.renlevia.android.picoplaca.util.PlateSchedule;
import com.renlevia.android.picoplaca.util.VehicleRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Row r holds the final digits 2r and 2r + 1, so a plate's row is plate / 2.
     */
    private static final String[] ROWS = {"0 - 1", "2 - 3", "4 - 5", "6 - 7", "8 - 9"};
    /**
     * Read when the test object is created. The tests cover this year and the next.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);

    @Test
    public void plateScheduleRotatesAndFreesDays() {
        Map<String, Object> map = new HashMap<>();
        map.put("start_index", 3);
        map.put("next_start_index", 1);
        // Holidays are day-of-year numbers: 6 is the sixth day of the year and 45 the forty-fifth.
        map.put("holidays", new int[] {6, 45});
        map.put("next_holidays", new int[] {2, 100});
        map.put("skip_saturdays", true);
        PlateSchedule schedule = new PlateSchedule(map);
        // With start 3, the first day that is not a Sunday gets ROWS[3], "6 - 7", unless it is a
        // holiday or a skipped Saturday.
        assertYear(schedule, year, 3, new int[] {6, 45}, true);
        // Next year's dates use next year's start row and holidays.
        assertYear(schedule, year + 1, 1, new int[] {2, 100}, true);

        map.put("start_index", 4);
        map.put("skip_saturdays", false);
        assertYear(new PlateSchedule(map), year, 4, new int[] {6, 45}, false);
        map.put("start_index", 5);
        // Start 5 wraps to the same rows as start 0: k = 0 gives ROWS[(5 + 0) % 5], which is "0 -
        // 1".
        assertYear(new PlateSchedule(map), year, 5, new int[] {6, 45}, false);

        map.remove("start_index");
        // start_index is required; the constructor throws when it is missing.
        assertThrows(IllegalArgumentException.class, () -> new PlateSchedule(map));
    }

    @Test
    public void appScheduleFollowsShippedData() {
        Context app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        String pkg = app.getPackageName();
        HolidaySchedule schedule = HolidayService.getSchedule();
        boolean skipSaturdays = res.getBoolean(R.bool.skip_saturdays);
        for (int y = year; y <= year + 1; y++) {
            // getIdentifier returns 0 for an unknown name, and getIntArray then throws. The
            // holidays_ and start_index_ resources must therefore exist for both years.
            int[] holidays = res.getIntArray(res.getIdentifier("holidays_" + y, "array", pkg));
            for (int i = 1; i < holidays.length; i++) {
                // Strictly ascending also rules out duplicate holidays.
                assertTrue("ascending " + y, holidays[i - 1] < holidays[i]);
            }
            int start = res.getInteger(res.getIdentifier("start_index_" + y, "integer", pkg));
            assertYear(schedule, y, start, holidays, skipSaturdays);
        }
        String label = schedule.getRangeLabel(new Date());
        // getTodayRestriction gives today's label, or the not_applicable text on a free day.
        assertEquals(label == null ? app.getString(R.string.not_applicable) : label,
                HolidayService.getTodayRestriction());
    }

    @Test
    public void holidayServiceFindsNextRestrictedDate() {
        Calendar today = Calendar.getInstance();
        for (int plate = 0; plate < 10; plate++) {
            Date next = HolidayService.findNextRestrictedDate(plate);
            assertNotNull("plate " + plate, next);
            // The date must fall on a later calendar day, not merely at a later time today.
            assertTrue(next.after(today.getTime()) && !sameDay(next, today.getTime()));
            for (int other = 0; other < 10; other++) {
                // Plates share a day exactly when they share a pair. For plate 7 (7 / 2 = 3), the
                // found date also restricts 6 but not 8.
                assertEquals(other / 2 == plate / 2, HolidayService.isRestricted(next, other));
            }
            Calendar day = (Calendar) today.clone();
            day.add(Calendar.DAY_OF_MONTH, 1);
            // Every day from tomorrow up to the found date must be free for the plate, which makes
            // the result the earliest match.
            while (!sameDay(day.getTime(), next)) {
                assertFalse(HolidayService.isRestricted(day.getTime(), plate));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        // No pair holds these plates (-1 is what a stored vehicle without a plate reads back).
        assertNull(HolidayService.findNextRestrictedDate(10));
        assertNull(HolidayService.findNextRestrictedDate(-1));
    }

    @Test
    public void repositoryKeepsVehicleIdList() throws Exception {
        VehicleRepository repo = Fixtures.repository();
        Vehicle car = Fixtures.storeVehicle("Car", 3, "7:5", true);
        Vehicle moto = Fixtures.storeVehicle("Moto", 8, "18:30", false);
        Vehicle van = Fixtures.storeVehicle("Van", 0, "6:0", true);
        // Ids come back in the order the vehicles were stored.
        assertEquals(Arrays.asList(car.getId(), moto.getId(), van.getId()), ids(repo));
        assertEquals("Moto 8 18:30 false", moto.getName() + " " + moto.getPlate() + " "
                + moto.getAlarmTime() + " " + moto.isAlarmOn());

        assertThrows(IllegalArgumentException.class,
                () -> repo.saveVehicle(new Vehicle(moto.getId(), 1, "Other")));
        assertEquals(3, ids(repo).size());
        assertEquals("Moto", repo.getVehicle(moto.getId()).getName());

        repo.deleteVehicle(moto.getId());
        // Deleting from the middle, then from the front, keeps the rest in order.
        assertEquals(Arrays.asList(car.getId(), van.getId()), ids(repo));
        assertNull(repo.getVehicle(moto.getId()));
        repo.deleteVehicle(car.getId());
        assertEquals(Arrays.asList(van.getId()), ids(repo));
        // Plate 0 reads back as 0, distinct from the -1 of a vehicle without a plate.
        assertEquals(0, repo.getVehicle(van.getId()).getPlate());
    }

    /** The k-th non-Sunday of the year is on row (start + k) % 5; free days have no plates. */
    private static void assertYear(HolidaySchedule schedule, int year, int start, int[] holidays,
                                   boolean skipSaturdays) {
        // Noon keeps each probe well inside its calendar day, even across a one-hour clock shift.
        Calendar day = new GregorianCalendar(year, Calendar.JANUARY, 1, 12, 0);
        int k = 0;
        while (day.get(Calendar.YEAR) == year) {
            int dow = day.get(Calendar.DAY_OF_WEEK);
            boolean free = dow == Calendar.SUNDAY || (skipSaturdays && dow == Calendar.SATURDAY)
                    || Arrays.stream(holidays).anyMatch(h -> h == day.get(Calendar.DAY_OF_YEAR));
            String expected = free ? null : ROWS[(start + k) % 5];
            int[] plates = schedule.getRestrictedPlates(day.getTime());
            assertEquals(day.getTime().toString(), expected, schedule.getRangeLabel(day.getTime()));
            assertEquals(day.getTime().toString(), expected,
                    plates == null ? null : plates[0] + " - " + plates[1]);
            // Saturdays and holidays still advance k; only Sundays do not. A free weekday
            // therefore uses up its row: if k = 2 is a holiday, the following non-Sunday gets
            // ROWS[(start + 3) % 5].
            if (dow != Calendar.SUNDAY) {
                k++;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private static boolean sameDay(Date a, Date b) {
        // %tF prints year-month-day in the default zone, so two times on the same local day
        // compare equal.
        return String.format("%tF", a).equals(String.format("%tF", b));
    }

    private static List<String> ids(VehicleRepository repo) {
        return repo.getAllVehicles().stream().map(Vehicle::getId).collect(Collectors.toList());
    }
}

/*
 * Drives the main screen through Robolectric the way a user would: launching through the splash,
 * reading each vehicle card's name, plate, next-date text and tags, selecting and deleting a card,
 * migrating a legacy single-plate install, and opening the about screen from the menu. Robolectric
 * records activity starts instead of performing them. started() takes the recorded intent, and
 * start() builds the next activity from it by hand. Cards are read by position from the recycler
 * view, and a null child marks the end of the list. Each test checks the outcome through the
 * repository, the alarms and the views.
 */
package com.renlevia.android.picoplaca;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlevia.android.picoplaca.model.Vehicle;
import com.renlevia.android.picoplaca.util.AlarmHelper;
import com.renlevia.android.picoplaca.util.HolidayService;
import com.renlevia.android.picoplaca.util.VehicleRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Context app;
    private VehicleRepository repository;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Lets tests read back what the screens stored or removed.
        repository = Fixtures.repository();
    }

    private static Activity start(Class<? extends Activity> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the views exist and are
        // laid out before the test reads them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent started(Activity from, Class<?> type) {
        // Pops the next start that Robolectric recorded. If nothing was started this is null, and
        // the next line fails with a NullPointerException rather than an assertion message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View card(Activity main, int position) {
        // getChildAt returns null past the last child, which is how the tests check the number of
        // cards.
        return ((ViewGroup) main.findViewById(R.id.vehiclesRecyclerView)).getChildAt(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void launchShowsStoredVehiclesWithNextDates() throws Exception {
        // A null plate array marks a day with no restriction at all, such as a Sunday or a
        // holiday. The today tag can show only when this is true.
        boolean restrictedDay = HolidayService.getSchedule().getRestrictedPlates(new Date()) != null;
        int plate = Fixtures.plateRestrictedToday();
        // Adding 3 always moves to another pair of final digits, so the van never shares the car's
        // day. Plate 4 (pair 4-5) gives 7 (pair 6-7), and plate 9 gives 2.
        Vehicle[] vehicles = {Fixtures.storeVehicle("Car", plate, "6:30", true),
                Fixtures.storeVehicle("Van", (plate + 3) % 10, "7:0", false)};
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(SplashActivity.class, launch);
        // Runs the work the splash queued on the main looper. started() then requires that this
        // work started MainActivity.
        shadowOf(Looper.getMainLooper()).idle();
        Activity main = start(MainActivity.class, started(splash, MainActivity.class));

        // There is no third child, so exactly the two stored vehicles are shown.
        assertNull(card(main, 2));
        for (int i = 0; i < 2; i++) {
            View card = card(main, i);
            Vehicle vehicle = vehicles[i];
            Date date = HolidayService.findNextRestrictedDate(vehicle.getPlate());
            // Counts calendar days in the local zone. The next restricted date is always after
            // today (ScheduleTest checks this), so days is at least 1.
            long days = ChronoUnit.DAYS.between(LocalDate.now(),
                    date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
            String day = DateFormat.format("EEEE, d MMM", date).toString();
            // For a date three days away this gives "In 3 days: " followed by the formatted
            // weekday, day and month, with its first letter upper-cased. A date one day away
            // starts with "Tomorrow: " instead.
            String expected = (days == 1 ? "Tomorrow" : "In " + days + " days") + ": "
                    + Character.toUpperCase(day.charAt(0)) + day.substring(1);
            // Only the first card can be restricted today, because the van's plate is in another
            // pair. That card's date then gains the "Next: " prefix.
            boolean today = i == 0 && restrictedDay;
            assertEquals(vehicle.getName(), text(card, R.id.nameTextView));
            assertEquals(String.valueOf(vehicle.getPlate()), text(card, R.id.plateTextView));
            assertEquals(today ? "Next: " + expected : expected, text(card, R.id.dateTextView));
            assertEquals(today, shown(card, R.id.todayTagTextView));
            // The tomorrow tag depends only on the distance to the next date.
            assertEquals(days == 1, shown(card, R.id.tomorrowTagTextView));
        }
    }

    @Test
    public void deleteActionRemovesVehicleAndCancelsItsAlarms() throws Exception {
        Vehicle gone = Fixtures.storeVehicle("Car", 2, "6:30", true);
        Vehicle kept = Fixtures.storeVehicle("Van", 5, "7:0", true);
        // Both vehicles are armed first, so the test can prove that deletion cancels only the
        // deleted vehicle's alarms.
        new AlarmHelper(app).updateAlarms(gone.getId());
        new AlarmHelper(app).updateAlarms(kept.getId());
        // The arguments after the id are the plate and the alarm hour and minute stored above.
        Fixtures.assertAlarms(gone.getId(), 2, 6, 30);
        Activity main = start(MainActivity.class, null);

        // A tap selects the card and shows its actions.
        assertFalse(shown(card(main, 0), R.id.actionsLinearLayout));
        card(main, 0).performClick();
        assertTrue(shown(card(main, 0), R.id.actionsLinearLayout));
        // The delete button sits in the action row that the first click made visible.
        card(main, 0).findViewById(R.id.deleteButton).performClick();

        // Afterwards a single card remains; it is now the van's, and it comes back unselected.
        assertNull(card(main, 1));
        assertEquals("Van", text(card(main, 0), R.id.nameTextView));
        assertFalse(shown(card(main, 0), R.id.actionsLinearLayout));
        assertEquals(1, repository.getAllVehicles().size());
        assertEquals(kept.getId(), repository.getAllVehicles().get(0).getId());
        Fixtures.assertNoAlarms(gone.getId());
        Fixtures.assertAlarms(kept.getId(), 5, 7, 0);
    }

    @Test
    public void legacyInstallIsMigratedOnceWithItsAlarms() throws Exception {
        // Writes the keys of the old single-plate settings. already_migrated set to false is what
        // leads to conversion. commit() writes synchronously, so the keys are in place before the
        // activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("already_migrated", false).putString("plate_index", "3")
                .putInt("notification_time.hour", 6).putInt("notification_time.minute", 5)
                .putBoolean("is_alarm_set", true).putString("ringtone", "content://tone").commit();
        Activity main = start(MainActivity.class, null);

        assertEquals("My vehicle", text(card(main, 0), R.id.nameTextView));
        Vehicle vehicle = repository.getAllVehicles().get(0);
        // plate_index 3 becomes plate 6, the lower digit of "6 - 7", which is the row at index 3
        // of ScheduleTest's ROWS.
        assertEquals(6, vehicle.getPlate());
        // Hour 6 and minute 5 are joined without padding, as "6:5".
        assertEquals("6:5", vehicle.getAlarmTime());
        assertEquals("content://tone", vehicle.getRingtone());
        Fixtures.assertAlarms(vehicle.getId(), 6, 6, 5);

        // A second start finds nothing left to migrate.
        Activity again = start(MainActivity.class, null);
        // Still one vehicle and one card, so a repeat start added no duplicate.
        assertEquals(1, repository.getAllVehicles().size());
        assertNull(card(again, 1));
    }

    @Test
    public void aboutShowsVersionAndYearAndOpensPrivacyPage() throws Exception {
        Activity main = start(MainActivity.class, null);
        // Runs the activity's options-item handling, as a tap on About would.
        shadowOf(main).clickMenuItem(R.id.action_about);
        Activity about = start(AboutActivity.class, started(main, AboutActivity.class));
        View screen = about.getWindow().getDecorView();
        // The screen must show the package's versionName exactly.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(version, text(screen, R.id.versionTextView));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), text(screen, R.id.yearTextView));

        // With no browser the privacy text opens nothing; with one it opens the policy page.
        View privacy = about.findViewById(R.id.privacyTextView);
        privacy.performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        Uri page = Uri.parse(app.getString(R.string.privacy_policies_url));
        // A ResolveInfo for a made-up browser. Registering it for the exact ACTION_VIEW intent of
        // the policy URL makes the package manager report a handler, so the second click starts
        // that intent.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        privacy.performClick();
        Intent opened = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The screen must open exactly the URL in privacy_policies_url.
        assertEquals(page, opened.getData());
    }
}

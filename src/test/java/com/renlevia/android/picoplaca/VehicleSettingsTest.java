package com.renlevia.android.picoplaca;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renlevia.android.picoplaca.model.Vehicle;
import com.renlevia.android.picoplaca.util.AlarmHelper;
import com.renlevia.android.picoplaca.util.VehicleRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VehicleSettingsTest {

    private VehicleRepository repository;
    /**
     * Set only by tests that begin on the main screen. openFromMain, backToMain and cardText
     * dereference it, so such a start must come first.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        repository = Fixtures.repository();
    }

    @Test
    public void addButtonCreatesVehicleWithDefaultsAndAlarms() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.addVehicleButton).performClick();
        // Kept as a controller so the screen can be recreated below, as a rotation would.
        ActivityController<VehicleSettingsActivity> adding = Robolectric.buildActivity(
                VehicleSettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertEquals("New vehicle", adding.get().getActionBar().getTitle());
        // Turning the phone recreates the screen, which keeps the vehicle and the sound chosen.
        adding.get().getSharedPreferences(repository.getAllVehicles().get(0).getId(), 0).edit()
                .putString("vehicle_alarm_ringtone", "").commit();
        // The vehicle already exists before any setting is touched, and recreate() must not store
        // a second one. The empty ringtone written to the vehicle's own preferences file must also
        // survive.
        VehicleSettingsActivity settings = adding.recreate().get();
        assertEquals(1, repository.getAllVehicles().size());
        Vehicle vehicle = repository.getAllVehicles().get(0);
        assertEquals("My vehicle", vehicle.getName());
        assertEquals(0, vehicle.getPlate());
        // The defaults are hour 7 and minute 0, joined here without padding as "7:0".
        assertEquals("7:0", vehicle.getHour() + ":" + vehicle.getMinute());
        assertTrue(vehicle.isAlarmOn());
        assertEquals("", vehicle.getRingtone());
        // A new vehicle's alarms are armed at once, for plate 0 at 7:00.
        Fixtures.assertAlarms(vehicle.getId(), 0, 7, 0);

        backToMain(settings);
        assertEquals("My vehicle", cardText(R.id.nameTextView));
    }

    @Test
    public void editingPlateStoresItAndMovesTheAlarms() throws Exception {
        int plate = Fixtures.plateRestrictedToday();
        // Adding 2 always moves to the next pair, such as 3 to 5 or 9 to 1, so the alarms must
        // move to other days.
        int newPlate = (plate + 2) % 10;
        Vehicle vehicle = Fixtures.storeVehicle("Car", plate, "6:30", true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup cards = main.findViewById(R.id.vehiclesRecyclerView);
        // The first click selects the card and reveals its actions, including the edit button.
        cards.getChildAt(0).performClick();
        cards.getChildAt(0).findViewById(R.id.editButton).performClick();
        VehicleSettingsActivity settings = openFromMain();
        assertEquals("Edit vehicle", settings.getActionBar().getTitle());

        Preference platePref = click(settings, "vehicle_plate");
        // The item at position newPlate is taken as that plate digit, which assumes the dialog
        // lists plates 0 to 9 in order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(newPlate);
        // Runs the work the choice posted, before the repository is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(newPlate, repository.getVehicle(vehicle.getId()).getPlate());
        assertEquals("Plate ending in " + newPlate, platePref.getSummary());
        // The alarms follow the new plate and keep the 6:30 time.
        Fixtures.assertAlarms(vehicle.getId(), newPlate, 6, 30);

        backToMain(settings);
        // The card shows the new plate once main has received the settings result.
        assertEquals(String.valueOf(newPlate), cardText(R.id.plateTextView));
        assertEquals(1, repository.getAllVehicles().size());
    }

    @Test
    public void alarmSwitchCancelsAndRestoresBothAlarms() throws Exception {
        Vehicle vehicle = Fixtures.storeVehicle("Car", 3, "6:30", true);
        new AlarmHelper(RuntimeEnvironment.getApplication()).updateAlarms(vehicle.getId());
        VehicleSettingsActivity settings = open(vehicle.getId());
        // The vehicle starts with its alarm on, so this first tap turns it off and must cancel its
        // alarms. The second tap re-arms them.
        click(settings, "vehicle_alarm_switch");
        assertFalse(repository.getVehicle(vehicle.getId()).isAlarmOn());
        Fixtures.assertNoAlarms(vehicle.getId());

        click(settings, "vehicle_alarm_switch");
        assertTrue(repository.getVehicle(vehicle.getId()).isAlarmOn());
        Fixtures.assertAlarms(vehicle.getId(), 3, 6, 30);
    }

    @Test
    public void timeDialogStoresTimeAndMovesWakeUp() throws Exception {
        int plate = Fixtures.plateRestrictedToday();
        Vehicle vehicle = Fixtures.storeVehicle("Car", plate, "6:30", true);
        VehicleSettingsActivity settings = open(vehicle.getId());
        Preference timePref = click(settings, "vehicle_alarm_time");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is the TimePicker itself.
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        picker.setHour(23);
        picker.setMinute(5);
        // Pressing the positive button applies the picker's 23:05.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        vehicle = repository.getVehicle(vehicle.getId());
        assertEquals("23:5", vehicle.getHour() + ":" + vehicle.getMinute());
        // The expectation uses the app's own formatter, so this check follows whatever format
        // TimePreference produces.
        assertEquals(TimePreference.formatTime(settings, "23:5"), timePref.getSummary());
        Fixtures.assertAlarms(vehicle.getId(), plate, 23, 5);
    }

    private VehicleSettingsActivity open(String vehicleId) {
        // The vehicle_id extra names the vehicle to edit. This path bypasses the main screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleSettingsActivity.class)
                .putExtra("vehicle_id", vehicleId);
        return Robolectric.buildActivity(VehicleSettingsActivity.class, intent).setup().get();
    }

    private VehicleSettingsActivity openFromMain() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(VehicleSettingsActivity.class, intent).setup().get();
    }

    // The up arrow, then the result that MainActivity gets back.
    private void backToMain(VehicleSettingsActivity settings) {
        // This is the request main made for a result. receiveResult needs it to match the result
        // to that request.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // clickMenuItem returns whether the activity handled the item, so the up arrow must be
        // handled.
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(),
                settings.getParentActivityIntent().getComponent().getClassName());
        // Robolectric does not route results between activities. The settings' result code is
        // therefore handed to main by hand, with no data.
        shadowOf(main).receiveResult(request, shadowOf(settings).getResultCode(), null);
    }

    private String cardText(int id) {
        ViewGroup cards = main.findViewById(R.id.vehiclesRecyclerView);
        // Every test that reaches this helper has exactly one vehicle.
        assertEquals(1, cards.getChildCount());
        return ((TextView) cards.getChildAt(0).findViewById(id)).getText().toString();
    }

    // Taps the preference's row in the fragment's list.
    private static Preference click(VehicleSettingsActivity settings, String key) {
        // Taps the row the way a user would. A preference not found among the rows is never
        // tapped, and this helper does not fail.
        PreferenceFragment fragment =
                (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by identity with the preference object.
            if (list.getItemAtPosition(i) == preference) {
                // getChildAt counts only laid-out rows, so a position beyond them passes a null
                // view.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        // Runs the work the tap posted, such as showing a dialog, before the caller looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return preference;
    }
}

package com.renlevia.android.picoplaca;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.renlevia.android.picoplaca.model.Vehicle;
import com.renlevia.android.picoplaca.util.AlarmHelper;
import com.renlevia.android.picoplaca.util.HolidayService;
import com.renlevia.android.picoplaca.util.VehicleRepository;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private static final String SONG = "content://media/song";
    private static final String DEFAULT_ALARM = "content://media/alarm";
    private final Application app = RuntimeEnvironment.getApplication();
    private VehicleRepository repository;
    private MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        repository = Fixtures.repository();
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        ShadowMediaPlayer.addMediaInfo(source(SONG), new MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(source(DEFAULT_ALARM), new MediaInfo(60000, 0));
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, DEFAULT_ALARM);
    }

    // The Remote Config stand-in is a singleton: start each test without a file or fetched values.
    @After
    public void tearDown() throws Exception {
        System.clearProperty("remote.config.file");
        Field instance = FirebaseRemoteConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void wakeUpAlarmRingsAndStopEndsIt() throws Exception {
        AlarmActivity alarm = ring(vehicle("Car", SONG));
        assertEquals("Car", text(alarm, R.id.vehicleNameTextView));
        String label = HolidayService.getSchedule().getRangeLabel(new Date());
        assertEquals(label == null ? "Not applicable" : label, text(alarm, R.id.plateTextView));
        ShadowVibrator vibrator = shadowOf(alarm.getSystemService(Vibrator.class));
        assertTrue(vibrator.isVibrating());
        assertEquals(source(SONG), shadowOf(player).getDataSource());
        assertEquals(State.STARTED, shadowOf(player).getState());
        // The volume starts low and rises every three seconds up to full.
        assertEquals(0.1f, shadowOf(player).getLeftVolume(), 0.001f);
        idle(30);
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0.001f);

        alarm.findViewById(R.id.stopAlarmButton).performClick();
        assertEquals(State.END, shadowOf(player).getState());
        assertTrue(vibrator.isCancelled());
        assertTrue(alarm.isFinishing());
        // The call mode and speaker that the ringtone used are given back.
        AudioManager audio = app.getSystemService(AudioManager.class);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void stopBeforeTheSoundStartsLeavesItSilent() {
        Intent intent = new Intent(app, AlarmActivity.class).putExtra("vehicle_id", vehicle("Car", SONG).getId());
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
        alarm.findViewById(R.id.stopAlarmButton).performClick();
        idle(2);
        assertNull(player);
        assertFalse(shadowOf(alarm.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void muteSilencesAndTurnsStopIntoClose() throws Exception {
        // A stored sound that can't be opened falls back to the phone's default alarm.
        String missing = "content://media/gone";
        ShadowMediaPlayer.addException(source(missing), new IOException("gone"));
        AlarmActivity alarm = ring(vehicle("Car", missing));
        assertEquals(source(DEFAULT_ALARM), shadowOf(player).getDataSource());
        assertEquals(State.STARTED, shadowOf(player).getState());

        alarm.findViewById(R.id.muteAlarmButton).performClick();
        assertEquals(State.END, shadowOf(player).getState());
        assertTrue(shadowOf(alarm.getSystemService(Vibrator.class)).isCancelled());
        assertFalse(alarm.findViewById(R.id.muteAlarmButton).isEnabled());
        assertEquals("Close", text(alarm, R.id.stopAlarmButton));
        assertFalse(alarm.isFinishing());
        alarm.findViewById(R.id.stopAlarmButton).performClick();
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void updateBannerShowsOnlyForNewerPublishedVersion() throws Exception {
        Vehicle vehicle = vehicle("Car", "");
        assertEquals(View.GONE, ring(vehicle).findViewById(R.id.updateWarningContainer).getVisibility());
        File config = File.createTempFile("remote", ".properties");
        config.deleteOnExit();
        System.setProperty("remote.config.file", config.getPath());
        Files.writeString(config.toPath(), "current_version=2301\n");
        assertEquals(View.GONE, ring(vehicle).findViewById(R.id.updateWarningContainer).getVisibility());

        Files.writeString(config.toPath(), "current_version=2302\n");
        AlarmActivity alarm = ring(vehicle);
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.updateWarningContainer).getVisibility());
        alarm.findViewById(R.id.updateTextView).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                market.getDataString());
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void dayBeforeAlarmPostsNotificationNamingVehicle() {
        Vehicle vehicle = vehicle("Family van", "");
        new AlarmHelper(app).updateAlarms(vehicle.getId());
        fire(Fixtures.alarm(DayBeforeReceiver.class, vehicle.getId()));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(vehicle.getId().hashCode());
        assertEquals("Family van is restricted tomorrow", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void bootSetsAlarmsOfVehiclesWithAlarmOn() throws Exception {
        Vehicle on = Fixtures.storeVehicle("On", 4, "6:15", true);
        Vehicle off = Fixtures.storeVehicle("Off", 5, "6:15", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        Fixtures.assertAlarms(on.getId(), 4, 6, 15);
        Fixtures.assertNoAlarms(off.getId());
    }

    private Vehicle vehicle(String name, String ringtone) {
        Vehicle vehicle = new Vehicle(Fixtures.plateRestrictedToday(), name);
        vehicle.setAlarmTime("7:0");
        vehicle.setAlarmOn(true);
        vehicle.setRingtone(ringtone);
        repository.saveVehicle(vehicle);
        return vehicle;
    }

    // Fires the wake-up alarm that AlarmHelper set, checks the next one is set, opens the activity started.
    private AlarmActivity ring(Vehicle vehicle) {
        new AlarmHelper(app).updateAlarms(vehicle.getId());
        fire(Fixtures.alarm(AlarmBroadcastReceiver.class, vehicle.getId()));
        Fixtures.assertAlarms(vehicle.getId(), vehicle.getPlate(), 7, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, started).setup().get();
        // The sound and vibration start a second after the screen opens.
        idle(1);
        return alarm;
    }

    // As the phone does: the alarm leaves AlarmManager and its PendingIntent is sent.
    private void fire(ScheduledAlarm alarm) {
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        idle(0);
    }

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private DataSource source(String uri) {
        return DataSource.toDataSource(app, Uri.parse(uri));
    }

    private static String text(AlarmActivity alarm, int id) {
        return ((TextView) alarm.findViewById(id)).getText().toString();
    }
}

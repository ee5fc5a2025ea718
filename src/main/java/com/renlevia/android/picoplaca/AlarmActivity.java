/*
 * Runs a full-screen alarm over the lock screen for the vehicle whose id arrives in the
 * "vehicle_id" extra. onCreate loads the vehicle, binds the views and ad banner, and turns the
 * screen on. One second later it starts a looping ringtone and a repeating vibration, and the
 * volume starts at 0.1 and rises every three seconds. stopPlayback is the shared teardown, and
 * mute, stop, loss of window focus, tapping the banner or update link, the five-minute timeout and
 * onDestroy all reach it. A remote config fetch decides whether an update warning is shown.
 */
package com.renlevia.android.picoplaca;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.renlevia.android.picoplaca.util.AnalyticsHelper;
import com.renlevia.android.picoplaca.util.HolidayService;
import com.renlevia.android.picoplaca.util.VehicleRepository;
import com.renlevia.android.picoplaca.model.Vehicle;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class AlarmActivity extends AppCompatActivity {

    /**
     * These views are filled in by bindViews. They stay null if onCreate returns early for an
     * unknown vehicle id.
     */
    TextView vehicleNameView;
    TextView plateView;
    Button stopButton;
    ImageButton muteButton;
    ImageView clockImage;
    View updateWarningContainer;
    TextView updateTextView;
    TextView adsWarningView;
    /**
     * Null when no "vehicle_id" extra is passed. playRingtone then plays nothing, and the vehicle
     * name view keeps its layout text.
     */
    private Vehicle vehicle;
    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;
    private Handler timeoutHandler;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Player volume in the range 0.1 to 1.0. raiseVolume adds 0.1 per step, so full volume is
     * reached after nine steps, about 27 seconds after playback starts.
     */
    private float volume=0.1f;
    /**
     * Holds both the one-second delayed start of sound and vibration and the volume ramp, so
     * clearing its callbacks in stopPlayback cancels both.
     */
    private final Handler volumeHandler = new Handler();
    private AdView adView;
    /**
     * Set while playRingtone holds the call mode and speaker; stopPlayback gives back the mode and
     * speaker state that were in use before.
     */
    private AudioManager audioManager;
    private int previousAudioMode;
    private boolean previousSpeakerphoneOn;

    @Override
    protected void onDestroy() {
        // Each step in stopPlayback checks for null, so it can run here even after an earlier
        // close already released the player.
        stopPlayback();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Any loss of window focus closes the alarm: sound, vibration and the auto-stop timer are
        // stopped and the activity finishes.
        if(!hasFocus) {
            closeAlarm();
        }
    }

    private void showUpdateWarning()
    {
        // getLong gives 0 when the key has no value, which keeps the warning hidden. For example,
        // a fetched 2302 is greater than 2301 and shows the container, while 2301 or lower leaves
        // it hidden.
        final long fetchedVersion = remoteConfig.getLong("current_version");
        final int currentVersion = 2301;
        if(currentVersion < fetchedVersion)
        {
            Log.i("PPP2 AlarmActivity", String.format("New version %d available, current %d", fetchedVersion, currentVersion));
            updateWarningContainer.setVisibility(View.VISIBLE);
        }
    }

    private void closeAlarm() {
        stopPlayback();
        if (timeoutHandler != null) {
            // Passing null removes every pending callback on this handler, which cancels the
            // five-minute auto-stop.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        vibrator=null;
        mediaPlayer=null;
        finish();
    }

    private void initRemoteConfig()
    {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // The listener is scoped to this activity. If the fetch fails, showUpdateWarning still
        // runs against whatever values are already active.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, this::onRemoteConfigFetched);
    }

    private void onRemoteConfigFetched(Task task)
    {
        if (task.isSuccessful())
        {
            Log.i("PPP2 AlarmActivity", "Fetch Remote config complete");
        }
        else
        {
            Log.e("PPP2 AlarmActivity", "Fetch Remote config error");
        }
        showUpdateWarning();
    }

    private void loadAdBanner() {
        adView = findViewById(R.id.alarmAdView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Once an ad loads, the shaking clock is hidden and its animation cleared, and the
                // notice about ads is shown in its place.
                clockImage.setVisibility(View.GONE);
                adsWarningView.setVisibility(View.VISIBLE);
                clockImage.clearAnimation();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AnalyticsHelper.logAdEvent(AlarmActivity.this, "Open", "Alarm banner");
                // Tapping the banner logs an event and then closes the alarm, which stops sound
                // and vibration and finishes the activity.
                closeAlarm();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                AnalyticsHelper.logAdEvent(AlarmActivity.this, "Failed To Load", "Alarm banner: " + error.getMessage());
            }
        });
    }

    private void bindViews()
    {
        // The plate text comes from HolidayService for today and does not depend on the vehicle.
        String todayPlate = HolidayService.getTodayRestriction();
        vehicleNameView = findViewById(R.id.vehicleNameTextView);
        plateView = findViewById(R.id.plateTextView);
        stopButton = findViewById(R.id.stopAlarmButton);
        muteButton = findViewById(R.id.muteAlarmButton);
        clockImage = findViewById(R.id.clockImageView);
        updateWarningContainer = findViewById(R.id.updateWarningContainer);
        updateTextView = findViewById(R.id.updateTextView);
        adsWarningView = findViewById(R.id.adsWarningTextView);

        plateView.setText(todayPlate);
        if(vehicle!=null)
        {
            vehicleNameView.setText(vehicle.getName());
        }

        muteButton.setOnClickListener(this::onMuteButtonClicked);
        stopButton.setOnClickListener(this::onStopButtonClicked);
        // REVERSE with INFINITE repeats makes the clock swing back and forth until clearAnimation
        // runs when an ad loads.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        shake.setRepeatMode(Animation.REVERSE);
        shake.setRepeatCount(Animation.INFINITE);
        clockImage.startAnimation(shake);
        updateTextView.setOnClickListener(this::onUpdateButtonClicked);
    }

    private void onMuteButtonClicked(View view) {
        silenceAlarm();
    }

    private void onStopButtonClicked(View view) {
        stopAlarm();
    }

    private void onUpdateButtonClicked(View view) {
        openMarketForUpdate();
    }

    private void startAlarmEffects() {
        playRingtone();
        startVibration();
    }

    private void turnOffScreenAndStop() {
        Log.i("PPP2 AlarmActivity", "Turn off screen and stop ringtone");
        clearWindowFlags();
        stopPlayback();
    }

    private void raiseVolume() {
        // For example 0.1 becomes 0.2 and so on up to 1.0, where min holds it. The ramp keeps
        // rescheduling itself until stopPlayback clears volumeHandler.
        volume = Math.min(volume + 0.1f, 1.0f);
        // If the player is already released, the step only raises the stored value, which applies
        // to no playback.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
        scheduleVolumeRamp();
    }

    private void openMarketForUpdate() {
        String appPackageName = getPackageName();
        String marketUrl = "https://play.google.com/store/apps/details?id=" + appPackageName;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        AnalyticsHelper.logCustomEvent(this, "Alarm", "Update App");
        Log.i("PPP2 AlarmActivity", "Open Market");
        // The alarm closes after the store page is requested, so the sound does not keep playing
        // behind it.
        closeAlarm();
    }

    private void playRingtone() {
        // With no vehicle the path is empty and nothing plays, but the vibration from
        // startAlarmEffects still runs.
        String ringtonePath = vehicle==null ? "" : vehicle.getRingtone();
        Log.i("PPP2 AlarmActivity", "ringtonePath: " + ringtonePath);
        if(ringtonePath.equals(""))
        {
            return;
        }

        Uri sound;
        // Paths that contain these system sound markers are replaced with the device's current
        // default alarm sound.
        if(ringtonePath.contains("/system/notification_sound") || ringtonePath.contains("system/alarm_alert")) {
            sound = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
        } else {
            sound = Uri.parse(ringtonePath);
        }

        try {

            Log.i("PPP2 AlarmActivity", "Play " + sound.toString());
            AudioManager am = (AudioManager)AlarmActivity.this.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                audioManager = am;
                // The current mode and speaker state are saved before they change, so stopPlayback
                // can put them back.
                previousAudioMode = am.getMode();
                previousSpeakerphoneOn = am.isSpeakerphoneOn();
                // Call mode is used with the speakerphone on. When Bluetooth A2DP or SCO audio is
                // active, the mode is switched to communication instead.
                am.setMode(AudioManager.MODE_IN_CALL);
                am.setSpeakerphoneOn(true);

                if (am.isBluetoothA2dpOn()) {
                    Log.d("PPP2 AlarmActivity", "BluetoothA2dpOn");
                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }else if (am.isBluetoothScoOn()) {
                    Log.d("PPP2 AlarmActivity", "BluetoothScoOn");
                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
            }

            // MediaPlayer.create returns null when the URI cannot be prepared. The code then logs
            // an event and tries the default alarm sound. If that also fails, it only shows a
            // toast, and vibration continues.
            mediaPlayer = MediaPlayer.create(this, sound);
            if(mediaPlayer== null)
            {
                // Fall back to the default alarm sound
                AnalyticsHelper.logCustomEvent(this,
                                        "Error",
                                        "Ringtone " + sound.getPath() + " not found" );
                mediaPlayer = MediaPlayer.create(this, RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM));
            }
            if(mediaPlayer== null)
            {
                Toast.makeText(this, "Error playing Ringtone!", Toast.LENGTH_SHORT).show();
            } else {
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(volume, volume);
                mediaPlayer.start();
                // The volume ramp starts only when a player is actually playing.
                scheduleVolumeRamp();
            }

        } catch (Exception e) {
            // Any exception thrown while setting up audio lands here, such as a null default alarm
            // URI reaching sound.toString(). A toast is shown, and vibration is unaffected.
            Log.e("PPP2 AlarmActivity", "Ringtone error: ");
            e.printStackTrace();
            Toast.makeText(this, "Error playing Ringtone!", Toast.LENGTH_SHORT).show();
        }
    }

    // Stops the alarm on its own after five minutes
    private void scheduleAutoStop()
    {
        // The five-minute callback clears the screen flags and stops playback, but it leaves the
        // activity open.
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(this::turnOffScreenAndStop, 300000);
    }

    // Raises the volume a step every three seconds
    private void scheduleVolumeRamp() {
        volumeHandler.postDelayed(this::raiseVolume, 3000);
    }

    /**
     * This is the stop button's path: it stops playback, cancels the auto-stop timer and finishes
     * the activity.
     */
    private void dismissAlarm() {
        stopPlayback();
        timeoutHandler.removeCallbacksAndMessages(null);
        finish();
    }

    private void stopPlayback() {

        if (mediaPlayer != null) {
            // The player is stopped before it is released. The field is then nulled so raiseVolume
            // and later teardown calls skip it.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (vibrator != null) {
            // cancel ends the repeating waveform started in startVibration.
            vibrator.cancel();
        }

        if (audioManager != null) {
            // The mode and speaker state saved in playRingtone are put back. audioManager is
            // nulled so the restore happens once per playRingtone.
            audioManager.setMode(previousAudioMode);
            audioManager.setSpeakerphoneOn(previousSpeakerphoneOn);
            audioManager = null;
        }

        // This also stops the volume ramp and the delayed start, so neither can start sound later.
        volumeHandler.removeCallbacksAndMessages(null);
    }

    private void clearWindowFlags() {
        // From API 27 the activity method controls screen-on. The window flags are cleared as
        // well, which covers older versions and lets the screen time out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(false);
        }
        getWindow()
                .clearFlags(
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void showOverLockScreen() {
        // From API 27 the activity methods show the window over the lock screen. The legacy window
        // flags are added on every version as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }
        getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void startVibration() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null)
        {
            // The pattern is 0 ms wait, 500 ms on, 500 ms off. Repeat index 0 loops the whole
            // pattern until cancel runs.
            long[] pattern = { 0, 500, 500 };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
            } else {
                vibrator.vibrate(pattern, 0);
            }
        }
    }

    public void silenceAlarm() {
        stopPlayback();
        // After muting, the mute button is disabled and the stop button is relabelled. The
        // activity stays open, and the auto-stop timer stays scheduled.
        muteButton.setEnabled(false);
        stopButton.setText(R.string.alarm_close);
        clearWindowFlags();
    }

    public void stopAlarm() {
        dismissAlarm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because the window rejects feature
        // requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_alarm);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!= null) {
            actionBar.hide();
        }

        // Without the extra, the screen still runs with no vehicle: no name, no ringtone, only
        // vibration.
        String vehicleId = getIntent().getStringExtra("vehicle_id");
        if(vehicleId!=null)
        {
            VehicleRepository repository = VehicleRepository.getInstance(this);
            vehicle = repository.getVehicle(vehicleId);
            // An unknown id closes the screen before views, effects and auto-stop are set up, so
            // nothing rings and nothing times out.
            if(vehicle==null)
            {
                Log.i("PPP2 AlarmActivity", "Vehicle not found " + vehicleId);
                finish();
                return;
            }
        }

        AnalyticsHelper.trackScreen(this, "Alarm");
        bindViews();
        loadAdBanner();

        showOverLockScreen();
        // The sound and vibration start one second after the window is set to show over the lock
        // screen, unless stopPlayback runs first.
        volumeHandler.postDelayed(this::startAlarmEffects, 1000);
        // The fetch runs in the background, and the update warning appears whenever it completes.
        initRemoteConfig();
        // The timer counts from creation, so it fires five minutes after the screen opens, which
        // is one second before five minutes of sound.
        scheduleAutoStop();
    }
}

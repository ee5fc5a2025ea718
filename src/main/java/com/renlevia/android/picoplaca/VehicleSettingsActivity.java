/*
 * A settings screen for one vehicle, whose preferences are kept in a SharedPreferences file named
 * after the vehicle id. onCreate makes and registers a new UUID when no id is passed, then hosts
 * VehicleSettingsFragment with "vehicle_id" and "is_new" arguments. For a new vehicle the fragment
 * stores the default ringtone and sets up alarms. It fills titles and summaries through
 * onPreferenceChange and logs some changes to analytics. While resumed, any stored change
 * refreshes that vehicle's alarms and all home-screen widgets.
 */
package com.renlevia.android.picoplaca;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;

import com.renlevia.android.picoplaca.util.AlarmHelper;
import com.renlevia.android.picoplaca.util.AnalyticsHelper;
import com.renlevia.android.picoplaca.util.VehicleRepository;

import java.util.UUID;

public class VehicleSettingsActivity extends DelegatingPreferenceActivity {


    @Override
    protected boolean isValidFragment(String fragmentName) {

        // Only this fragment class may be loaded by name. Any other name is refused.
        return VehicleSettingsFragment.class.getName().equals(fragmentName);
    }

    /**
     * The per-preference listener updates titles, summaries and analytics, while the
     * shared-preference listener refreshes alarms and widgets.
     */
    public static class VehicleSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,SharedPreferences.OnSharedPreferenceChangeListener{

        private String vehicleId = null;
        private boolean isNew = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            // The activity always supplies vehicle_id and is_new in the arguments. A restored
            // fragment has stored its defaults already.
            vehicleId = args.getString("vehicle_id");
            // is_new counts only on first creation, so a restored fragment does not write the
            // default ringtone again.
            isNew = args.getBoolean("is_new") && savedInstanceState == null;
            setupPreferences();
        }

        private void setupPreferences(){
            // Has to come before addPreferencesFromResource, so that the preferences read and
            // write this vehicle's file and not the default one.
            getPreferenceManager().setSharedPreferencesName(vehicleId);
            addPreferencesFromResource(R.xml.pref_vehicle);

            if(isNew){
                // apply writes asynchronously. The shared-preference listener is not registered
                // yet, so alarms are updated explicitly on the next line.
                SharedPreferences.Editor editor = getPreferenceManager().findPreference("vehicle_alarm_ringtone").getEditor();
                editor.putString("vehicle_alarm_ringtone",getDefaultRingtoneUri()).apply();
                new AlarmHelper(getActivity().getApplicationContext()).updateAlarms(vehicleId);
            }

            //bind preferences
            bindPreference("vehicle_name", getActivity().getResources().getString(R.string.my_vehicle));
            bindPreference("vehicle_plate", "0");
            // A null default only attaches the listener, so this preference gets no initial
            // summary call.
            bindPreference("vehicle_alarm_switch",null);
            bindPreference("vehicle_alarm_time","7:0");
            bindPreference("vehicle_alarm_ringtone",getDefaultRingtoneUri());
        }

        private String getDefaultRingtoneUri(){
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
        }

        /**
         * Attaches the listener, then calls onPreferenceChange once with the stored or default
         * value so the title or summary shows the current state. For the name, plate and time this
         * also logs an analytics event.
         */
        private void bindPreference(String key, String defValue){
            SharedPreferences sharedPref = getPreferenceManager().getSharedPreferences();
            Preference preference = findPreference(key);
            preference.setOnPreferenceChangeListener(this);
            if(defValue != null) {
                String prefString = sharedPref.getString(key, defValue);
                if (prefString != null) onPreferenceChange(preference, prefString);
            }

        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered only while resumed, so changes made elsewhere while paused do not trigger
            // a refresh.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Any key change reschedules this vehicle's alarms. Calling onUpdate on a new provider
            // instance also re-arms the widget's midnight alarm.
            new AlarmHelper(getActivity().getApplicationContext()).updateAlarms(vehicleId);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity());
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getActivity(), PicoPlacaWidget.class));
            PicoPlacaWidget picoPlacaWidget = new PicoPlacaWidget();
            picoPlacaWidget.onUpdate(getActivity(), appWidgetManager, widgetIds);
        }

        private void updateRingtoneSummary(Preference preference, Object value){
            if(TextUtils.isEmpty(value.toString())){
                // Empty values correspond to 'silent' (no ringtone).
                preference.setSummary(R.string.pref_ringtone_silent);

            } else {
                Ringtone ringtone = RingtoneManager.getRingtone(
                        preference.getContext(), Uri.parse(value.toString()));

                // getRingtone returns null when the URI cannot be resolved.
                if (ringtone == null) {
                    // Clear the summary if there was a lookup error.
                    preference.setSummary(null);
                } else {
                    // Set the summary to reflect the new ringtone display
                    // name.
                    String name = ringtone.getTitle(preference.getContext());
                    preference.setSummary(name);
                }
            }
        }
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            Log.i("VehicleFragment","onPreferenceChange: value " + value.toString());
            String eventName = "";
            String eventParameter = "";
            String preferenceKey = preference.getKey();

            if(preferenceKey.equals("vehicle_name")) {
                preference.setTitle(value.toString());
                eventName = "Name";
                eventParameter = value.toString();
            }else if(preferenceKey.equals("vehicle_plate")) {
                preference.setSummary(getString(R.string.my_plate_summary, value.toString()));
                eventName = "Plate";
                eventParameter = value.toString();

            }else if(preference instanceof RingtonePreference) {
                Log.d("VehicleFragment", "ringtone class type:" + value.getClass().toString());
                updateRingtoneSummary(preference, value);
                return true;
            }
            else if(preferenceKey.equals("vehicle_alarm_time")) {
                TimePreference timePreference = (TimePreference) preference;
                // The summary comes from the TimePreference fields instead of value. This works
                // because onDialogClosed sets them before calling the listener, and at bind time
                // onSetInitialValue has already parsed the stored text.
                preference.setSummary(timePreference.getTimeText());
                eventName = "Alarm time";
                eventParameter = timePreference.getTimeText();
            }
            else {
                return true;
            }
            AnalyticsHelper.logSettingsEvent(getActivity(),eventName,eventParameter);
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SettingsActivity","onCreate");
        boolean isNew = false;
        Bundle args = getIntent().getExtras();
        // A missing bundle is only logged, and the branch below then treats the screen as a new
        // vehicle.
        if (args == null) {
            Log.e("SettingsActivity", "ARGS is NULL");
        }
        // A missing extras bundle or missing id means adding a vehicle. A fresh UUID is registered
        // in the repository before the fragment opens its preference file, and kept in the intent
        // so that a recreated screen goes on editing that vehicle.
        if(args == null || !args.containsKey("vehicle_id")) {
            String vehicleId = UUID.randomUUID().toString();
            args = new Bundle();
            args.putString("vehicle_id", vehicleId);
            getIntent().putExtra("vehicle_id", vehicleId);
            VehicleRepository repository = VehicleRepository.getInstance(this);
            // The id is registered before the fragment opens its preference file.
            repository.addVehicleId(vehicleId);
            isNew = true;
        }

        ActionBar actionBar = this.getActionBarCompat();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            actionBar.setTitle( isNew ? R.string.new_vehicle_dialog_title : R.string.edit_vehicle_dialog_title);
        }

        // getExtras returns a copy, so this flag goes to the fragment arguments and not back into
        // the intent.
        args.putBoolean("is_new",isNew);

        PreferenceFragment frag = new VehicleSettingsFragment();
        frag.setArguments(args);
        // The fragment fills the whole content area, replacing whatever was there.
        getFragmentManager().beginTransaction().replace(android.R.id.content, frag).commit();

        // Result code 200 is set at creation, however the screen is left.
        setResult(200);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to the parent activity in the same task.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

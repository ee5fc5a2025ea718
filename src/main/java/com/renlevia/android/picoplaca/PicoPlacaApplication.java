package com.renlevia.android.picoplaca;

import android.app.Application;

import com.renlevia.android.picoplaca.util.HolidayService;
import com.renlevia.android.picoplaca.util.PlateSchedule;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the analytics instance and builds the restriction schedule from the app's resources.
 */
public class PicoPlacaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        HolidayService.setApplication(this);
    }

    public FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(this);
    }

    /**
     * This year's and next year's holidays and start rows are the resources named by their year,
     * e.g. holidays_2027 and start_index_2027.
     */
    public PlateSchedule getHolidayConfig() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Map<String, Object> settings = new HashMap<>();
        settings.put("holidays", getResources().getIntArray(findByYear("holidays_", year, "array")));
        settings.put("next_holidays", getResources().getIntArray(findByYear("holidays_", year + 1, "array")));
        settings.put("start_index", getResources().getInteger(findByYear("start_index_", year, "integer")));
        settings.put("next_start_index", getResources().getInteger(findByYear("start_index_", year + 1, "integer")));
        settings.put("skip_saturdays", getResources().getBoolean(R.bool.skip_saturdays));
        return new PlateSchedule(settings);
    }

    private int findByYear(String prefix, int year, String type) {
        return getResources().getIdentifier(prefix + year, type, getPackageName());
    }
}

/*
 * A dialog preference that edits a time of day with a TimePicker and stores it as "hour:minute"
 * text with no zero padding, such as "7:5". onSetInitialValue parses the persisted or default text
 * into the hour and minute fields. The dialog is loaded from these fields, and pressing OK writes
 * them back and persists the text if the change listener accepts it. Static helpers parse and
 * format such strings for display.
 */
package com.renlevia.android.picoplaca;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimePreference extends DialogPreference {
    private int hour;
    private int minute;
    /**
     * Created anew for each dialog in onCreateDialogView, then filled in onBindDialogView.
     */
    private TimePicker picker;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context,attrs);
        setPositiveButtonText(context.getString(android.R.string.ok));
        setNegativeButtonText(context.getString(android.R.string.cancel));
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        // Follows the device's 12- or 24-hour setting.
        picker.setIs24HourView(DateFormat.is24HourFormat(picker.getContext()));
        return picker;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // setHour and setMinute exist only from API 23, so older devices use the deprecated
        // setters.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            picker.setCurrentHour(hour);
            picker.setCurrentMinute(minute);
        }
        else {
            picker.setHour(hour);
            picker.setMinute(minute);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if(positiveResult){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                hour = picker.getCurrentHour();
                minute = picker.getCurrentMinute();
            }
            else{
                hour = picker.getHour();
                minute = picker.getMinute();
            }
            // Example: 7 and 5 give "7:5". The fields are already updated before the listener
            // runs, so a listener that calls getTimeText sees the new time.
            String time = String.valueOf(hour) + ':' + String.valueOf(minute);
            if(callChangeListener(time)){
                persistString(time);
            }

        }
    }

    public String getTimeText(){
        String time = hour + ":" + minute;
        return formatTime(getContext(), time);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        String time;

        if(restorePersistedValue){
            // Uses the persisted text when there is one, otherwise the XML default, or "00:00"
            // when there is no default.
            time = getPersistedString(defaultValue == null ? "00:00" : defaultValue.toString());
        }
        else {
            // When not restoring, a default value must be set, because it is dereferenced here.
            time = defaultValue.toString();
        }
        hour = parseHour(time);
        minute = parseMinute(time);
    }

    /**
     * Expects integers on both sides of a colon. Text without a colon throws
     * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
     */
    public static int parseMinute(String time) {
        return Integer.parseInt(time.split(":")[1] );
    }

    public static int parseHour(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    public static String formatTime(Context context, String timeStr){
        // In 24-hour mode the stored text is shown with two-digit minutes, e.g. "7:5" as "7:05".
        if(DateFormat.is24HourFormat(context)){
            return String.format(Locale.ENGLISH, "%d:%02d", parseHour(timeStr), parseMinute(timeStr));
        }
        // In 12-hour mode the text is parsed as a time with lenient field widths, so "7:5" reads
        // as 07:05 and is shown in the locale's format, for example "7:05 AM".
        SimpleDateFormat storedFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        try {
            Date date = storedFormat.parse(timeStr);
            java.text.DateFormat localTimeFormat = DateFormat.getTimeFormat(context);
            return localTimeFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Returns an empty string when the text cannot be parsed.
        return "";
    }
}

/*
 * Marks holidays on the calendar. shouldDecorate looks up the day's year in a per-year int-array
 * resource of day-of-year numbers. decorate then gives each matching day a filled background with
 * white bold-italic text. The resources are read again on every shouldDecorate call, so nothing is
 * cached between days.
 */
package com.renlevia.android.picoplaca.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.renlevia.android.picoplaca.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Arrays;
import java.util.Calendar;

public class HolidayDecorator implements DayViewDecorator {

    private final Context context;
    /**
     * A single ColorDrawable is built from calendar_holiday_background in the constructor, and
     * that same instance is passed to every day that is decorated.
     */
    private final ColorDrawable holidayBackground;

    public HolidayDecorator(Context context) {
        final int backgroundColor = ContextCompat.getColor(context, R.color.calendar_holiday_background);
        this.holidayBackground = new ColorDrawable(backgroundColor);
        this.context = context;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(holidayBackground);
        view.addSpan(new ForegroundColorSpan(Color.WHITE));
        view.addSpan(new StyleSpan(Typeface.BOLD_ITALIC));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        int year = day.getYear();
        // Needs one int-array resource per value of day.getYear(), named "holidays_" plus that value.
        // getIdentifier returns 0 when there is none, and getIntArray then throws.
        int arrayId = context.getResources().getIdentifier("holidays_" + year, "array", context.getPackageName());
        int[] yearlyHolidays = context.getResources().getIntArray(arrayId);

        // Matches on the day's position in its year. For example, March 1 is 60 in a common year
        // and 61 in a leap year, so each year's array needs its own numbers. Arrays.binarySearch
        // only finds entries reliably when the array is sorted ascending.
        return Arrays.binarySearch(yearlyHolidays, day.getCalendar().get(Calendar.DAY_OF_YEAR)) >= 0;
    }
}

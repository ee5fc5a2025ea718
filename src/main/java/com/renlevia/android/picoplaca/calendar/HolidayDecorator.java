package com.renlevia.android.picoplaca.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.renlevia.android.picoplaca.R;
import com.prolificinteractive.materialcalendarview.b_2;
import com.prolificinteractive.materialcalendarview.j;
import com.prolificinteractive.materialcalendarview.k;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Marks holiday days with a background, white text and bold italic.
 */
public class HolidayDecorator implements j {

    private final Context context;
    private final ColorDrawable holidayBackground;

    public HolidayDecorator(Context context) {
        final int backgroundColor = c.g.d.a.c(context, R.color.calendar_holiday_background);
        this.holidayBackground = new ColorDrawable(backgroundColor);
        this.context = context;
    }

    @Override
    public void a(k view) {
        view.i(holidayBackground);
        view.a(new ForegroundColorSpan(Color.WHITE));
        view.a(new StyleSpan(Typeface.BOLD_ITALIC));
    }

    @Override
    public boolean b(b_2 day) {
        int month = day.m();
        // Needs one int-array resource per value of day.m(), named "holidays_" plus that value.
        // getIdentifier returns 0 when there is none, and getIntArray then throws.
        int arrayId = context.getResources().getIdentifier("holidays_" + month, "array", context.getPackageName());
        int[] yearlyHolidays = context.getResources().getIntArray(arrayId);

        // binarySearch needs each array sorted ascending. Entries are days of the year, for
        // example 6 for 6 January.
        return Arrays.binarySearch(yearlyHolidays, day.e().get(Calendar.DAY_OF_YEAR)) >= 0;
    }
}

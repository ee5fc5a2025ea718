/*
 * Paints weekend days with the calendar_weekend background and white text. Whether Saturday counts
 * as a weekend day is set by the skip_saturdays boolean resource, which is read once in the
 * constructor.
 */
package com.renlevia.android.picoplaca.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.renlevia.android.picoplaca.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

public class WeekendDecorator implements DayViewDecorator {

    private ColorDrawable weekendBackground;
    private final boolean skipSaturdays;

    public WeekendDecorator(Context context) {
        int weekendBackgroundColor = ContextCompat.getColor(context, R.color.calendar_weekend);
        this.weekendBackground = new ColorDrawable(weekendBackgroundColor);
        // Read only here, so a change to the resource takes effect only in a newly built
        // decorator.
        this.skipSaturdays = context.getResources().getBoolean(R.bool.skip_saturdays);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(weekendBackground);
        view.addSpan(new ForegroundColorSpan(Color.WHITE));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Calendar.DAY_OF_WEEK uses fixed constants from SUNDAY (1) to SATURDAY (7), so the result
        // does not depend on the locale's first day of the week.
        int dayOfWeek = day.getCalendar().get(Calendar.DAY_OF_WEEK);

        // When true, both Saturday and Sunday are marked. Otherwise only Sunday is, so a Saturday
        // returns false.
        if (skipSaturdays) {
            return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
        }

        return dayOfWeek == Calendar.SUNDAY;
    }
}

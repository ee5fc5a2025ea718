package com.renlevia.android.picoplaca.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.renlevia.android.picoplaca.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class TodayDecorator implements DayViewDecorator {

    private final int todayColor;

    public TodayDecorator(Context context) {
        // Resolved once here, so a colour change after construction needs a new decorator.
        todayColor = ContextCompat.getColor(context, R.color.calendar_today_text);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(todayColor));
        view.addSpan(new StyleSpan(Typeface.BOLD));
        // Draws today's number 20% larger than the other days.
        view.addSpan(new RelativeSizeSpan(1.2f));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Compared with the current date in the default time zone each time shouldDecorate runs. A view left
        // open past midnight keeps its old mark until it is checked again.
        return DateUtils.isToday(day.getDate().getTime());
    }
}

package com.renlevia.android.picoplaca.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.renlevia.android.picoplaca.R;
import com.prolificinteractive.materialcalendarview.b_2;
import com.prolificinteractive.materialcalendarview.j;
import com.prolificinteractive.materialcalendarview.k;

public class TodayDecorator implements j {

    private final int todayColor;

    public TodayDecorator(Context context) {
        // Resolved once here, so a colour change after construction needs a new decorator.
        todayColor = c.g.d.a.c(context, R.color.calendar_today_text);
    }

    @Override
    public void a(k view) {
        view.a(new ForegroundColorSpan(todayColor));
        view.a(new StyleSpan(Typeface.BOLD));
        // Draws today's number 20% larger than the other days.
        view.a(new RelativeSizeSpan(1.2f));
    }

    @Override
    public boolean b(b_2 day) {
        // Compared with the current date in the default time zone each time b runs. A view left
        // open past midnight keeps its old mark until it is checked again.
        return DateUtils.isToday(day.f().getTime());
    }
}

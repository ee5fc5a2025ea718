package com.renlevia.android.picoplaca.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.StyleSpan;

import c.g.d.c.f_2;

import com.renlevia.android.picoplaca.R;
import com.renlevia.android.picoplaca.util.HolidayService;
import com.prolificinteractive.materialcalendarview.b_2;
import com.prolificinteractive.materialcalendarview.j;
import com.prolificinteractive.materialcalendarview.k;

public class SelectedDayDecorator implements j {

    private Context context;

    /**
     * Stays 0 until setSelectedDay is called.
     */
    private int selectedDay;

    public SelectedDayDecorator(Context context) {
        this.context = context;
    }

    @Override
    public void a(k view) {
        // Loaded on every call. If it comes back null, only the bold style is applied.
        Drawable backgroundDrawable = f_2.a(context.getResources(), R.drawable.bg_circle_pp, null);
        if (backgroundDrawable != null) view.i(backgroundDrawable);
        view.a(new StyleSpan(Typeface.BOLD));
    }

    @Override
    public boolean b(b_2 day) {
        return HolidayService.isRestricted(day.f(), selectedDay);
    }

    /**
     * Only affects later b calls and does not redecorate anything by itself.
     */
    public void setSelectedDay(int selectedDay) {
        this.selectedDay = selectedDay;
    }
}

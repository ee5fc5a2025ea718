/*
 * Highlights the days on which the stored plate is restricted. shouldDecorate delegates to
 * HolidayService.isRestricted with that plate, and decorate draws the bg_circle_pp drawable with
 * bold text. setPlate should be called before the calendar evaluates decorators, because until
 * then the plate passed along is 0.
 */
package com.renlevia.android.picoplaca.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.StyleSpan;

import androidx.core.content.res.ResourcesCompat;

import com.renlevia.android.picoplaca.R;
import com.renlevia.android.picoplaca.util.HolidayService;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class SelectedDayDecorator implements DayViewDecorator {

    private Context context;

    /**
     * Stays 0 until setPlate is called.
     */
    private int plate;

    public SelectedDayDecorator(Context context) {
        this.context = context;
    }

    @Override
    public void decorate(DayViewFacade view) {
        // Fetches a new drawable on every decorate call. If it comes back null, the background is
        // left unset but the bold span is still added.
        Drawable backgroundDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.bg_circle_pp, null);
        if (backgroundDrawable != null) view.setBackgroundDrawable(backgroundDrawable);
        view.addSpan(new StyleSpan(Typeface.BOLD));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // The date and plate are passed through unchanged, so which days count is decided entirely
        // by HolidayService.
        return HolidayService.isRestricted(day.getDate(), plate);
    }

    /**
     * Only affects later shouldDecorate calls and does not redecorate anything by itself.
     */
    public void setPlate(int plate) {
        this.plate = plate;
    }
}

// Stand-in for material-calendarview's DayViewFacade (the library is not usable in this build): collects the styling decorators give a day cell.
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** Gathers a background and text spans for one cell; the view applies them afterwards. */
public class DayViewFacade {

    Drawable background;
    final List<Object> spans = new ArrayList<>();

    /** The last drawable set wins. */
    public void setBackgroundDrawable(Drawable drawable) {
        background = drawable;
    }

    /** Spans cover the whole day number. */
    public void addSpan(Object span) {
        spans.add(span);
    }
}

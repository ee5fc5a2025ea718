// Stand-in for material-calendarview's OnDateSelectedListener (the library is not usable in this build): told when a day cell is tapped.
package com.prolificinteractive.materialcalendarview;

/** Called when the user selects a day. */
public interface OnDateSelectedListener {

    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}

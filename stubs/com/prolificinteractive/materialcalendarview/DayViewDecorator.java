// Stand-in for material-calendarview's DayViewDecorator (the library is not usable in this build): decides which day cells to style and how.
package com.prolificinteractive.materialcalendarview;

/** Styles the day cells it accepts. */
public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}

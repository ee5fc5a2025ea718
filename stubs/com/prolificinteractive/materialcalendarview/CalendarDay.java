// Stand-in for material-calendarview's CalendarDay (the library is not usable in this build): an immutable calendar date.
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;
import java.util.Date;

/** One day (year, 0-based month, day of month) at local midnight. */
public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** Month is 0-based, as in java.util.Calendar. */
    public static CalendarDay from(int year, int month, int day) {
        // There is no equals or hashCode, so two days match only as the same object; the library
        // compares year, month and day.
        return new CalendarDay(year, month, day);
    }

    static CalendarDay from(Calendar calendar) {
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public Date getDate() {
        return getCalendar().getTime();
    }

    /** Returns a fresh Calendar set to this day at midnight. */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    public int getYear() {
        return year;
    }
}

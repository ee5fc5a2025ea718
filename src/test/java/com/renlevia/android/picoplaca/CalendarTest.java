package com.renlevia.android.picoplaca;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.renlevia.android.picoplaca.util.HolidayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private static final int PLATE = 6;
    private Activity main;
    private CalendarFragment fragment;

    @Before
    public void openFromCard() throws Exception {
        // The framework's clock (DateUtils.isToday) starts at 1970 here; set it to the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Fixtures.repository();
        Fixtures.storeVehicle("Car", PLATE, "6:30", true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup list = main.findViewById(R.id.vehiclesRecyclerView);
        list.getChildAt(0).performClick();
        list.getChildAt(0).findViewById(R.id.calendarButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (CalendarFragment) main.getFragmentManager().findFragmentByTag("calendar");
    }

    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private List<TextView> days() {
        List<TextView> cells = new ArrayList<>();
        for (int i = 0; i < fragment.calendarView.getChildCount(); i++) {
            View child = fragment.calendarView.getChildAt(i);
            if (child.getTag() instanceof CalendarDay) {
                cells.add((TextView) child);
            }
        }
        return cells;
    }

    private static String label(Date date) {
        int[] plates = HolidayService.getSchedule().getRestrictedPlates(date);
        return plates == null ? "Not applicable" : plates[0] + " - " + plates[1];
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void cardCalendarActionShowsVehicleAndToday() {
        assertTrue(fragment.getDialog().isShowing());
        assertEquals("Car", text(R.id.vehicleNameTextView));
        assertEquals(String.valueOf(PLATE), text(R.id.plateTextView));
        Date now = new Date();
        assertEquals(label(now), text(R.id.restrictionTextView));
        assertEquals(DateFormat.getDateFormat(main).format(now), text(R.id.dateTextView));
    }

    @Test
    public void decorationsMarkRestrictedDaysWeekendsHolidaysAndToday() {
        checkShownMonth();
        // Next January, within the range, has holidays and next year's rotation.
        Calendar january = Calendar.getInstance();
        january.set(january.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        fragment.calendarView.setSelectedDate(january);
        assertTrue(checkShownMonth() > 0);
    }

    /** Checks each shown day's marks; returns the number of holidays. */
    private int checkShownMonth() {
        Resources res = main.getResources();
        boolean skipSaturdays = res.getBoolean(R.bool.skip_saturdays);
        int holidayColor = res.getColor(R.color.calendar_holiday_background, null);
        int weekendColor = res.getColor(R.color.calendar_weekend, null);
        int restricted = 0;
        int holidays = 0;
        for (TextView cell : days()) {
            Calendar day = ((CalendarDay) cell.getTag()).getCalendar();
            int[] yearHolidays = res.getIntArray(res.getIdentifier(
                    "holidays_" + day.get(Calendar.YEAR), "array", main.getPackageName()));
            boolean holiday = Arrays.binarySearch(yearHolidays, day.get(Calendar.DAY_OF_YEAR)) >= 0;
            int weekDay = day.get(Calendar.DAY_OF_WEEK);
            boolean weekend = weekDay == Calendar.SUNDAY || (skipSaturdays && weekDay == Calendar.SATURDAY);
            boolean onPlate = HolidayService.isRestricted(day.getTime(), PLATE);
            Drawable background = cell.getBackground();
            if (holiday || weekend) {
                assertEquals(holiday ? holidayColor : weekendColor, ((ColorDrawable) background).getColor());
            } else {
                assertEquals(onPlate, background instanceof BitmapDrawable);
                assertEquals(onPlate, background != null);
            }
            CharSequence number = cell.getText();
            boolean today = sameDay(day, Calendar.getInstance());
            assertEquals(today, number instanceof Spanned
                    && ((Spanned) number).getSpans(0, number.length(), RelativeSizeSpan.class).length == 1);
            restricted += onPlate ? 1 : 0;
            holidays += holiday ? 1 : 0;
        }
        assertTrue(restricted > 0);
        return holidays;
    }

    @Test
    public void tappingADayShowsItsLabelAndDate() {
        TextView sunday = null;
        TextView weekday = null;
        for (TextView cell : days()) {
            Calendar day = ((CalendarDay) cell.getTag()).getCalendar();
            if (sunday == null && day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                sunday = cell;
            }
            if (weekday == null && HolidayService.getSchedule().getRestrictedPlates(day.getTime()) != null) {
                weekday = cell;
            }
        }
        sunday.performClick();
        Date date = ((CalendarDay) sunday.getTag()).getDate();
        assertEquals("Not applicable", text(R.id.restrictionTextView));
        assertEquals(DateFormat.getDateFormat(main).format(date), text(R.id.dateTextView));
        weekday.performClick();
        date = ((CalendarDay) weekday.getTag()).getDate();
        assertEquals(label(date), text(R.id.restrictionTextView));
        assertEquals(DateFormat.getDateFormat(main).format(date), text(R.id.dateTextView));
    }
}

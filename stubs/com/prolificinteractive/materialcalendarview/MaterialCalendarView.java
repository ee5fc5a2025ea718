// Stand-in for material-calendarview's MaterialCalendarView (the library is not usable in this build): a one-month grid of decorated, tappable day cells.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Shows the month of the selected day as 7 columns of day cells (direct children). Empty
 * placeholders fill the slots before day 1 and any day outside the min/max range.
 */
public class MaterialCalendarView extends GridLayout {

    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SHOW_NONE = 0;

    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private OnDateSelectedListener listener;
    private CalendarDay selected = CalendarDay.from(Calendar.getInstance());
    private CalendarDay minimumDate;
    private CalendarDay maximumDate;
    private int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(7);
        rebuild();
    }

    /** Ignored: single selection is the only mode. */
    public void setSelectionMode(int mode) {
    }

    /** Ignored: days of other months are never shown. */
    public void setShowOtherDates(int showOtherDates) {
    }

    public State state() {
        return new State();
    }

    public void addDecorators(DayViewDecorator... added) {
        decorators.addAll(Arrays.asList(added));
        invalidateDecorators();
    }

    /** Re-applies all decorators to every shown day cell. */
    public void invalidateDecorators() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof CalendarDay) {
                decorate((TextView) child, (CalendarDay) child.getTag());
            }
        }
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /** Selects the given day and shows its month; does not call the listener. */
    public void setSelectedDate(Calendar calendar) {
        selected = CalendarDay.from(calendar);
        rebuild();
    }

    /** Entry point for editing the range and first day of week. */
    public class State {

        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    /** Collects range and first-day-of-week changes until commit. */
    public class StateBuilder {

        private CalendarDay min = minimumDate;
        private CalendarDay max = maximumDate;
        private int firstDay = firstDayOfWeek;

        public StateBuilder setMinimumDate(CalendarDay day) {
            min = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            max = day;
            return this;
        }

        /** A java.util.Calendar day constant, e.g. Calendar.MONDAY. */
        public StateBuilder setFirstDayOfWeek(int day) {
            firstDay = day;
            return this;
        }

        public void commit() {
            minimumDate = min;
            maximumDate = max;
            firstDayOfWeek = firstDay;
            rebuild();
        }
    }

    /** Recreates the cells for the selected day's month. */
    private void rebuild() {
        removeAllViews();
        Calendar month = selected.getCalendar();
        month.set(Calendar.DAY_OF_MONTH, 1);
        int blanks = (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        for (int i = 0; i < blanks; i++) {
            addCell(new View(getContext()));
        }
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            final CalendarDay day = CalendarDay.from(month.get(Calendar.YEAR), month.get(Calendar.MONTH), d);
            if (!inRange(day)) {
                addCell(new View(getContext()));
                continue;
            }
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setTag(day);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = day;
                    invalidateDecorators();
                    if (listener != null) {
                        listener.onDateSelected(MaterialCalendarView.this, day, true);
                    }
                }
            });
            decorate(cell, day);
            addCell(cell);
        }
    }

    private void addCell(View cell) {
        LayoutParams params = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
        params.width = 0;
        addView(cell, params);
    }

    private boolean inRange(CalendarDay day) {
        return (minimumDate == null || !day.getDate().before(minimumDate.getDate()))
                && (maximumDate == null || !day.getDate().after(maximumDate.getDate()));
    }

    /** Runs matching decorators through a fresh facade and applies the result to the cell. */
    private void decorate(TextView cell, CalendarDay day) {
        DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) {
                decorator.decorate(facade);
            }
        }
        String number = String.valueOf(day.getCalendar().get(Calendar.DAY_OF_MONTH));
        // Each cell gets its own copy, since one drawable can belong to only one view.
        cell.setBackground(facade.background == null ? null
                : facade.background.getConstantState().newDrawable());
        if (facade.spans.isEmpty()) {
            cell.setText(number);
            return;
        }
        SpannableString text = new SpannableString(number);
        for (Object span : facade.spans) {
            text.setSpan(span, 0, number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        cell.setText(text);
    }
}

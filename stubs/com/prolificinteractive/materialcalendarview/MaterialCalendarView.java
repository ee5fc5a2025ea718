// Stand-in for material-calendarview's MaterialCalendarView (the library is not usable in this build): a one-month grid of decorated, tappable day cells, stepped month by month.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Shows one month as 7 columns of day cells (direct children), below a header row: a previous
 * control, the month and year, and a next control, which step no further than the min/max range.
 * Empty placeholders, which take no height, fill the slots before day 1 and any day outside the
 * range.
 */
public class MaterialCalendarView extends GridLayout {

    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SHOW_NONE = 0;

    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private OnDateSelectedListener listener;
    /** The first day of the shown month. */
    private Calendar shown = firstOfMonth(CalendarDay.from(Calendar.getInstance()));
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

    /** Shows the given day's month (no cell is marked as selected); does not call the listener. */
    public void setSelectedDate(Calendar calendar) {
        shown = firstOfMonth(CalendarDay.from(calendar));
        rebuild();
    }

    private static Calendar firstOfMonth(CalendarDay day) {
        Calendar month = day.getCalendar();
        month.set(Calendar.DAY_OF_MONTH, 1);
        return month;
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

    /** Recreates the header and the cells for the shown month. */
    private void rebuild() {
        removeAllViews();
        Calendar month = shown;
        // Months change only by tapping these controls; the library also lets the user swipe
        // between months.
        addCell(stepControl("\u2039", -1));
        TextView title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        title.setText(DateUtils.formatDateTime(getContext(), month.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR));
        LayoutParams titleParams = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 5, 5f));
        titleParams.width = 0;
        addView(title, titleParams);
        addCell(stepControl("\u203A", 1));
        // No row of weekday labels comes before the days, though the library shows one.
        int blanks = (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        for (int i = 0; i < blanks; i++) {
            addCell(new Space(getContext()));
        }
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            final CalendarDay day = CalendarDay.from(month.get(Calendar.YEAR), month.get(Calendar.MONTH), d);
            if (!inRange(day)) {
                addCell(new Space(getContext()));
                continue;
            }
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setTag(day);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    invalidateDecorators();
                    if (listener != null) {
                        // selected is always true and no cell is marked; the library highlights
                        // the tapped day.
                        listener.onDateSelected(MaterialCalendarView.this, day, true);
                    }
                }
            });
            decorate(cell, day);
            addCell(cell);
        }
    }

    /** A control that shows the month `offset` months away; disabled where that month is out of range. */
    private TextView stepControl(String arrow, final int offset) {
        TextView control = new TextView(getContext());
        control.setGravity(Gravity.CENTER);
        control.setText(arrow);
        control.setEnabled(monthInRange(monthAt(offset)));
        control.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar month = monthAt(offset);
                if (monthInRange(month)) {
                    shown = month;
                    rebuild();
                }
            }
        });
        return control;
    }

    private Calendar monthAt(int offset) {
        Calendar month = (Calendar) shown.clone();
        month.add(Calendar.MONTH, offset);
        return month;
    }

    /** Whether any day of the month starting at the given day lies within the min/max range. */
    private boolean monthInRange(Calendar month) {
        Calendar last = (Calendar) month.clone();
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        return (minimumDate == null || !last.before(minimumDate.getCalendar()))
                && (maximumDate == null || !month.after(maximumDate.getCalendar()));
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

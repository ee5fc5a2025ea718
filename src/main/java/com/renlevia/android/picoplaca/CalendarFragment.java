package com.renlevia.android.picoplaca;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.renlevia.android.picoplaca.calendar.HolidayDecorator;
import com.renlevia.android.picoplaca.calendar.SelectedDayDecorator;
import com.renlevia.android.picoplaca.calendar.TodayDecorator;
import com.renlevia.android.picoplaca.calendar.WeekendDecorator;
import com.renlevia.android.picoplaca.util.AnalyticsHelper;
import com.renlevia.android.picoplaca.util.HolidaySchedule;
import com.renlevia.android.picoplaca.util.HolidayService;
import com.renlevia.android.picoplaca.util.VehicleRepository;
import com.renlevia.android.picoplaca.model.Vehicle;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.f_2;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.b_2;
import com.prolificinteractive.materialcalendarview.q;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog with a two-year calendar, the chosen vehicle's restriction day and the label for the
 * selected date.
 */
public class CalendarFragment extends androidx.fragment.app.c_2 implements q {

    private SelectedDayDecorator restrictionDecorator;
    private AdView adView;

    MaterialCalendarView calendarView;
    TextView vehicleNameTextView;
    TextView restrictionTextView;
    TextView dateTextView;
    TextView plateTextView;


    @Override
    public Dialog r1(Bundle savedInstanceState) {
        Dialog dialog = super.r1(savedInstanceState);
        // A window feature must be requested before content is added, so this runs right after the
        // dialog is built.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void t0() {
        if (adView != null) {
            adView.c();
        }
        super.t0();
    }

    @Override
    public void y0() {
        if (adView != null) {
            adView.d();
        }
        super.y0();
    }

    @Override
    public void i0() {
        if (adView != null) {
            adView.a();
        }
        super.i0();
    }

    @Override
    public View h0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        AnalyticsHelper.logScreen(l(), "Calendar");
        bindViews(view);
        setupCalendar();
        Bundle args = q();
        // Without a vehicle_id argument, no vehicle name, plate or date info is filled in until a
        // date is tapped.
        if (args != null && args.containsKey("vehicle_id")) {
            String vehicleId = args.getString("vehicle_id");
            VehicleRepository repository = VehicleRepository.getInstance(l());
            Vehicle thisVehicle = repository.getVehicle(vehicleId);
            // The plate value serves as both the decorator's selected day and the plate text.
            int restrictionDay = thisVehicle.getPlate();
            applyVehicleDay(restrictionDay);
            vehicleNameTextView.setText(thisVehicle.getName());
            plateTextView.setText(String.valueOf(restrictionDay));
        }
        setupAdView(view);
        return view;
    }

    private void setupAdView(View view){
        adView = (AdView) view.findViewById(R.id.calendarAdView);
        f_2 adRequest = new f_2.a().d();
        adView.setAdListener(new com.google.android.gms.ads.c_2() {
            @Override
            public void g(int errorCode) {
                super.g(errorCode);
                AnalyticsHelper.logAdEvent(CalendarFragment.this.l(),"Failed To Load","Calendar banner");
            }

            @Override
            public void m() {
                super.m();
                AnalyticsHelper.logAdEvent(CalendarFragment.this.l(),"Open","Calendar banner");
            }
        });
        adView.b(adRequest);
    }

    private void bindViews(View view){
        calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        vehicleNameTextView = (TextView) view.findViewById(R.id.vehicleNameTextView);
        restrictionTextView = (TextView) view.findViewById(R.id.restrictionTextView);
        dateTextView = (TextView) view.findViewById(R.id.dateTextView);
        plateTextView = (TextView) view.findViewById(R.id.plateTextView);
    }


    private void setupCalendar() {
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        calendarView.setShowOtherDates(MaterialCalendarView.SHOW_NONE);

        // The range runs from 1 January of year Y to 31 December of Y+1, i.e. two full years.
        final int year = Calendar.getInstance().get(Calendar.YEAR);

        MaterialCalendarView.h_2 firstCalendar = calendarView.N().g();
        firstCalendar.l(b_2.b(year, Calendar.JANUARY,1));
        firstCalendar.k(b_2.b(year + 1, Calendar.DECEMBER,31));
        firstCalendar.j(2);
        firstCalendar.g();
        // Kept in a field so applyVehicleDay can change its day later.
        restrictionDecorator = new SelectedDayDecorator(l());
        calendarView.k(restrictionDecorator,
                new WeekendDecorator(l()),
                new HolidayDecorator(l()),
                new TodayDecorator(l())
        );
        calendarView.setOnDateChangedListener(this);

    }

    private void applyVehicleDay(int day) {
        // The day is set on the stored decorator before the calendar is refreshed and today is
        // selected.
        restrictionDecorator.setSelectedDay(day);
        calendarView.A();
        calendarView.setSelectedDate(Calendar.getInstance());
        final Date now = new Date();
        showDateInfo(now);
    }

    private void showDateInfo(Date now) {
        //get restriction label
        HolidaySchedule schedule = HolidayService.getSchedule();
        String restrictionText = schedule.getRangeLabel(now);
        // A null range label shows "not applicable".
        if (restrictionText == null) restrictionTextView.setText(R.string.not_applicable);
        else restrictionTextView.setText(restrictionText);
        //get date label
        dateTextView.setText(DateFormat.getDateFormat(l()).format(now));
    }

    @Override
    public void d(MaterialCalendarView widget, b_2 date, boolean selected) {
        // Tapping any date shows its range label and the date in the local date format.
        final Date aDate = date.f();
        showDateInfo(aDate);
    }
}

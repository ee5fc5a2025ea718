/*
 * Shows a dialog with a single-selection calendar that spans the current and next year, plus
 * labels for a vehicle and a banner ad. onCreateView binds the views, configures the calendar and
 * its four decorators, then, when a "vehicle_id" argument is present, loads that vehicle and
 * passes its plate to the stored restriction decorator and the labels. Tapping a day calls
 * onDateSelected, which fills the restriction and date labels through showDateInfo. The ad view is
 * created last and is paused, resumed and destroyed along with the fragment.
 */
package com.renlevia.android.picoplaca;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.renlevia.android.picoplaca.calendar.HolidayDecorator;
import com.renlevia.android.picoplaca.calendar.SelectedDayDecorator;
import com.renlevia.android.picoplaca.calendar.TodayDecorator;
import com.renlevia.android.picoplaca.calendar.WeekendDecorator;
import com.renlevia.android.picoplaca.util.AnalyticsHelper;
import com.renlevia.android.picoplaca.util.HolidaySchedule;
import com.renlevia.android.picoplaca.util.HolidayService;
import com.renlevia.android.picoplaca.util.VehicleRepository;
import com.renlevia.android.picoplaca.model.Vehicle;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Registers itself as the calendar's date listener in setupCalendar.
 */
public class CalendarFragment extends DialogFragment implements OnDateSelectedListener {

    /**
     * Null until setupCalendar creates it, so applyVehicleDay must only run after setupCalendar.
     */
    private SelectedDayDecorator restrictionDecorator;
    /**
     * Null until setupAdView runs at the end of onCreateView, which is why each lifecycle hook
     * checks for null first.
     */
    private AdView adView;

    /**
     * Assigned in bindViews from the inflated layout and used by setupCalendar and showDateInfo.
     */
    MaterialCalendarView calendarView;
    TextView vehicleNameTextView;
    TextView restrictionTextView;
    TextView dateTextView;
    TextView plateTextView;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before content is attached, so it is set here on
        // the newly built dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        AnalyticsHelper.trackScreen(getActivity(), "Calendar");
        // The order is required: setupCalendar reads calendarView from bindViews, and
        // applyVehicleDay uses the decorator that setupCalendar creates.
        bindViews(view);
        setupCalendar();
        Bundle args = getArguments();
        // Without a vehicle id the plate is never set, and the labels stay as the layout left them
        // until the user picks a day.
        if (args != null && args.containsKey("vehicle_id")) {
            String vehicleId = args.getString("vehicle_id");
            VehicleRepository repository = VehicleRepository.getInstance(getActivity());
            Vehicle thisVehicle = repository.getVehicle(vehicleId);
            int plate = thisVehicle.getPlate();
            applyVehicleDay(plate);
            vehicleNameTextView.setText(thisVehicle.getName());
            plateTextView.setText(String.valueOf(plate));
        }
        setupAdView(view);
        return view;
    }

    private void setupAdView(View view){
        adView = (AdView) view.findViewById(R.id.calendarAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                AnalyticsHelper.logAdEvent(CalendarFragment.this.getActivity(),"Failed To Load","Calendar banner");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AnalyticsHelper.logAdEvent(CalendarFragment.this.getActivity(),"Open","Calendar banner");
            }
        });
        adView.loadAd(adRequest);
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

        // The allowed range runs from 1 January of this year to 31 December of next year, so in
        // year Y the user can browse Y-01-01 through (Y+1)-12-31.
        final int year = Calendar.getInstance().get(Calendar.YEAR);

        MaterialCalendarView.StateBuilder state = calendarView.state().edit();
        state.setMinimumDate(CalendarDay.from(year, Calendar.JANUARY,1));
        state.setMaximumDate(CalendarDay.from(year + 1, Calendar.DECEMBER,31));
        state.setFirstDayOfWeek(Calendar.MONDAY);
        state.commit();
        // Kept in a field so applyVehicleDay can change its plate later.
        restrictionDecorator = new SelectedDayDecorator(getActivity());
        calendarView.addDecorators(restrictionDecorator,
                new WeekendDecorator(getActivity()),
                new HolidayDecorator(getActivity()),
                new TodayDecorator(getActivity())
        );
        // Selection changes come back through onDateSelected.
        calendarView.setOnDateChangedListener(this);

    }

    private void applyVehicleDay(int plate) {
        // The plate is set on the stored decorator before the calendar is refreshed and today is
        // selected.
        restrictionDecorator.setPlate(plate);
        // Makes the calendar run its decorators again so the new plate takes effect on the visible
        // days.
        calendarView.invalidateDecorators();
        calendarView.setSelectedDate(Calendar.getInstance());
        // Fills the labels for today directly instead of waiting for a selection callback.
        showDateInfo(new Date());
    }

    private void showDateInfo(Date date) {
        //get restriction label
        HolidaySchedule schedule = HolidayService.getSchedule();
        // The label comes from the shared holiday schedule, and a null label is shown as the
        // not-applicable string.
        String restrictionText = schedule.getRangeLabel(date);
        if (restrictionText == null) restrictionTextView.setText(R.string.not_applicable);
        else restrictionTextView.setText(restrictionText);
        //get date label
        dateTextView.setText(DateFormat.getDateFormat(getActivity()).format(date));
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // The selected flag is ignored, so the labels always follow the day the event reports.
        showDateInfo(date.getDate());
    }
}

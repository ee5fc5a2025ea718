/*
 * Checks the home-screen widget: the restriction text, vehicle name, background and text size for
 * today, the midnight alarm that refreshes it, the refresh itself and the tap that opens the app.
 * ShadowAppWidgetManager places widgets and renders their views. ShadowAlarmManager records the
 * alarms the widget arms instead of scheduling them. assertMidnightAlarm is the shared check:
 * exactly one alarm must broadcast SCHEDULED_UPDATE to PicoPlacaWidget just after the coming
 * midnight.
 */
package com.renlevia.android.picoplaca;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renlevia.android.picoplaca.util.HolidayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Must equal the action the widget puts in its alarm intent.
     */
    private static final String SCHEDULED_UPDATE = "com.renlevia.android.picoplaca.SCHEDULED_UPDATE";
    private Application app;
    private ShadowAppWidgetManager widgets;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // Called for its side effect only; the repository is not kept.
        Fixtures.repository();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void updateShowsTodaysLabelAndRestrictedVehicle() throws Exception {
        String label = HolidayService.getSchedule().getRangeLabel(new Date());
        View plain = widgets.getViewFor(place());
        // Placed before any vehicle is stored, so no name shows and the widget keeps its normal
        // look.
        assertWidget(plain, label, false, "");

        int today = Fixtures.plateRestrictedToday();
        // Two more than today's plate is always in another pair, so only Taxi can match today.
        Fixtures.storeVehicle("Free", (today + 2) % 10, "7:0", true);
        Fixtures.storeVehicle("Taxi", today, "7:0", true);
        // On a free day no plate is restricted, so the widget stays plain.
        assertWidget(widgets.getViewFor(place()), label, label != null, label != null ? "Taxi" : "");
    }

    @Test
    public void midnightAlarmFollowsEnableAndDisable() {
        // Placing the first widget arms the midnight alarm.
        int id = place();
        assertMidnightAlarm();
        AppWidgetProvider provider = widgets.getAppWidgetProviderFor(id);
        // Delivers the broadcast sent when the last widget is removed; it must cancel the alarm.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertMidnightAlarm();
    }

    @Test
    public void scheduledUpdateRefreshesEveryWidget() throws Exception {
        // Two widgets, so the test proves one refresh reaches both.
        int[] ids = widgets.createWidgets(PicoPlacaWidget.class, R.layout.pico_placa_widget, 2);
        for (int id : ids) {
            // Overwrites the shown text so that a refresh becomes visible.
            plate(widgets.getViewFor(id)).setText("stale");
        }
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Fires the alarm's PendingIntent directly, as the alarm manager would. The idle below
        // delivers the broadcast.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) {
            assertEquals(HolidayService.getTodayRestriction(),
                    plate(widgets.getViewFor(id)).getText().toString());
        }
        // The refresh arms the next midnight.
        assertMidnightAlarm();
    }

    @Test
    public void tapOpensSplash() {
        // Clicking the root fires the PendingIntent set on it. The resulting start is recorded on
        // the application.
        widgets.getViewFor(place()).findViewById(R.id.widgetLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
    }

    private int place() {
        return widgets.createWidget(PicoPlacaWidget.class, R.layout.pico_placa_widget);
    }

    private static TextView plate(View widget) {
        return widget.findViewById(R.id.plateTextView);
    }

    /**
     * A null label means a free day: the not_applicable text, the normal background and
     * widget_na_plate_size. With a label, alert chooses the alert look. For example, label "2 - 3"
     * with Taxi restricted expects widget_alert_background and widget_alert_font_size.
     */
    private void assertWidget(View widget, String label, boolean alert, String name) {
        assertEquals(label == null ? app.getString(R.string.not_applicable) : label,
                plate(widget).getText().toString());
        assertEquals(name, ((TextView) widget.findViewById(R.id.vehicleNameTextView)).getText().toString());
        int background = alert ? R.color.widget_alert_background : R.color.widget_background;
        // The background must be a ColorDrawable; any other drawable fails the cast.
        assertEquals(app.getColor(background), ((ColorDrawable) widget.getBackground()).getColor());
        int size = label == null ? R.dimen.widget_na_plate_size
                : alert ? R.dimen.widget_alert_font_size : R.dimen.widget_font_size;
        // Compared in pixels, with a 0.01 tolerance for float rounding.
        assertEquals(app.getResources().getDimension(size), plate(widget).getTextSize(), 0.01f);
    }

    /** One alarm, at 00:00:05 tomorrow, that broadcasts SCHEDULED_UPDATE to the widget. */
    private void assertMidnightAlarm() {
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 5);
        // The expected moment is 00:00:05.000 tomorrow, in the default zone.
        midnight.set(Calendar.MILLISECOND, 0);
        // The trigger may be up to 999 ms late but never early. A trigger at 00:00:05.400 gives
        // late = 400 and passes.
        long late = alarm.getTriggerAtMs() - midnight.getTimeInMillis();
        assertTrue("trigger " + new Date(alarm.getTriggerAtMs()), late >= 0 && late < 1000);
        // RTC_WAKEUP fires at wall-clock time even while the device sleeps.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        assertEquals(SCHEDULED_UPDATE, intent.getAction());
        assertEquals(PicoPlacaWidget.class.getName(), intent.getComponent().getClassName());
    }
}

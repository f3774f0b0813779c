/*
 * Places the Choghadiya home-screen widget through Robolectric's app-widget shadow, checks what it
 * draws against the native core's flagged period, then drives it with the broadcasts that redraw
 * it: the repeating alarm, the app's own action, a time change, enable, disable and boot. Both
 * tests set the default zone to IST, and restoreZone puts back the zone read when the test object
 * was made. placeWidget returns the view the shadow inflated for the new widget; the same view is
 * read again after each broadcast, so each redraw shows up in it, and saveCity changes the saved
 * location between redraws.
 */
package com.torbetra.core.widgets;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrovio.choghadiya.AppTestSupport;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.jni.AstroConstants;
import com.jalrovio.drikastrolib.jni.DaNativeInterface;
import com.jalrovio.drikastrolib.settings.Settings;
import com.torbetra.core.main.DpMainActivity;
import com.torbetra.core.views.choghadiya.ChoghadiyaHelper;
import com.torbetra.core.widget.WidgetBroadcaster;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget as the launcher and the system drive it. */
@RunWith(RobolectricTestRunner.class)
public class DpChoghadiyaWidgetTest {

    private static final TimeZone IST = TimeZone.getTimeZone("Asia/Kolkata");
    /**
     * Read when the test object is built, before a test changes the default zone.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    /**
     * A placed widget shows the city, the date of the present Choghadiya day and the one period
     * that the core flags as holding the present instant, its window and time left; a click opens
     * the app.
     */
    @Test
    public void showsCurrentPeriodAndOpensApp() throws Exception {
        Application app = AppTestSupport.savedCity();
        TimeZone.setDefault(IST);
        // before and after bracket the moment the widget read the clock, for the time checks
        // below.
        long before = System.currentTimeMillis();
        View view = placeWidget(app);
        long after = System.currentTimeMillis();
        // The core's answer: the flagged period of yesterday (before sunrise) or of today.
        GregorianCalendar date = new GregorianCalendar(IST);
        date.add(Calendar.DATE, -1);
        GregorianCalendar day = null;
        String[] current = null;
        int flagged = 0;
        // Asks the core for yesterday and today; an entry ending in ",1" is flagged, and splitting
        // it on '-' and ',' gives start, end, the number getMuhurtaLabel reads, and the flag.
        for (int i = 0; i < 2; i++, date.add(Calendar.DATE, 1)) {
            for (String period : new DaNativeInterface(app).getMuhurtaForDateType(date,
                    AstroConstants.MuhurtaType.CHOGHADIYA)) {
                if (period.endsWith(",1")) {
                    // Counts flagged entries over both days; exactly one is expected.
                    flagged++;
                    current = period.split("[-,]");
                    day = (GregorianCalendar) date.clone();
                }
            }
        }
        ChoghadiyaHelper helper = new ChoghadiyaHelper(app);
        SimpleDateFormat format = new SimpleDateFormat("EEEE, MMM d", Locale.US);
        assertEquals("Choghadiya - Ujjain, India", text(view, R.id.textview_current_location));
        assertEquals(format.format(day.getTime()), text(view, R.id.textview_current_date));
        assertEquals(helper.getMuhurtaLabel(Integer.parseInt(current[2])),
                text(view, R.id.textview_muhurta_name));
        assertEquals(helper.formatTime(current[0], day) + " to " + helper.formatTime(current[1], day),
                text(view, R.id.textview_current_muhurta_time));
        format.applyPattern("dd/MM/yyyy HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long end = format.parse(current[1]).getTime();
        assertEquals(1, flagged);
        // The flagged window must hold the moment of drawing: it starts no later than after and
        // ends later than one second before before, the slack for end times kept to the second.
        assertTrue(format.parse(current[0]).getTime() <= after && before < end + 1000);
        String left = text(view, R.id.text_widget_remaining_time);
        // A minute may roll over between before and after, so either wording is accepted.
        assertTrue(left, left.equals(timeLeft(end - before)) || left.equals(timeLeft(end - after)));

        view.findViewById(R.id.layout_choghadiya_widget).performClick();
        assertEquals(DpMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Enabling sets one repeating alarm a minute that redraws the widget; the app's broadcasts
     * and a time change redraw it too; disabling cancels the alarm; a boot sets it again, but only
     * while a widget is placed.
     */
    @Test
    public void redrawsEachMinuteOnBroadcastsAndTimeChange() throws Exception {
        Application app = AppTestSupport.savedCity();
        TimeZone.setDefault(IST);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        send(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // A boot with no widget placed sets no alarm.
        assertEquals(0, alarms.getScheduledAlarms().size());
        View view = placeWidget(app);
        send(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, DpChoghadiyaWidget.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // Repeats every 60000 ms, one minute.
        assertEquals(60000L, alarm.interval);

        saveCity(app, "New Delhi");
        // Firing the alarm redraws the widget with the city saved just before.
        alarms.fireAlarm(alarm);
        AppTestSupport.idle();
        assertEquals("Choghadiya - New Delhi, India", text(view, R.id.textview_current_location));

        saveCity(app, "Ujjain");
        Settings.setClockFormat("12");
        // The app's GEO action redraws too, picking up the 12-hour clock set just before.
        WidgetBroadcaster.sendAction("com.torbetra.core.action.GEO", app);
        AppTestSupport.idle();
        assertEquals("Choghadiya - Ujjain, India", text(view, R.id.textview_current_location));
        String window = text(view, R.id.textview_current_muhurta_time);
        // A window such as "06:12 AM - 07:48 PM".
        assertTrue(window, window.matches("\\d\\d:\\d\\d [AP]M +- +\\d\\d:\\d\\d [AP]M"));

        saveCity(app, "New Delhi");
        send(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals("Choghadiya - New Delhi, India", text(view, R.id.textview_current_location));

        send(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, DpChoghadiyaWidget.class));
        assertEquals(0, alarms.getScheduledAlarms().size());
        send(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // A boot after disabling sets the alarm again, since the widget placed earlier is still
        // there.
        assertEquals(60000L, alarms.getScheduledAlarms().get(0).interval);
    }

    private static View placeWidget(Context context) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        return widgets.getViewFor(
                widgets.createWidget(DpChoghadiyaWidget.class, R.layout.app_widget_choghadiya));
    }

    /** The time left as the widget words it: whole minutes, at least one. */
    private static String timeLeft(long millis) {
        long hours = millis / 3600000;
        // Minutes are rounded down and, under an hour, raised to at least one: 30 s gives "00 hour
        // 01 minute", while 2 h 0 min 40 s gives "02 hours 00 minute".
        long minutes = Math.max(millis / 60000 % 60, hours == 0 ? 1 : 0);
        return String.format(Locale.US, "%02d %s %02d %s", hours, hours > 1 ? "hours" : "hour",
                minutes, minutes > 1 ? "minutes" : "minute");
    }

    private static void send(Context context, Intent intent) {
        // idle lets the broadcast's receivers run before the caller checks the widget.
        context.sendBroadcast(intent);
        AppTestSupport.idle();
    }

    private static void saveCity(Context context, String city) {
        // Only the name, field 1, differs between cities; every other field is the same for both
        // names, so the tests tell them apart only by the location line.
        Settings.saveLocation(context, new ArrayList<>(Arrays.asList("0", city, "", "India",
                "28.6139", "77.2090", "216", "Asia/Kolkata", "5.5")));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

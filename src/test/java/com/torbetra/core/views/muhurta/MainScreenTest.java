/*
 * Drives the app's main Choghadiya screen under Robolectric for a saved city and checks it against
 * the native core's schedule and against a table of the traditional period order. Each test calls
 * AppTestSupport.savedCity and then start, which launches DpMainActivity through its
 * ActivityController and finds the MuhurtaPagerFragment in the content frame; close tears the
 * activity down after each test. The page, panel, row and text helpers read the pager's current
 * page, the fragment's private MuhurtaPanel and freshly built adapter rows. period gives the
 * expected name of each of the sixteen periods from the weekday alone, and assertShown ties the
 * date label, weekday tab, pager page and rows to one date.
 */
package com.torbetra.core.views.muhurta;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovio.choghadiya.AppTestSupport;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.calendar.DatePickerFragment;
import com.jalrovio.drikastrolib.jni.DaNativeInterface;
import com.jalrovio.drikastrolib.settings.Settings;
import com.torbetra.core.main.DpMainActivity;
import com.torbetra.core.views.adapters.muhurta.MuhurtaItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen of a saved city (Ujjain). The app takes the present from the wall clock (java.util
 * and the native core), so the tests compare with it, and move a period's end instead of the clock.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * All expected dates, weekdays and labels are computed in this zone, so they do not depend on
     * the JVM's default zone near midnight.
     */
    private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Kolkata");
    /**
     * Format of each time inside a MuhurtaItem's "start-end" window; utc() parses it as UTC and
     * the result is compared with System.currentTimeMillis, so the core's windows are read as UTC
     * instants.
     */
    private static final String TIME = "dd/MM/yyyy HH:mm:ss";
    /**
     * The cyclic order of day periods; period() starts at the weekday's first name here and steps
     * forward, wrapping after seven.
     */
    private static final List<String> DAY =
            Arrays.asList("Udveg", "Char", "Labh", "Amrita", "Kala", "Shubh", "Rog");
    /**
     * The cyclic order of night periods, used the same way for periods 8 to 15.
     */
    private static final List<String> NIGHT =
            Arrays.asList("Shubh", "Amrita", "Char", "Rog", "Kala", "Labh", "Udveg");
    /** First day and night period of each weekday, Sunday first. */
    private static final String[] DAY_FIRST = {"Udveg", "Amrita", "Rog", "Labh", "Shubh", "Char", "Kala"};
    /**
     * Indexed like DAY_FIRST by DAY_OF_WEEK - 1; Calendar numbers Sunday as 1, so Sunday is index
     * 0.
     */
    private static final String[] NIGHT_FIRST = {"Shubh", "Char", "Kala", "Udveg", "Amrita", "Rog", "Labh"};
    /** The day part (0-7) under Rahu Kala, Sunday first. */
    private static final int[] RAHU_KALA = {7, 1, 6, 4, 5, 3, 2};

    /**
     * Set by start and read by close; it stays null when a test fails before start, which is why
     * close checks it.
     */
    private ActivityController<DpMainActivity> controller;
    /**
     * The fragment under test; most helpers look up views through its root view.
     */
    private MuhurtaPagerFragment pager;

    @After
    public void close() {
        // Runs the activity through the rest of its lifecycle, in order, so nothing from one
        // test's activity keeps running into the next.
        if (controller != null)
            controller.pause().stop().destroy();
    }

    @Test
    public void mainScreenShowsTheWeekAndTheDayOfPeriods() throws Exception {
        AppTestSupport.savedCity();
        start();
        TabLayout tabs = (TabLayout) pager.getView().findViewById(R.id.tab_layout_weekdays);
        assertEquals(7, tabs.getTabCount());
        Calendar today = Calendar.getInstance(ZONE);
        assertShown(today);

        MuhurtaListFragment page = page();
        ListView list = page.getListView();
        // One header, 17 rows (8 day periods, the sunset row at position 8, 8 night periods) and
        // one footer: 19 items.
        assertEquals(1 + 17 + 1, list.getAdapter().getCount());
        String previousEnd = null;
        for (int position = 0; position < 17; position++) {
            // Position 8 is the sunset row, not a period; positions 9 to 16 hold periods 8 to 15,
            // hence position - 1.
            if (position == 8)
                continue;
            View row = row(page, position);
            assertEquals(period(today, position < 8 ? position : position - 1),
                    text(row, R.id.textview_muhurta_label));
            // Rows show "start to end" while the item keeps "start-end"; both must carry the same
            // two times.
            String[] window = text(row, R.id.textview_muhurta_time_window).split(" to ");
            assertEquals(window[0] + "-" + window[1], ((MuhurtaItem) page.adapter.getItem(position)).timeWindow);
            // The first period starts at the sunrise in the header and each later one starts where
            // the one before ended, so the 16 windows run on without gaps.
            assertTrue(previousEnd == null ? text(page.headerView, R.id.text_sunrise_title)
                    .endsWith(window[0]) : previousEnd.equals(window[0]));
            // Period 7, the last of the day, ends at the sunset shown on the divider row.
            if (position == 7)
                assertTrue(text(row(page, 8), R.id.text_sunset_title).endsWith(window[1]));
            previousEnd = window[1];
        }
        // Position 18 is the footer, which names the clock format and the city.
        String footer = text(list.getAdapter().getView(18, null, list), R.id.text_footer_dst_note);
        assertTrue(footer, footer.contains("24 hour") && footer.contains("Ujjain, India"));

        // The hourglass is on the one row of the panel's period (before sunrise, the day before).
        int current = hourglassRow(page);
        // No row of today's page holds the hourglass before today's sunrise; the previous arrow
        // then shows yesterday's page, where it must be.
        if (current < 0) {
            click(R.id.layout_navi_previous);
            current = hourglassRow(page = page());
        }
        View row = row(page, current);
        // The panel's title and time window must match the hourglass row exactly.
        assertEquals(text(R.id.textview_current_muhurta_title), text(row, R.id.textview_muhurta_label));
        assertEquals(text(R.id.textview_current_muhurta_time), text(row, R.id.textview_muhurta_time_window));
    }

    @Test
    public void twelveHourClockShowsAmAndPm() throws Exception {
        AppTestSupport.savedCity();
        Settings.setClockFormat("12");
        start();
        MuhurtaListFragment page = page();
        // An hour 01 to 12, minutes, then AM or PM, e.g. "06:12 AM".
        String time = "(0[1-9]|1[0-2]):[0-5]\\d (AM|PM)";
        for (int position = 0; position < 17; position++) {
            if (position != 8)
                assertTrue(text(row(page, position), R.id.textview_muhurta_time_window)
                        .matches(time + " - " + time));
        }
        // Sunrise (also in the header) in the morning, sunset (also on its row) in the evening.
        String rise = text(row(page, 0), R.id.textview_muhurta_time_window);
        String set = text(row(page, 7), R.id.textview_muhurta_time_window);
        // The first period starts before noon with a single-digit hour, e.g. "06:05 AM - 07:40
        // AM".
        assertTrue(rise.matches("0.:.. AM.*") && set.endsWith("PM"));
        // substring(0, 5) is the start's hh:mm; since the header ends with it, the header shows
        // the time without the AM/PM suffix.
        assertTrue(text(page.headerView, R.id.text_sunrise_title).endsWith(rise.substring(0, 5)));
        // In "04:40 PM - 06:10 PM" the end's hh:mm, "06:10", sits at 11 to 16.
        assertTrue(text(row(page, 8), R.id.text_sunset_title).endsWith(set.substring(11, 16)));
        // The panel may put more than one space around its dash, unlike the rows.
        assertTrue(text(R.id.textview_current_muhurta_time).matches(time + " +- +" + time));
    }

    @Test
    public void panelCountsDownAndMovesOnToTheNextPeriodAndDay() throws Exception {
        AppTestSupport.savedCity();
        start();
        MuhurtaPanel panel = panel();
        // The schedule's fields are set by hand below, to put the panel at a chosen day and period
        // without moving the clock.
        MuhurtaSchedule schedule = panel.muhurtaSchedule;
        GregorianCalendar day = (GregorianCalendar) schedule.currentDate.clone();
        // currentIndex counts periods 0 to 15, the same numbering period() takes.
        assertEquals(period(day, schedule.currentIndex), text(R.id.textview_current_muhurta_title));

        // The day before, at its second last period: both have ended, so each tick moves on.
        GregorianCalendar before = (GregorianCalendar) day.clone();
        before.add(Calendar.DATE, -1);
        schedule.currentDate = before;
        // Refills the schedule with the core's periods of the day before; each entry is split on
        // commas, field 1 becoming the item's number and field 0 its window.
        schedule.muhurtas.clear();
        for (String entry : new DaNativeInterface(pager.getContext())
                .getMuhurtaForDateType(before, pager.getNavigationStyle())) {
            String[] fields = entry.split(",");
            schedule.muhurtas.add(new MuhurtaItem(Integer.parseInt(fields[1]), fields[0]));
        }
        // Period 14 is the second last; it and period 15 of yesterday have ended, so each tick
        // below moves on by one.
        schedule.currentIndex = 14;
        // Cleared so that the broadcasts read below come only from this tick.
        shadowOf(pager.getActivity().getApplication()).clearBroadcastIntents();
        // Calls the countdown task directly as one tick, without waiting for the timer.
        panel.countdownTask.run();
        assertEquals(period(before, 15), text(R.id.textview_current_muhurta_title));
        assertTrue(label(before).startsWith(text(R.id.textview_current_muhurta_date)));
        List<Intent> sent = shadowOf(pager.getActivity().getApplication()).getBroadcastIntents();
        // Moving to a new period broadcasts the update action; the last intent sent is checked.
        assertEquals("com.torbetra.core.action.UPDATE", sent.get(sent.size() - 1).getAction());

        // From yesterday's last period the tick leaves that day and lands on today's present
        // period; the timer is then cancelled so only the direct calls below change the panel.
        panel.countdownTask.run();
        panel.timer.cancel();
        assertEquals(period(day, schedule.currentIndex), text(R.id.textview_current_muhurta_title));
        assertTrue(label(day).startsWith(text(R.id.textview_current_muhurta_date)));

        // The countdown is the time to the period's end; when the end draws nearer, so does it.
        panel.countdownTask.run();
        MuhurtaItem item = schedule.getCurrentMuhurta();
        long left = remaining();
        long end = utc(TIME).parse(item.timeWindow.split("-")[1]).getTime();
        // remaining() gives the shown time left in seconds; it must equal end minus now within 2
        // s, the slack for time passing between tick and check.
        assertEquals((end - System.currentTimeMillis()) / 1000.0, left, 2);
        // Moves the end earlier by half the time left: with 601 s left, left / 2 is 300, so after
        // the next tick 301 s must remain, within 2 s.
        item.timeWindow = item.timeWindow.split("-")[0] + "-" + utc(TIME).format(new Date(end - left / 2 * 1000));
        panel.countdownTask.run();
        assertEquals(left - left / 2, remaining(), 2);

        // Past the last period of three days ago the next day has no present period, so the panel
        // waits; a refresh then counts down today again.
        schedule.currentDate.add(Calendar.DATE, -3);
        schedule.currentIndex = 15;
        item = schedule.getCurrentMuhurta();
        // An end at the epoch makes this period over whatever the clock says, so the tick must
        // move on to the next day, two days back, which holds no present period.
        item.timeWindow = item.timeWindow.split("-")[0] + "-" + utc(TIME).format(new Date(0));
        panel.countdownTask.run();
        assertEquals(-1, schedule.currentIndex);
        // refresh looks up today's present period again from the clock.
        panel.refresh();
        assertEquals(period(day, schedule.currentIndex), text(R.id.textview_current_muhurta_title));
    }

    @Test
    public void arrowsTabsAndLongPressMoveTheShownDate() throws Exception {
        AppTestSupport.savedCity();
        start();
        Calendar today = Calendar.getInstance(ZONE);
        Calendar shown = (Calendar) today.clone();

        ((TabLayout) pager.getView().findViewById(R.id.tab_layout_weekdays)).getTabAt(6).select();
        // Lets the tab selection reach the pager and the date label before they are checked.
        AppTestSupport.idle();
        // Tab 6 is Saturday (DAY_OF_WEEK 7), so the shown date moves 7 minus today's weekday, e.g.
        // from a Wednesday (4) three days forward.
        shown.add(Calendar.DATE, 7 - today.get(Calendar.DAY_OF_WEEK));
        assertShown(shown);
        // The arrows step one day, so next from Saturday shows the following Sunday, on tab 0.
        click(R.id.layout_navi_next);
        shown.add(Calendar.DATE, 1);
        assertShown(shown);
        click(R.id.layout_navi_previous);
        click(R.id.layout_navi_previous);
        shown.add(Calendar.DATE, -2);
        assertShown(shown);

        // The arrows are tinted by the theme when pressed; the icon itself keeps no tint.
        Drawable icon = ((ImageView) pager.getView().findViewById(R.id.imageview_navi_previous)).getDrawable();
        // In the pressed state the arrow's drawable shows an item with an SRC_IN filter of the
        // theme colour, while the plain mipmap loaded next carries no filter.
        icon.setState(new int[] {android.R.attr.state_pressed});
        assertEquals(new PorterDuffColorFilter(0xFF6D0F0F, PorterDuff.Mode.SRC_IN), icon.getCurrent().getColorFilter());
        assertNull(ContextCompat.getDrawable(pager.getContext(), R.mipmap.navi_left_arrow).getColorFilter());

        // A long press on the date label returns to today and tells so in a toast.
        pager.getView().findViewById(R.id.textview_navi_date).performLongClick();
        AppTestSupport.idle();
        assertShown(today);
        assertEquals("Showing today", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dateMenuChoosesADateAndGoesToToday() throws Exception {
        AppTestSupport.savedCity();
        start();
        Calendar today = Calendar.getInstance(ZONE);
        Calendar date = (Calendar) today.clone();
        // Forty days ahead always crosses at least one month boundary.
        date.add(Calendar.DATE, 40);
        choose(date);
        assertShown(date);

        // Within a week that spans two years, forth and back; the day beside keeps its date.
        for (int day : new int[] {31, 32, 31, 0}) {
            // Calendar is lenient, so day 32 of December 2024 becomes 1 January 2025: the loop
            // chooses 31 December, 1 January, 31 December again, then presses next to land on 1
            // January.
            date.set(2024, Calendar.DECEMBER, day == 0 ? 32 : day);
            if (day == 0)
                click(R.id.layout_navi_next);
            else
                choose(date);
            assertShown(date);
        }

        Toolbar toolbar = (Toolbar) pager.getActivity().findViewById(R.id.toolbar);
        // Goes to today through the toolbar's menu action rather than a view click.
        toolbar.getMenu().performIdentifierAction(R.id.action_goto_today, 0);
        AppTestSupport.idle();
        assertShown(today);
    }

    @Test
    public void alertIconsOpenTheirNotes() throws Exception {
        AppTestSupport.savedCity();
        start();
        MuhurtaListFragment page = page();
        // RAHU_KALA gives, for the page's weekday, the row position of the day period that
        // overlaps Rahu Kala.
        int rahu = RAHU_KALA[page.getCalendar().get(Calendar.DAY_OF_WEEK) - 1];
        int plain = -1;
        for (int position = 0; position < 17; position++) {
            if (position == 8)
                continue;
            View row = row(page, position);
            // A row's time box takes clicks exactly when the row shows an alert icon.
            assertEquals(hasAlert(row), row.findViewById(R.id.layout_listitem_muhurta_time).hasOnClickListeners());
            // plain ends as the last position with no alert, or -1 if every row has one.
            plain = hasAlert(row) ? plain : position;
        }
        row(page, rahu).findViewById(R.id.layout_listitem_muhurta_time).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(text(note.getWindow().getDecorView(), R.id.text_alert_icon_details)
                .matches("This Choghadiya period overlaps Rahu Kala.*\\."));
        note.findViewById(R.id.dialog_rahu_kala_ok_button).performClick();
        // The OK button must close the note.
        assertFalse(note.isShowing());

        // The panel's alert, on the period under Rahu Kala made current, and none on a plain one.
        MuhurtaPanel panel = panel();
        // Cancelled so no tick replaces the period set by hand below.
        panel.timer.cancel();
        panel.muhurtaSchedule.currentDate = (GregorianCalendar) page.getCalendar().clone();
        panel.muhurtaSchedule.currentIndex = rahu;
        panel.updateCurrentMuhurta();
        View timeBox = pager.getView().findViewById(R.id.layout_current_muhurta_countdown_time);
        timeBox.performClick();
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.text_alert_icon_details).contains("Rahu Kala"));
        // plain is a row position; past the sunset row it is one more than the period index, hence
        // minus one.
        panel.muhurtaSchedule.currentIndex = plain > 8 ? plain - 1 : plain;
        panel.updateCurrentMuhurta();
        // With no alert on the current period, the panel's time box takes no click.
        assertFalse(timeBox.hasOnClickListeners());
    }

    private void start() {
        controller = AppTestSupport.startMain();
        // The pager fragment is the one placed in the activity's content frame.
        pager = (MuhurtaPagerFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
    }

    private MuhurtaListFragment page() {
        ViewPager view = pager.pager;
        // Gets the page fragment of the pager's current item through its adapter.
        return (MuhurtaListFragment) view.getAdapter().instantiateItem(view, view.getCurrentItem());
    }

    private MuhurtaPanel panel() throws Exception {
        // muhurtaPanel is private in MuhurtaPagerFragment, so it is read by reflection.
        Field field = MuhurtaPagerFragment.class.getDeclaredField("muhurtaPanel");
        field.setAccessible(true);
        return (MuhurtaPanel) field.get(pager);
    }

    private static View row(MuhurtaListFragment page, int position) {
        // Builds a new row view with no view to reuse, so it shows the adapter's present state.
        return page.adapter.getView(position, null, page.getListView());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(pager.getView(), id);
    }

    private void click(int id) {
        pager.getView().findViewById(id).performClick();
        AppTestSupport.idle();
    }

    /**
     * Formats like the date label, e.g. "Wed, January 1, 2025", in ZONE.
     */
    private static String label(Calendar date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMMM d, yyyy", Locale.US);
        format.setTimeZone(ZONE);
        return format.format(date.getTime());
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // UTC keeps parsed times free of offsets, so "HH:mm:ss" parses to a plain duration.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private long remaining() throws Exception {
        // "01:02:03" parses to 3723000 ms from the epoch, returned as 3723 seconds.
        return utc("HH:mm:ss").parse(text(R.id.textview_current_muhurat_remaining_time)).getTime() / 1000;
    }

    /** Period i (0-15) of the date by the traditional order. */
    public static String period(Calendar date, int i) {
        // Below 8 is a day period; i % 8 is the step from the weekday's first name, wrapped by 7.
        // For a Sunday with i = 9: NIGHT, first Shubh at index 0, step 1, so Amrita.
        List<String> cycle = i < 8 ? DAY : NIGHT;
        String first = (i < 8 ? DAY_FIRST : NIGHT_FIRST)[date.get(Calendar.DAY_OF_WEEK) - 1];
        return cycle.get((cycle.indexOf(first) + i % 8) % 7);
    }

    private static boolean hasAlert(View row) {
        // A row without an alert has a ColorDrawable in the icon slot.
        return !(((ImageView) row.findViewById(R.id.imageview_slot_alert_icon)).getDrawable() instanceof ColorDrawable);
    }

    private static int hourglassRow(MuhurtaListFragment page) {
        // Holds -1 until one visible hourglass is found and -2 once a second one is; the check
        // then fails, so the result is the single position or -1.
        int found = -1;
        for (int position = 0; position < 17; position++) {
            View glass = row(page, position).findViewById(R.id.imageview_hourglass_listview);
            if (glass != null && glass.getVisibility() == View.VISIBLE)
                found = found == -1 ? position : -2;
        }
        assertTrue(found > -2);
        return found;
    }

    /** The date label, the tab and the page show the date: its rows and its Rahu Kala alert. */
    private void assertShown(Calendar date) {
        // The navigation label must show the date in the same wording as label().
        assertEquals(label(date), text(R.id.textview_navi_date));
        int weekday = date.get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(weekday, ((TabLayout) pager.getView().findViewById(R.id.tab_layout_weekdays))
                .getSelectedTabPosition());
        assertEquals(weekday, pager.pager.getCurrentItem());
        MuhurtaListFragment page = page();
        assertEquals(label(date), label(page.getCalendar()));
        assertEquals(period(date, 0), text(row(page, 0), R.id.textview_muhurta_label));
        assertEquals(period(date, 15), text(row(page, 16), R.id.textview_muhurta_label));
        // The weekday's Rahu Kala row must carry the alert.
        assertTrue(hasAlert(row(page, RAHU_KALA[weekday])));
    }

    private void choose(Calendar date) {
        // Opens the date picker from the action bar; the date is then set and confirmed.
        pager.getActivity().findViewById(R.id.action_choose_date).performClick();
        AppTestSupport.idle();
        DatePickerDialog dialog = (DatePickerDialog) ((DatePickerFragment) pager.getActivity()
                .getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // The picker opens on today's day of the month even after another date has been chosen.
        assertEquals(Calendar.getInstance(ZONE).get(Calendar.DATE), dialog.getDatePicker().getDayOfMonth());
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }
}

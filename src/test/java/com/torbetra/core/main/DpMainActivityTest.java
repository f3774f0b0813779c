/*
 * Tests the main screen, DpMainActivity: the drawer and its header, the options menu, the back
 * key, the midnight timer and time broadcasts, and what survives a configuration change or
 * recreation. The helpers chain together. select taps a drawer item and returns the started
 * intent, checked by started when a screen class is given. loaded then builds that activity and
 * returns the URL its web view last loaded. page and text read the current content fragment and a
 * text view. Every test stores a city before startMain.
 */
package com.torbetra.core.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalrovio.choghadiya.AppTestSupport;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.settings.DaSettingsActivity;
import com.jalrovio.drikastrolib.settings.Settings;
import com.torbetra.core.views.about.AboutAppFragment;
import com.torbetra.core.views.activity.tutorial.DpTutorialActivity;
import com.torbetra.core.views.muhurta.MuhurtaListFragment;
import com.torbetra.core.views.muhurta.MuhurtaPagerFragment;
import com.torbetra.core.web.DpWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimerTask;

import static com.jalrovio.choghadiya.AppTestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's drawer, options menu, back key, timers and recreation. */
@RunWith(RobolectricTestRunner.class)
public class DpMainActivityTest {

    /**
     * Suffix expected at the end of links to the site.
     */
    private static final String UTM = "&utm_source=dp_android&utm_medium=dp_app&utm_campaign=dp_app_torbetra";
    /**
     * Store link expected in the share text and the rate intent.
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=com.jalrovio.choghadiya";

    @Test
    public void drawerItemsOpenTheirPagesAndBackLeavesAbout() throws Exception {
        AppTestSupport.savedCity();
        DpMainActivity main = AppTestSupport.startMain().get();

        // A tap on the header opens the site in DpWebViewActivity, with the saved place's site
        // code and the suffix.
        main.navHeader.findViewById(R.id.textview_navigation_header).performClick();
        assertEquals("https://www.calendar-site.example/?l=8633" + UTM,
                loaded(started(main, DpWebViewActivity.class)));
        assertEquals("https://m.facebook.com/examplepage/?fref=ts",
                loaded(select(main, R.id.nav_like_fb, DpWebViewActivity.class)));
        assertEquals("file:///android_asset/choghadiya_info.html",
                loaded(select(main, R.id.nav_choghadiya_info, DpTutorialActivity.class)));
        // Opening the asset shows that the page the tutorial loads is present in the assets.
        main.getAssets().open("choghadiya_info.html").close();

        // Sharing gives a chooser that wraps a send intent carrying the text with the store link.
        Intent chooser = select(main, R.id.nav_share_app, null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Choghadiya timings for your city: " + STORE, share.getStringExtra(Intent.EXTRA_TEXT));
        Intent rate = select(main, R.id.nav_rate_app, null);
        assertEquals(Intent.ACTION_VIEW + " " + STORE, rate.getAction() + " " + rate.getDataString());
        Intent more = select(main, R.id.nav_more_apps, null);
        assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/developer?id=Example+Developer",
                more.getAction() + " " + more.getDataString());
        select(main, R.id.nav_about_app, null);
        assertTrue(page(main) instanceof AboutAppFragment);
        assertEquals("1.0.4", text(main, R.id.textview_version_value));
        // Back from About returns to the pager and shows no exit toast.
        main.onBackPressed();
        idle();
        assertTrue(page(main) instanceof MuhurtaPagerFragment);
        assertFalse(main.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    /** A place with no site code goes into the attribution link whole: names encoded, ASCII digits. */
    @Test
    public void attributionLinkCarriesAPlaceAddedByHand() throws Exception {
        // The place is given as id, city, state, country, latitude, longitude, elevation, zone and
        // offset; with id "0" every field goes into the link.
        Settings.saveLocation(AppTestSupport.savedCity(), new ArrayList<>(Arrays.asList("0", "Pago Pago",
                "Tutuila & Manu'a", "American Samoa", "-14.28", "-170.7", "9", "Pacific/Pago_Pago", "-11.0")));
        // Marathi is set so the link must still carry ASCII digits.
        Settings.setLanguage("mr");
        DpMainActivity main = AppTestSupport.startMain().get();
        main.navHeader.findViewById(R.id.textview_navigation_header).performClick();
        // Spaces become %20, & becomes %26 and / becomes %2F, and coordinates get four decimals,
        // so "-14.28" becomes "-14.2800".
        assertEquals("https://www.calendar-site.example/?l=0&usr_city=Pago%20Pago&usr_state=Tutuila%20%26%20Manu'a"
                + "&usr_country=American%20Samoa&usr_latitude=-14.2800&usr_longitude=-170.7000"
                + "&usr_timezone=Pacific%2FPago_Pago&rawOffset=-11.0" + UTM,
                loaded(started(main, DpWebViewActivity.class)));
    }

    @Test
    public void longPressOnDrawerHeaderPicksTheLanguage() throws Exception {
        AppTestSupport.savedCity();
        ActivityController<DpMainActivity> controller = AppTestSupport.startMain();
        assertTrue(controller.get().navHeader.performLongClick());
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The language popup offers ten entries.
        assertEquals(10, menu.getMenu().size());
        menu.getMenu().performIdentifierAction(R.id.action_language_hindi, 0);
        idle();
        assertEquals("hi", Settings.getLanguage());
        TabLayout tabs = (TabLayout) controller.get().findViewById(R.id.tab_layout_weekdays);
        assertEquals("रवि", tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void optionsMenuOpensSettingsAndExitsAsDoesBackTwiceWithinTwoSeconds() throws Exception {
        AppTestSupport.savedCity();
        DpMainActivity main = AppTestSupport.startMain().get();
        // The first back only shows a toast; 2001 ms later the window has passed, so the second
        // back shows a second toast and does not exit.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        // This back comes 1900 ms after the previous one, within two seconds, so the activity
        // finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());

        main = AppTestSupport.startMain().get();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.performIdentifierAction(R.id.action_settings, 0));
        started(main, DaSettingsActivity.class);

        // The replacement security manager allows every permission but makes System.exit throw, so
        // the exit item runs without ending the test JVM; the old manager returns in finally.
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            menu.performIdentifierAction(R.id.action_exit_app, 0);
            fail("no exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(system);
        }
        // Besides calling exit, the item also finishes the activity.
        assertTrue(main.isFinishing());
    }

    /**
     * A long press on the date goes to today, which midnight moves; a time change resets it and
     * shows it from another week.
     */
    @Test
    public void midnightMovesTodayAndATimeChangeResetsIt() throws Exception {
        AppTestSupport.savedCity();
        DpMainActivity main = AppTestSupport.startMain().get();
        String today = text(main, R.id.textview_navi_date);
        // The private midnight TimerTask is read by reflection and run at once instead of waiting
        // for its timer.
        Field midnight = DpMainActivity.class.getDeclaredField("refreshTask");
        midnight.setAccessible(true);
        ((TimerTask) midnight.get(main)).run();
        // After the midnight task ran, a long press on the date goes to a day other than the one
        // shown at start.
        String tomorrow = goToToday(main);
        assertNotEquals(today, tomorrow);
        // A clock tick must leave the moved today alone.
        main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(tomorrow, goToToday(main));
        // Nine taps forward pass the seven days of a week, so the reset below must also change the
        // week shown.
        for (int i = 0; i < 9; i++)
            main.findViewById(R.id.layout_navi_next).performClick();
        main.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle();
        // A time change goes back to the real date, and shownDate checks that tab, page and label
        // agree on it.
        assertEquals(today, shownDate(main));
        main.findViewById(R.id.layout_navi_next).performClick();
        idle();
        // One tap forward from the reset lands on the date the midnight task had made today.
        assertEquals(tomorrow, shownDate(main));
    }

    @Test
    public void languageOutlivesConfigurationChangeAndStateOutlivesRecreation() throws Exception {
        AppTestSupport.savedCity();
        Settings.setLanguage("hi");
        ActivityController<DpMainActivity> controller = AppTestSupport.startMain();
        DpMainActivity main = controller.get();
        String hindi = main.getString(R.string.exit_app_help_string);
        // The new configuration asks for US English in landscape; the activity handles it in place
        // and keeps the Hindi strings.
        Configuration system = new Configuration(main.getResources().getConfiguration());
        system.setLocale(Locale.US);
        system.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(system);
        assertSame(main, controller.get());
        assertEquals(hindi, main.getString(R.string.exit_app_help_string));

        // Taps forward from the current page until page seven, so at most seven taps.
        for (int i = ((MuhurtaPagerFragment) page(main)).pager.getCurrentItem(); i < 7; i++)
            main.findViewById(R.id.layout_navi_next).performClick();
        idle();
        String shown = text(main, R.id.textview_navi_date);
        String present = text(main, R.id.textview_current_muhurta_date) + text(main, R.id.textview_current_muhurta_time);
        controller.recreate();
        idle();
        assertEquals(shown, text(controller.get(), R.id.textview_navi_date));
        // After recreation the label keeps its date while the pager restarts at page 0.
        assertEquals(0, ((MuhurtaPagerFragment) page(controller.get())).pager.getCurrentItem());
        // The panel keeps the present period over another date, and a time change then resets it.
        assertEquals(present, text(controller.get(), R.id.textview_current_muhurta_date)
                + text(controller.get(), R.id.textview_current_muhurta_time));
        controller.get().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle();

        // The About page is selected so that recreation must restore it rather than the pager.
        select(controller.get(), R.id.nav_about_app, null);
        controller.recreate();
        idle();
        assertTrue(page(controller.get()) instanceof AboutAppFragment);
    }

    private static String goToToday(DpMainActivity main) {
        idle();
        // A long press on the date label goes to today; the label is read after the posted work
        // has run.
        assertTrue(main.findViewById(R.id.textview_navi_date).performLongClick());
        idle();
        return text(main, R.id.textview_navi_date);
    }

    /** Taps the drawer item; gives the intent it started, checked against the screen if named. */
    private static Intent select(DpMainActivity main, int item, Class<?> screen) {
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        idle();
        // With no screen class the intent is returned unchecked.
        return screen == null ? shadowOf(main).getNextStartedActivity() : started(main, screen);
    }

    private static Intent started(DpMainActivity main, Class<?> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the web screen the intent names and gives the URL its web view loaded. */
    private static String loaded(Intent intent) throws Exception {
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        idle();
        // The tutorial screen shows its page in a web view of its own id.
        int view = screen instanceof DpTutorialActivity ? R.id.webview_choghadiya_info : R.id.webview_site_page;
        return shadowOf((WebView) screen.findViewById(view)).getLastLoadedUrl();
    }

    /** The date label, after checking that the selected tab and the page show its date. */
    private static String shownDate(DpMainActivity main) {
        ViewPager pager = ((MuhurtaPagerFragment) page(main)).pager;
        Calendar date = ((MuhurtaListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()))
                .getCalendar();
        // Calendar numbers weekdays 1 for Sunday to 7, so a Wednesday, 4, must select tab 3.
        assertEquals(date.get(Calendar.DAY_OF_WEEK) - 1,
                ((TabLayout) main.findViewById(R.id.tab_layout_weekdays)).getSelectedTabPosition());
        String label = text(main, R.id.textview_navi_date);
        // The label must hold the day of month and the year as " d, yyyy".
        assertTrue(label, label.contains(" " + date.get(Calendar.DAY_OF_MONTH) + ", " + date.get(Calendar.YEAR)));
        return label;
    }

    private static Fragment page(DpMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

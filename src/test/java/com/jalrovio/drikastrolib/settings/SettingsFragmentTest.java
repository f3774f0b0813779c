/*
 * Drives the settings screen the way a user does: the main screen's options menu starts
 * DaSettingsActivity, rows of its preference list are tapped, and list dialogs are answered.
 * change() runs one visit to settings. It opens settings through openSettings, which takes the
 * started intent with started() and pauses the main screen. For each key and value it taps the row
 * with click(), picks the value, and collects the broadcasts sent to the widget. When a change
 * finishes the settings activity, change rebuilds it from the intent it started, and every visit
 * ends by restarting the main screen, which must then show a new content fragment.
 */
package com.jalrovio.drikastrolib.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.jalrovio.choghadiya.AppTestSupport;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.geo.DaCityAddActivity;
import com.jalrovio.drikastrolib.geo.DaCitySearchActivity;
import com.torbetra.core.main.DpMainActivity;
import com.torbetra.core.widgets.DpChoghadiyaWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.jalrovio.choghadiya.AppTestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings opened from the main screen's options menu, set there as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void eachChangeReachesTheWidgetAndShowsOnTheMainScreen() throws Exception {
        AppTestSupport.savedCity();
        ActivityController<DpMainActivity> main = AppTestSupport.startMain();

        // Each call returns the widget actions of one visit with their common prefix removed, so
        // one broadcast for the clock format reads back as "[CLOCK]".
        assertEquals("[CLOCK]", change(main, false, R.string.key_sp_drikastro_clock, "12"));
        assertEquals("[ICON]", change(main, false, R.string.key_sp_muhurta_icon, "modern"));
        assertEquals("[SUNRISESNAPSHOT]", change(main, false, R.string.key_sp_sunrise_snapshot, "astronomical"));
        // A null value taps the switch row without answering a dialog, which turns the alert icon
        // off, as the read-back below requires.
        assertEquals("[ALERTICON]", change(main, false, R.string.key_sp_muhurta_alert_icon, null));
        // The four values are read back from Settings together after separate visits, so each
        // visit must have kept its value.
        assertEquals("12 modern astronomical false", Settings.getClockFormat() + " " + Settings.getIconStyle()
                + " " + Settings.getSunriseSnapshot() + " " + Settings.isAlertIconEnabled());

        // The theme and the language changed in one visit restart the main screen twice over.
        assertEquals("[LANGUAGE]", change(main, true, R.string.key_sp_app_theme, "Blue",
                R.string.key_sp_app_language, "hi"));
        // Only the language sent a widget action, yet the theme change alone sets the toolbar
        // background, compared here as an ARGB int from its ColorDrawable.
        assertEquals(0xFF1565C0, ((ColorDrawable) main.get().findViewById(R.id.toolbar).getBackground()).getColor());
        TabLayout tabs = (TabLayout) main.get().findViewById(R.id.tab_layout_weekdays);
        // The first weekday tab shows a Hindi label only if the language reached the restarted
        // main screen.
        assertEquals("रवि", tabs.getTabAt(0).getText().toString());
    }

    /**
     * The location row opens a dialog with two options; both are tried within one settings visit,
     * and either must close the dialog.
     */
    @Test
    public void locationOptionStartsCityAddByGpsOrCitySearch() throws Exception {
        AppTestSupport.savedCity();
        DaSettingsActivity settings = openSettings(AppTestSupport.startMain()).get();
        PreferenceFragment screen = screen(settings);

        click(screen, R.string.key_sp_drikastro_geo);
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_gps_option).performClick();
        idle();
        // getNextStartedActivity consumes the intent, so the later check sees only the intent from
        // the manual option.
        Intent gps = shadowOf(settings).getNextStartedActivity();
        assertEquals(DaCityAddActivity.class.getName(), gps.getComponent().getClassName());
        // The extra key and its value are compared as plain strings, telling DaCityAddActivity it
        // was started for GPS.
        assertEquals("activity_gps", gps.getStringExtra("kDpLaunchedActivityKey"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(screen, R.string.key_sp_drikastro_geo);
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_manually_option).performClick();
        idle();
        assertEquals(DaCitySearchActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens settings, sets each preference in turn (a null value flips the switch), goes back and
     * checks that the main screen shows a new page. Gives the actions sent to the widget.
     */
    private static String change(ActivityController<DpMainActivity> main, boolean restartsSettings,
                                 Object... keysAndValues) {
        ActivityController<DaSettingsActivity> settings = openSettings(main);
        List<String> actions = new ArrayList<>();
        // Arguments come in pairs of a string resource id and a value, so i steps by two and the
        // count must be even.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // The fragment is looked up each round because a restart replaces the settings
            // activity along with its fragment.
            PreferenceFragment screen = screen(settings.get());
            int key = (Integer) keysAndValues[i];
            // Clearing recorded broadcasts first limits those read below to the ones this single
            // change sent.
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
            click(screen, key);
            if (keysAndValues[i + 1] != null) {
                // The dialog is clicked by position, so the value is turned into its index among
                // the list's entry values.
                ListPreference list = (ListPreference) screen.findPreference(screen.getString(key));
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog())
                        .clickOnItem(list.findIndexOfValue((String) keysAndValues[i + 1]));
                idle();
            }
            // Only broadcasts addressed to DpChoghadiyaWidget count, and
            // "com.torbetra.core.action.CLOCK" is stored as "CLOCK".
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
                if (sent.getComponent().getClassName().equals(DpChoghadiyaWidget.class.getName()))
                    actions.add(sent.getAction().replace("com.torbetra.core.action.", ""));
            // Every change in one call must agree with restartsSettings: all of them finish the
            // settings activity or none does.
            assertEquals(restartsSettings, settings.get().isFinishing());
            if (restartsSettings) {
                ActivityController<DaSettingsActivity> finished = settings;
                // The new settings activity is built from the intent the finishing one started
                // before the old one is torn down.
                settings = Robolectric.buildActivity(DaSettingsActivity.class, started(finished.get())).setup();
                finished.pause().stop().destroy();
                idle();
            }
        }
        settings.pause().stop().destroy();
        // The shown fragment is kept so that identity, not type, proves the main screen built a
        // new page.
        Fragment before = main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Restarting and resuming the main screen stands for the return from settings, after which
        // its content must be replaced.
        main.restart().resume();
        idle();
        assertNotSame(before, main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame));
        return actions.toString();
    }

    /** Opens settings from the options menu; the main screen is paused and stopped meanwhile. */
    private static ActivityController<DaSettingsActivity> openSettings(ActivityController<DpMainActivity> main) {
        // clickMenuItem returns true only when the menu item was handled.
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.action_settings));
        Intent intent = started(main.get());
        // The main screen is paused and stopped before settings are built, matching the order of a
        // real hand-over.
        main.pause().stop();
        ActivityController<DaSettingsActivity> settings =
                Robolectric.buildActivity(DaSettingsActivity.class, intent).setup();
        idle();
        return settings;
    }

    private static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Serves both the start from the main screen and a settings activity restarting itself;
        // either must name DaSettingsActivity.
        assertEquals(DaSettingsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static PreferenceFragment screen(DaSettingsActivity activity) {
        // The preference screen is a framework fragment, so it is found through the framework
        // fragment manager, not the support one the main screen uses.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_preference_container);
    }

    /** Taps the preference's row in the settings list. */
    private static void click(PreferenceFragment screen, int key) {
        ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        // Rows are matched by identity with the key's preference; a key without a row clicks
        // nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == screen.findPreference(screen.getString(key)))
                list.performItemClick(null, i, 0);
        // Idling runs the work the tap posted, such as showing the preference's dialog.
        idle();
    }
}

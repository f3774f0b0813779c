/*
 * Starts the main activity once for each theme name and checks that the named style resolves every
 * themed attribute and that the toolbar takes its primary colour. It also checks that the main
 * screen's views, menus, dialogs and popups, and the activities it starts, all inflate; then the
 * app widget's layout is checked as well. A second test restarts with Hindi saved and checks the
 * digits and month names of the dates shown. Each pass starts from AppTestSupport.savedCity and
 * takes every controller down with pause, stop and destroy before the next pass. The helpers find
 * text views by id, find a clickable view anywhere in the tree, and start whichever activity the
 * main screen last asked for.
 */
package com.jalrovio.choghadiya;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalrovio.drikastrolib.settings.Settings;
import com.torbetra.core.main.DpMainActivity;
import com.torbetra.core.views.about.AboutAppFragment;
import com.torbetra.core.widgets.DpChoghadiyaWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The resources: every screen, dialog, menu and the widget inflate under each theme name, and the
 * language's name arrays reach the dates shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class ThemedResourcesTest {

    /** The attributes the code resolves from the theme. */
    private static final int[] THEMED_ATTRS = {R.attr.colorPrimary, R.attr.colorPrimaryDark,
            R.attr.popupMenuStyle, R.attr.datePickerStyle, R.attr.dashboardTilesBackground,
            R.attr.drawableSolidColor, R.attr.drawableSolidColorAlternate,
            R.attr.drawableSolidColorPressed, R.attr.drawableStrokeColor,
            R.attr.drawableStrokeColorAlternate, R.attr.drawableStrokeColorPressed,
            R.attr.muhurtaHeaderBackground, R.attr.muhurtaItemBackgroundLight,
            R.attr.muhurtaNameTextColor, R.attr.navigationDateBackground, R.attr.navigationDateTouch,
            R.attr.navigationIconColor, R.attr.navigationIconColorPressed,
            R.attr.navigationItemBackground, R.attr.navigationItemPressed, R.attr.timeJoinerColor,
            R.attr.transparentBackground};

    @Test
    public void everyScreenInflatesInEachTheme() throws Exception {
        // Collects each theme's resolved colorPrimary; the size check of 4 after the loop fails if
        // two of the four theme names end up with the same primary colour.
        Set<Integer> primaries = new HashSet<>();
        for (String theme : new String[] {"Classic", "Blue", "Green", "Red"}) {
            Application app = AppTestSupport.savedCity();
            // The theme is set before startMain so that the activity is created with it.
            Settings.setTheme(theme);
            ActivityController<DpMainActivity> controller = AppTestSupport.startMain();
            DpMainActivity main = controller.get();

            // The named theme sets every attribute the code resolves; the toolbar wears its colour.
            Resources.Theme named = app.getResources().newTheme();
            // The style is looked up by name, e.g. "Blue" gives DpAppTheme.Blue; applyStyle with
            // force true overwrites whatever the new theme held for the same attributes.
            named.applyStyle(app.getResources().getIdentifier("DpAppTheme." + theme, "style",
                    app.getPackageName()), true);
            TypedValue value = new TypedValue();
            // resolveAttribute returns false for an attribute the style chain leaves unset; the
            // message names the theme and the raw attribute id so the missing one can be traced.
            for (int attr : THEMED_ATTRS)
                assertTrue(theme + " " + attr, named.resolveAttribute(attr, value, true));
            // With resolveRefs true, a colour attribute leaves the colour integer in value.data.
            named.resolveAttribute(R.attr.colorPrimary, value, true);
            int primary = value.data;
            Toolbar toolbar = main.findViewById(R.id.toolbar);
            // The cast requires the toolbar's background to be a plain ColorDrawable, so a
            // gradient or image background would throw here rather than fail the comparison.
            assertEquals(theme, primary, ((ColorDrawable) toolbar.getBackground()).getColor());
            primaries.add(primary);

            // The main screen's parts.
            assertEquals(7, ((TabLayout) main.findViewById(R.id.tab_layout_weekdays)).getTabCount());
            assertFalse(text(main, R.id.textview_navi_date).isEmpty());
            assertFalse(text(main, R.id.textview_current_muhurta_title).isEmpty());
            assertNotNull(main.findViewById(R.id.image_app_name_icon));
            assertNotNull(main.findViewById(R.id.admob_adunit));
            assertNotNull(main.findViewById(R.id.fab_jalrovio_app));

            // The options menus: the activity's and the page's date menu.
            Menu menu = toolbar.getMenu();
            // The activity's own items and the day page's date items all end up in the toolbar's
            // one menu, so all seven ids are looked up there.
            for (int id : new int[] {R.id.action_settings, R.id.action_choghadiya_info,
                    R.id.action_remove_ads, R.id.action_exit_app, R.id.action_choose_date,
                    R.id.action_choose_date_addon, R.id.action_goto_today})
                assertNotNull(theme + " menu item " + id, menu.findItem(id));

            // The date picker, the alert note dialog, and the toolbar's and the drawer's popups.
            main.onOptionsItemSelected(menu.findItem(R.id.action_choose_date));
            AppTestSupport.idle();
            // The menu click must show a DatePickerDialog as the latest dialog, and it must be
            // showing.
            assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Dismissed so that it does not stay open while the later dialogs and popups are
            // opened.
            ShadowDialog.getLatestDialog().dismiss();
            // Only rows that have a click listener count; the failure message expects such rows to
            // be the ones with the alert icon.
            View alertCell = clickable(main.getWindow().getDecorView(),
                    R.id.layout_listitem_muhurta_time);
            assertNotNull(theme + ": no row with an alert icon", alertCell);
            alertCell.performClick();
            // The dialog opened by the row click must contain the OK button, which is then clicked
            // to close the note the way a user would.
            Dialog note = ShadowDialog.getLatestDialog();
            assertNotNull(note.findViewById(R.id.dialog_rahu_kala_ok_button));
            note.findViewById(R.id.dialog_rahu_kala_ok_button).performClick();
            // A long press on the toolbar opens a popup; finding its city search item shows that
            // the popup's menu was inflated.
            toolbar.performLongClick();
            assertNotNull(ShadowPopupMenu.getLatestPopupMenu().getMenu()
                    .findItem(R.id.action_search_city));
            NavigationView drawer = main.findViewById(R.id.app_navigation_view);
            // Long-pressing the drawer header opens the language popup, which must list exactly 10
            // items.
            drawer.getHeaderView(0).performLongClick();
            PopupMenu languages = ShadowPopupMenu.getLatestPopupMenu();
            assertEquals(10, languages.getMenu().size());

            // The settings screen with its lists and location dialog, the tutorial with its page,
            // the web page, the about page.
            main.onOptionsItemSelected(menu.findItem(R.id.action_settings));
            ActivityController<? extends Activity> opened = open(main);
            Activity settings = opened.get();
            PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager()
                    .findFragmentById(R.id.settings_preference_container);
            PreferenceScreen screen = prefs.getPreferenceScreen();
            // Each preference key is paired by index with the value held now; the theme slot uses
            // the loop's theme name, so every theme name must also be one of the theme list's
            // entry values.
            int[] lists = {R.string.key_sp_app_language, R.string.key_sp_app_theme,
                    R.string.key_sp_drikastro_clock, R.string.key_sp_sunrise_snapshot,
                    R.string.key_sp_muhurta_icon};
            String[] current = {Settings.getLanguage(), theme, Settings.getClockFormat(),
                    Settings.getSunriseSnapshot(), Settings.getIconStyle()};
            for (int i = 0; i < lists.length; i++) {
                ListPreference list = (ListPreference) screen.findPreference(
                        settings.getString(lists[i]));
                // ListPreference maps entries to values by index, so the two arrays must be the
                // same length.
                assertEquals(list.getEntries().length, list.getEntryValues().length);
                assertTrue(current[i], list.findIndexOfValue(current[i]) >= 0);
            }
            // Clicking the location preference must open a dialog that contains the GPS option.
            screen.findPreference(settings.getString(R.string.key_sp_drikastro_geo))
                    .performClick(screen);
            AppTestSupport.idle();
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.textview_gps_option));
            assertNotNull(((Toolbar) settings.findViewById(R.id.toolbar)).getMenu()
                    .findItem(R.id.action_exit_app));
            // Each started activity is torn down before the next is started, so only one extra
            // activity is alive at a time.
            opened.pause().stop().destroy();
            main.onOptionsItemSelected(menu.findItem(R.id.action_choghadiya_info));
            opened = open(main);
            WebView help = opened.get().findViewById(R.id.webview_choghadiya_info);
            String page = shadowOf(help).getLastLoadedUrl();
            help.getContext().getAssets().open(page.replace("file:///android_asset/", "")).close();
            opened.pause().stop().destroy();
            main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_like_fb));
            opened = open(main);
            assertNotNull(opened.get().findViewById(R.id.webview_site_page));
            opened.pause().stop().destroy();
            // The about page replaces the content frame inside the main activity instead of
            // starting an activity, so open is not used here.
            main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_about_app));
            AppTestSupport.idle();
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                    instanceof AboutAppFragment);
            assertNotNull(main.findViewById(R.id.text_about_drik_panchang));
            controller.pause().stop().destroy();
        }
        assertEquals(4, primaries.size());

        // The widget's RemoteViews apply.
        ShadowAppWidgetManager widgets =
                shadowOf(AppWidgetManager.getInstance(AppTestSupport.savedCity()));
        // createWidget makes a widget of the provider class with this layout, and getViewFor
        // applies its RemoteViews to a real view, so the provider's update must fill in the name
        // and remaining-time texts.
        View widgetView = widgets.getViewFor(
                widgets.createWidget(DpChoghadiyaWidget.class, R.layout.app_widget_choghadiya));
        assertFalse(text(widgetView, R.id.textview_muhurta_name).isEmpty());
        assertFalse(text(widgetView, R.id.text_widget_remaining_time).isEmpty());
    }

    @Test
    public void hindiShowsItsNamesAndDigits() throws Exception {
        AppTestSupport.savedCity();
        ActivityController<DpMainActivity> controller = AppTestSupport.startMain();
        // With the default language the date label contains ASCII digits; this is the baseline the
        // Hindi run is compared with.
        assertTrue(text(controller.get(), R.id.textview_navi_date).matches(".*[0-9].*"));

        // Restarted with Hindi saved, as a new process.
        controller.pause().stop().destroy();
        // The language is saved before freshProcess so that the restarted app reads it from
        // storage, as a cold start would.
        Settings.setLanguage("hi");
        AppTestSupport.freshProcess();
        DpMainActivity main = AppTestSupport.startMain().get();
        String date = text(main, R.id.textview_navi_date);
        // The Hindi date must contain Devanagari digits and no ASCII digits at all.
        assertFalse(date, date.matches(".*[0-9].*"));
        assertTrue(date, date.matches(".*[०-९].*"));
        boolean hindiMonth = false;
        // At least one month name from the array, resolved under the Hindi resources, must appear
        // in the date and consist only of Devanagari-block characters, so an untranslated array
        // fails.
        for (String month : main.getResources().getStringArray(R.array.gregorian_month_names))
            hindiMonth |= date.contains(month) && month.matches("[\\u0900-\\u097F]+");
        assertTrue(date, hindiMonth);
        // The current period's date must also use Devanagari digits.
        assertTrue(text(main, R.id.textview_current_muhurta_date).matches(".*[०-९].*"));
    }

    /**
     * Searches from the decor view, so a view anywhere in the window is found; a missing id or a
     * view that is not a TextView throws instead of returning empty text.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view with the id that takes clicks, searching the whole tree. */
    private static View clickable(View view, int id) {
        // Depth-first search with children in index order; a view with the right id but no
        // listener is skipped and the search continues, because list rows share one id.
        if (view.getId() == id && view.hasOnClickListeners())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), id);
                if (found != null)
                    return found;
            }
        // Null when no view in the tree has both the id and a listener.
        return null;
    }

    /** Starts the activity the main screen just asked for. */
    private static ActivityController<? extends Activity> open(Activity from) throws Exception {
        // Takes the next intent started by the activity off the shadow's queue; the intent must
        // name its component, because that class is built with the intent and set up.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup();
        AppTestSupport.idle();
        return controller;
    }
}

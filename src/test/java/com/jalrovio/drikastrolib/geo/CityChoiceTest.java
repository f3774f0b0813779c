/*
 * Drives the city search and city add activities and checks what they save to Settings and shared
 * preferences, and what the main screen's day list footer then shows. Each next screen is started
 * by hand from the intent the previous one asked for, and open first checks that intent's class.
 * While another screen runs, the main controller is paused and stopped; it is restarted and
 * resumed afterwards, so it must pick up the saved place on resume. The helpers type text and then
 * idle, read the footer row, build positions, and read raw preference values.
 */
package com.jalrovio.drikastrolib.geo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalrovio.choghadiya.AppTestSupport;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.settings.Settings;
import com.torbetra.core.main.DpMainActivity;
import com.torbetra.core.views.muhurta.MainScreenTest;
import com.torbetra.core.views.muhurta.MuhurtaListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing the city: the search on first launch and from the toolbar, a place added by hand or
 * from the last known GPS position.
 */
@RunWith(RobolectricTestRunner.class)
public class CityChoiceTest {

    @Test
    public void firstLaunchSearchSavesPickedCityAndOpensMainScreen() throws Exception {
        // After freshProcess no city is saved, so the main activity must finish during create and
        // start the search screen in its place.
        AppTestSupport.freshProcess();
        Activity main = Robolectric.buildActivity(DpMainActivity.class).create().get();
        assertTrue(main.isFinishing());
        Activity search = open(shadowOf(main).getNextStartedActivity(), DaCitySearchActivity.class);

        ListView results = search.findViewById(R.id.listview_city_results);
        // A query with no match empties the list and shows the no-match note.
        type(search, R.id.edittext_city_search, "zzq");
        assertEquals(0, results.getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.textview_city_no_match).getVisibility());
        // "aRAn" gives Varanasi as the one result, so matching must ignore case and find the text
        // inside a name, not only at its start.
        type(search, R.id.edittext_city_search, "aRAn");
        assertEquals(1, results.getCount());
        assertEquals("Varanasi, Uttar Pradesh, India", results.getItemAtPosition(0));
        assertEquals(View.GONE, search.findViewById(R.id.textview_city_no_match).getVisibility());

        // Picking the row must finish the search and broadcast the GEO action; on first launch it
        // must also clear the first-launch flag in Settings and in stored preferences, and start
        // the main screen.
        results.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        assertEquals("com.torbetra.core.action.GEO",
                shadowOf(search.getApplication()).getBroadcastIntents().get(0).getAction());
        assertFalse(Settings.isFirstLaunch());
        assertFalse(prefs().getBoolean(search.getString(R.string.key_sp_first_launch), true));
        assertTrue(geoData().startsWith("-11|25.31764000|"));
        Activity next = open(shadowOf(search).getNextStartedActivity(), DpMainActivity.class);
        assertTrue(footer(next).contains("Varanasi, India"));
    }

    @Test
    public void searchFromToolbarSavesCityAndReturnsToMainScreen() throws Exception {
        AppTestSupport.savedCity();
        ActivityController<DpMainActivity> main = AppTestSupport.startMain();
        // The search opened from the toolbar runs over a live main screen, which is paused and
        // stopped as a real switch of screens would do.
        Activity search = open(fromToolbar(main.get(), R.id.action_search_city), DaCitySearchActivity.class);
        main.pause().stop();
        type(search, R.id.edittext_city_search, "Pune");
        ((ListView) search.findViewById(R.id.listview_city_results)).performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        // Unlike on first launch, picking a city here must not start another main activity; the
        // existing main screen is only resumed.
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals("Pune", Settings.getCity());

        main.restart().resume();
        AppTestSupport.idle();
        assertTrue(footer(main.get()).contains("Pune, India"));
    }

    @Test
    public void placeAddedByHandIsSavedWithPlaceholderNames() throws Exception {
        Application app = AppTestSupport.savedCity();
        ActivityController<DpMainActivity> main = AppTestSupport.startMain();
        // The place has a state, coordinates, altitude and zone, but no city or country name.
        Activity add = addByHand(main, R.id.edittext_state_name, "Bagmati Province",
                R.id.edittext_latitude, "27.7172", R.id.edittext_longitude, "85.324",
                R.id.edittext_altitude, "1400", R.id.edittext_timezone, "Asia/Kathmandu");
        // The add screen opened from the toolbar carries no kDpLaunchedActivityKey extra, unlike
        // the GPS launch in the last test.
        assertNull(add.getIntent().getStringExtra("kDpLaunchedActivityKey"));
        assertTrue(add.isFinishing());
        // The blank city and country must be saved as the placeholder names, which then appear in
        // the footer.
        assertTrue(footer(main.get()).contains("Unknown city, Unknown country"));

        // Read back from storage, as the next start of the app does.
        AppTestSupport.freshProcess();
        Settings.getInstance(app);
        assertEquals(0, Settings.getCityId());
        assertEquals("Unknown city", Settings.getCity());
        assertEquals("Unknown country", Settings.getCountry());
        assertEquals("Bagmati Province", Settings.getState());
        assertEquals(27.7172, Settings.getLatitude(), 1e-9);
        assertEquals(85.324, Settings.getLongitude(), 1e-9);
        // The offset must come from the zone name, which was typed, rather than from any typed
        // number: Asia/Kathmandu is UTC+5:45, so 5.75 hours.
        assertEquals(5.75, Settings.getTimezoneOffset(), 1e-9);
    }

    @Test
    public void placeAddedAfterAnotherShowsOnMainScreenOnItsOwnDate() throws Exception {
        // Two places saved by hand (id 0 both); Kiritimati (UTC+14) is always a date ahead of
        // Pago Pago (UTC-11).
        TimeZone before = TimeZone.getDefault();
        // The default zone is restored in finally so that whatever zone the app sets for the saved
        // place does not leak into other tests.
        try {
            Application app = AppTestSupport.savedCity();
            // Kiritimati is saved first, with id 0 like the place added next, so the main screen
            // must switch to Pago Pago's date rather than keep the earlier place's date.
            DaCitySearchActivity.saveLocation(app, "0", "Kiritimati", "", "Kiribati", "1.87",
                    "-157.4", "0", "Pacific/Kiritimati");
            ActivityController<DpMainActivity> main = AppTestSupport.startMain();
            addByHand(main, R.id.edittext_city_name, "Pago Pago", R.id.edittext_country_name,
                    "American Samoa", R.id.edittext_latitude, "-14.28", R.id.edittext_longitude, "-170.7",
                    R.id.edittext_altitude, "9", R.id.edittext_timezone, "Pacific/Pago_Pago");
            assertTrue(footer(main.get()).contains("Pago Pago, American Samoa"));

            // The label, the tab and the page show Pago Pago's today in that weekday's order.
            Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Pago_Pago"));
            SimpleDateFormat label = new SimpleDateFormat("EEE, MMMM d, yyyy", Locale.US);
            label.setTimeZone(today.getTimeZone());
            assertEquals(label.format(today.getTime()),
                    ((TextView) main.get().findViewById(R.id.textview_navi_date)).getText().toString());
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives tab indexes 0 to 6
            // with Sunday first.
            int weekday = today.get(Calendar.DAY_OF_WEEK) - 1;
            assertEquals(weekday, ((TabLayout) main.get().findViewById(R.id.tab_layout_weekdays))
                    .getSelectedTabPosition());
            ViewPager pager = main.get().findViewById(R.id.view_pager_fragment_holder);
            // instantiateItem returns the pager's fragment for the current page, and its list is
            // read directly.
            ListView list = ((MuhurtaListFragment) pager.getAdapter()
                    .instantiateItem(pager, pager.getCurrentItem())).getListView();
            // Adapter positions 1 to 8 are checked against the eight periods; position 0 is left
            // out.
            for (int i = 0; i < 8; i++) {
                View row = list.getAdapter().getView(1 + i, null, list);
                assertEquals(MainScreenTest.period(today, i),
                        ((TextView) row.findViewById(R.id.textview_muhurta_label)).getText().toString());
            }
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void latitudeThatIsNotANumberIsRefused() throws Exception {
        Application app = AppTestSupport.savedCity();
        // The stored record is read before the attempt, so the test can show afterwards that the
        // refused save changed nothing.
        String stored = geoData();
        Activity add = open(new Intent(app, DaCityAddActivity.class), DaCityAddActivity.class);
        type(add, R.id.edittext_city_name, "Kathmandu");
        // "27.7N" does not parse as a number, so saving must show the not-a-number toast, keep the
        // screen open and leave the city and the stored record as they were.
        type(add, R.id.edittext_latitude, "27.7N");
        type(add, R.id.edittext_longitude, "85.3");
        add.findViewById(R.id.button_save_city).performClick();

        assertEquals(app.getString(R.string.geo_message_not_a_number), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals("Ujjain", Settings.getCity());
        assertEquals(stored, geoData());
    }

    @Test
    public void gpsModeFillsCoordinatesFromBestLastKnownPosition() throws Exception {
        Application app = AppTestSupport.savedCity();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network position has 900 m accuracy and the GPS one 8 m; the fields must be filled
        // from the GPS position, so the smaller accuracy value wins.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, position(10.0, 70.0, 900f));
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, position(12.5, 77.25, 8f));
        Intent gps = new Intent(app, DaCityAddActivity.class)
                .putExtra("kDpLaunchedActivityKey", "activity_gps");

        // Asked for the permission first; the position comes once it is granted.
        Activity add = open(gps, DaCityAddActivity.class);
        // The screen asks for fine location when it starts; the test grants the permission in the
        // shadow application and then replays the callback with the request's own code.
        String[] asked = shadowOf(add).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        add.onRequestPermissionsResult(shadowOf(add).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The coordinates appear as the doubles' plain text, 12.5 and 77.25.
        assertEquals("12.5", text(add, R.id.edittext_latitude));
        assertEquals("77.25", text(add, R.id.edittext_longitude));

        // With no last known position from either provider, reopening in GPS mode must show the
        // no-position toast and leave latitude empty; the permission is already granted this time.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        add = open(gps, DaCityAddActivity.class);
        assertEquals(app.getString(R.string.geo_message_no_position), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(add, R.id.edittext_latitude));
    }

    /** Starts the activity of the intent, which must be of the given type. */
    private static Activity open(Intent intent, Class<? extends Activity> type) {
        // A wrong target class fails here, instead of the intent being run under a type it was not
        // meant for.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    /**
     * Adds a place by hand from the toolbar's menu, typing each field's text, saves it and goes
     * back to the main screen. Gives the add screen.
     */
    private static Activity addByHand(ActivityController<DpMainActivity> main, Object... fieldsAndTexts) {
        // Long-presses the toolbar and picks add city; the main controller is paused and stopped
        // while the add screen is used.
        Activity add = open(fromToolbar(main.get(), R.id.action_add_city), DaCityAddActivity.class);
        main.pause().stop();
        // The arguments alternate between a field id and its text, so their count must be even.
        for (int i = 0; i < fieldsAndTexts.length; i += 2)
            type(add, (Integer) fieldsAndTexts[i], (String) fieldsAndTexts[i + 1]);
        add.findViewById(R.id.button_save_city).performClick();
        // Restarting, resuming and idling the main screen after the save lets it reload the place
        // before the caller reads it.
        main.restart().resume();
        AppTestSupport.idle();
        return add;
    }

    /** Long-presses the toolbar and picks the item; returns the intent started by it. */
    private static Intent fromToolbar(Activity main, int itemId) {
        main.findViewById(R.id.toolbar).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the chosen item, and the intent that
        // this starts is then taken from the main activity's shadow.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        return shadowOf(main).getNextStartedActivity();
    }

    /** The location note under the day list of the main screen. */
    private static String footer(Activity main) {
        ListView list = main.findViewById(R.id.muhurta_list_view);
        ListAdapter adapter = list.getAdapter();
        // The footer is the adapter's last position; getView builds a fresh row for it rather than
        // reading one that is on screen.
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        return ((TextView) footer.findViewById(R.id.text_footer_dst_note)).getText().toString();
    }

    private static Location position(double latitude, double longitude, float accuracy) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        return location;
    }

    /**
     * Each entry is followed by idle, so that work triggered by the text, such as the search
     * filter, finishes before the next step.
     */
    private static void type(Activity activity, int fieldId, String text) {
        ((EditText) activity.findViewById(fieldId)).setText(text);
        AppTestSupport.idle();
    }

    private static String text(Activity activity, int fieldId) {
        return ((EditText) activity.findViewById(fieldId)).getText().toString();
    }

    private static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.app_preference_storage_key),
                Context.MODE_PRIVATE);
    }

    private static String geoData() {
        Context context = RuntimeEnvironment.getApplication();
        return prefs().getString(context.getString(R.string.key_sp_geo_data), null);
    }
}

/*
 * Checks the upgrade from stored version code 3. The test writes separate geo keys into the app's
 * private preference store, then starts the main screen. The start must fold those keys into one
 * pipe-separated geo data string and raise the stored version to 4. The city must then show in
 * Settings and in the list footer. freshProcess runs first so that only the values written here
 * are seen.
 */
package com.jalrovio.drikastrolib.upgrade;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovio.choghadiya.AppTestSupport;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.settings.Settings;
import com.torbetra.core.main.DpMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Upgrade from stored version code 3, which kept each geo value under a key of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyUpgradeTest {

    @Test
    public void legacyGeoKeysOfVersionThreeAreFoldedIntoGeoData() throws Exception {
        AppTestSupport.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(
                app.getString(R.string.app_preference_storage_key), Context.MODE_PRIVATE);
        prefs.edit()
                .putInt(app.getString(R.string.key_sp_version_code_intval), 3)
                .putBoolean(app.getString(R.string.key_sp_first_launch), false)
                .putInt(app.getString(R.string.key_sp_geo_dpid), 0)
                .putString(app.getString(R.string.key_sp_geo_city), "Nashik")
                .putString(app.getString(R.string.key_sp_geo_state), "Maharashtra")
                .putString(app.getString(R.string.key_sp_geo_country), "Bharat")
                .putFloat(app.getString(R.string.key_sp_geo_latitude), 20.0F)
                .putFloat(app.getString(R.string.key_sp_geo_longitude), 73.75F)
                .putFloat(app.getString(R.string.key_sp_geo_elevation), 584.0F)
                .putString(app.getString(R.string.key_sp_geo_olsontz), "Asia/Kolkata")
                .putFloat(app.getString(R.string.key_sp_geo_tzoffset), 5.5F)
                .commit();

        DpMainActivity main = AppTestSupport.startMain().get();

        // The folded string keeps the order id, latitude, longitude, elevation, zone, offset,
        // city, state, country, each followed by a pipe; coordinates get eight decimals and
        // elevation and offset two, so 5.5F becomes "5.50".
        assertEquals("0|20.00000000|73.75000000|584.00|Asia/Kolkata|5.50|Nashik|Maharashtra|Bharat|",
                prefs.getString(app.getString(R.string.key_sp_geo_data), null));
        // The version code is raised to 4 after folding.
        assertEquals(4, prefs.getInt(app.getString(R.string.key_sp_version_code_intval), 0));
        assertEquals("Nashik", Settings.getCity());
        ListView list = main.findViewById(R.id.muhurta_list_view);
        ListAdapter adapter = list.getAdapter();
        // The footer is the adapter's last item, built with getView; its note must name the city
        // and country joined by a comma.
        TextView note = adapter.getView(adapter.getCount() - 1, null, list)
                .findViewById(R.id.text_footer_dst_note);
        assertTrue(note.getText().toString().contains("Nashik, Bharat"));
    }
}

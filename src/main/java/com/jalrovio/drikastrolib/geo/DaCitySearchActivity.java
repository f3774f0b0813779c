/*
 * Search screen over the bundled city list. onCreate loads eight parallel resource arrays and then
 * rebuilds the result list on every edit of the search field through showMatches, which keeps the
 * matches index list and the adapter in step. A tap maps the list row back to a bundled index and
 * saves that city through saveLocation, which DaCityAddActivity also uses. On first launch it then
 * starts the main screen before closing.
 */
package com.jalrovio.drikastrolib.geo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.settings.Settings;
import com.torbetra.core.main.DpMainActivity;
import com.torbetra.core.widget.WidgetBroadcaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lists the bundled cities whose name contains the typed text and saves the one picked.
 */
public class DaCitySearchActivity extends AppCompatActivity {

    // Bundled cities: parallel arrays of res/values/geo_cities.xml, entry i of each one describes
    // the same city.
    private int[] cityIds;
    private String[] cityNames;
    private String[] stateNames;
    private String[] countryNames;
    private String[] latitudes;
    private String[] longitudes;
    private String[] altitudes;
    private String[] timezones;

    // Indices of the cities now listed, in list order.
    private final ArrayList<Integer> matches = new ArrayList<Integer>();

    // Labels of the cities now listed.
    private ArrayAdapter<String> resultAdapter;

    // Says that no city matches the search.
    private TextView noMatchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings must be loaded before saveLocation runs.
        Settings.getInstance(this);
        Settings.applyLocale(getBaseContext());
        setContentView(R.layout.geo_city_search);

        Resources resources = getResources();
        cityIds = resources.getIntArray(R.array.geo_city_code_rsc);
        cityNames = resources.getStringArray(R.array.geo_city_name_rsc);
        stateNames = resources.getStringArray(R.array.geo_state_name_rsc);
        countryNames = resources.getStringArray(R.array.geo_country_name_rsc);
        latitudes = resources.getStringArray(R.array.geo_latitude_rsc);
        longitudes = resources.getStringArray(R.array.geo_longitude_rsc);
        altitudes = resources.getStringArray(R.array.geo_altitude_rsc);
        timezones = resources.getStringArray(R.array.geo_timezone_rsc);

        noMatchView = findViewById(R.id.textview_city_no_match);
        // Starts empty; showMatches fills it.
        resultAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView resultList = findViewById(R.id.listview_city_results);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row in the adapter; matches turns it into an index into the
                // arrays, because both are filled in the same loop.
                saveCity(matches.get(position));
            }
        });

        EditText searchField = findViewById(R.id.edittext_city_search);
        // The watcher fires only on edits, which is why onCreate also calls showMatches once
        // itself.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Every edit reruns the full scan; nothing from the previous search is kept.
                showMatches(text.toString());
            }
        });

        // An empty search lists every city.
        showMatches(searchField.getText().toString());
    }

    /**
     * Lists the cities whose name contains the search text, ignoring case.
     *
     * @param search Typed text
     */
    private void showMatches(String search) {
        // Trimming and Locale.ROOT lower-casing make the search ignore blanks and case without
        // depending on the device language. For example, " Pur " becomes "pur" and matches
        // "Jaipur".
        String part = search.trim().toLowerCase(Locale.ROOT);
        matches.clear();
        // Both lists are emptied together so that their positions stay aligned.
        resultAdapter.clear();
        for (int i = 0; i < cityNames.length; i++) {
            // Only the city name is searched; state and country appear in the label but never
            // match.
            if (cityNames[i].toLowerCase(Locale.ROOT).contains(part)) {
                matches.add(i);
                resultAdapter.add(cityNames[i] + ", " + stateNames[i] + ", " + countryNames[i]);
            }
        }
        // Shown only when the scan kept no city at all.
        noMatchView.setVisibility(matches.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Saves the picked city, tells the widget, and on first launch opens the main screen.
     *
     * @param index Index of the city in the bundled arrays
     */
    private void saveCity(int index) {
        // The int id is stored as text, for example 1254 becomes "1254". DaCityAddActivity stores
        // its custom city under "0".
        saveLocation(this, Integer.toString(cityIds[index]), cityNames[index], stateNames[index],
                countryNames[index], latitudes[index], longitudes[index], altitudes[index],
                timezones[index]);

        // The first-launch flag is cleared before the main screen starts, so a later pick only
        // closes this screen.
        if (Settings.isFirstLaunch()) {
            Settings.markFirstLaunchDone();
            startActivity(new Intent(this, DpMainActivity.class));
        }
        finish();
    }

    /**
     * Saves a place through Settings.saveLocation, in the order it reads (id, city, state,
     * country, latitude, longitude, altitude, zone, offset of that zone in hours), and tells the
     * widget.
     */
    static void saveLocation(Context context, String id, String city, String state,
                             String country, String latitude, String longitude,
                             String altitude, String timezone) {
        // The list is copied into an ArrayList, so Settings gets a resizable list. The offset is
        // the zone's raw offset in hours, without daylight saving. Asia/Kolkata gives 19800000 /
        // 3600000.0 = "5.5", America/New_York gives "-5.0" even in summer, and an unknown id falls
        // back to GMT, giving "0.0".
        Settings.saveLocation(context, new ArrayList<String>(Arrays.asList(id, city, state,
                country, latitude, longitude, altitude, timezone,
                Double.toString(TimeZone.getTimeZone(timezone).getRawOffset() / 3600000.0))));
        WidgetBroadcaster.sendAction("com.torbetra.core.action.GEO", context);
    }
}

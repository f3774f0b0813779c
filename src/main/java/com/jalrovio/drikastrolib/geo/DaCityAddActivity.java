/*
 * Screen for entering a place by hand. onCreate loads the settings, binds the seven fields and
 * prefills the device's time zone. When the screen is started for GPS, it fills latitude and
 * longitude from the last known position, asking for the location permission first if needed.
 * Saving checks that the three coordinates parse as numbers, passes the trimmed texts to
 * DaCitySearchActivity.saveLocation, which stores them and tells the widget, and then closes the
 * screen.
 */
package com.jalrovio.drikastrolib.geo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.settings.Settings;
import com.jalrovio.drikastrolib.util.location.LocationUtil;

import java.util.TimeZone;

/**
 * Adds a place typed by hand, or one at the last known GPS position, as the custom city (id 0).
 */
public class DaCityAddActivity extends AppCompatActivity {

    // Request code of the location permission request.
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    private EditText cityField;
    private EditText stateField;
    private EditText countryField;
    private EditText latitudeField;
    private EditText longitudeField;
    private EditText altitudeField;
    private EditText timezoneField;

    /**
     * Text of a field, without surrounding blanks.
     */
    private static String textOf(EditText field) {
        // Trimmed so that names are stored without stray spaces; Double.parseDouble would ignore
        // them anyway.
        return field.getText().toString().trim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings must be loaded before saveLocation runs.
        Settings.getInstance(this);
        Settings.applyLocale(getBaseContext());
        setContentView(R.layout.geo_city_add);

        cityField = findViewById(R.id.edittext_city_name);
        stateField = findViewById(R.id.edittext_state_name);
        countryField = findViewById(R.id.edittext_country_name);
        latitudeField = findViewById(R.id.edittext_latitude);
        longitudeField = findViewById(R.id.edittext_longitude);
        altitudeField = findViewById(R.id.edittext_altitude);
        // The zone id this field ends up holding is not checked on saving; saveLocation turns
        // whatever text remains into an offset.
        timezoneField = findViewById(R.id.edittext_timezone);
        // The zone starts as the device's own.
        timezoneField.setText(TimeZone.getDefault().getID());

        Button saveButton = findViewById(R.id.button_save_city);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCity();
            }
        });

        // DaLocationOptionPreference asks for the GPS position with this extra.
        if ("activity_gps".equals(getIntent().getStringExtra("kDpLaunchedActivityKey"))) {
            // When the permission is missing, filling waits for onRequestPermissionsResult; when
            // it is held, filling happens at once.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_PERMISSION);
            } else {
                fillFromLastKnownLocation();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without the permission no position is known, and the user is told so.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Called whatever grantResults hold, but only for this activity's own request code.
            fillFromLastKnownLocation();
        }
    }

    /**
     * Fills latitude and longitude from the last known position, or says that none is known.
     */
    private void fillFromLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A null result leads to the toast below, and the fields keep their text.
        Location position = LocationUtil.getBestLastKnownLocation(locationManager);
        if (position == null) {
            Toast.makeText(this, R.string.geo_message_no_position, Toast.LENGTH_LONG).show();
        } else {
            // Double.toString gives text such as "23.18333", which the parse in saveCity accepts
            // back unchanged.
            latitudeField.setText(Double.toString(position.getLatitude()));
            longitudeField.setText(Double.toString(position.getLongitude()));
        }
    }

    /**
     * Saves the typed place as the custom city, or refuses coordinates that are not numbers.
     */
    private void saveCity() {
        // Values are stored as the trimmed text, not as the parsed doubles, so "+23.50" is saved
        // as "+23.50". Only the three coordinates are checked.
        String latitude = textOf(latitudeField);
        String longitude = textOf(longitudeField);
        String altitude = textOf(altitudeField);
        String timezone = textOf(timezoneField);

        // Checked before saveLocation, which would change the current location before it fails.
        try {
            // The parsed values are discarded; the checks only decide whether to go on. Altitude
            // is required too: an empty field fails, as does a comma decimal such as "23,18".
            Double.parseDouble(latitude);
            Double.parseDouble(longitude);
            Double.parseDouble(altitude);
        } catch (NumberFormatException ex) {
            // Nothing is saved and the screen stays open for correction.
            Toast.makeText(this, R.string.geo_message_not_a_number, Toast.LENGTH_LONG).show();
            return;
        }

        // Saved as the custom city, id 0. An empty city or country gets its placeholder name.
        DaCitySearchActivity.saveLocation(this, "0", textOf(cityField), textOf(stateField),
                textOf(countryField), latitude, longitude, altitude, timezone);
        // Reached only after a save, so the screen stays open while input is refused.
        finish();
    }
}

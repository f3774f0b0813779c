package com.jalrovio.drikastrolib.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.jni.Location2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Container for global static settings as well as settings backed by persistent storage.
 */
public final class Settings implements Serializable {

    // Default muhurta icon style name.
    private static String defaultIconStyle = null;

    // Singleton instance for storing settings.
    private static Settings instance = null;

    // Whether this is the first time app is being used.
    private static boolean firstLaunch = true;

    // Whether paid ad free version is active.
    private static boolean adsFree = false;

    // Whether Geo data needs to be updated.
    private static boolean needsGeoUpdate = true;

    // Panchang type such as Purnimanta or Amanta.
    private static String panchangType = null;

    // Language type in ISO 639-1 format.
    private static String language = null;

    // App theme name.
    private static String theme = null;

    // Clock format type can be 12 or 24 hour.
    private static String clockFormat = null;

    // Hindu or Astronomical sunrise time.
    private static String sunriseSnapshot = null;

    // Whether alert reminder icon is displayed in muhurta list.
    private static boolean alertIconEnabled = true;

    // Reference to storage for retrieving/storing settings and preferences.
    private static SharedPreferences preferences = null;

    /* Keys for working with preferences storage value */

    // First app open flag ID.
    private static String keyFirstLaunch = null;

    // Ads free license subscription ID.
    private static String keyAdsFree = null;

    // Location/geo location data flag.
    private static String keyNeedsGeo = null;

    // Location geo data setting ID.
    private static String keyGeoData = null;

    // Panchang school setting ID.
    private static String keyPanchangSchool = null;

    // Language selection ID.
    private static String keyAppLanguage = null;

    // Theme selection ID.
    private static String keyAppTheme = null;

    // Muhurta icon style ID.
    private static String keyIconStyle = null;

    // Clock format ID.
    private static String keyClockFormat = null;

    // Sunrise data ID.
    private static String keySunriseSnapshot = null;

    // Muhurta alert icon toggle ID.
    private static String keyAlertIcon = null;

    // Selected location object obtained from settings/user input or GPS.
    private static Location2 location = null;

    // Muhurta icon style.
    private static String iconStyle = null;

    /**
     * Instantiates settings object as a singleton.
     *
     * @param context Application context
     */
    private Settings(Context context) {
        // Get handle to private preference storage.
        preferences = context.getSharedPreferences(
                context.getResources().getString(R.string.app_preference_storage_key), Context.MODE_PRIVATE);

        // Initialize key-values pairs for persistent storage access.
        keyFirstLaunch = context.getResources().getString(R.string.key_sp_first_launch);
        // Every key comes from a string resource; changing a resource value changes where saved
        // preferences are looked up.
        keyAdsFree = context.getResources().getString(R.string.key_sp_ads_free_subscription);
        keyGeoData = context.getResources().getString(R.string.key_sp_geo_data);
        keyPanchangSchool = context.getResources().getString(R.string.key_sp_panchang_school);
        keyAppLanguage = context.getResources().getString(R.string.key_sp_app_language);
        keyAppTheme = context.getResources().getString(R.string.key_sp_app_theme);
        keyClockFormat = context.getResources().getString(R.string.key_sp_drikastro_clock);
        keySunriseSnapshot = context.getResources().getString(R.string.key_sp_sunrise_snapshot);
        keyAlertIcon = context.getResources().getString(R.string.key_sp_muhurta_alert_icon);
        keyIconStyle = context.getResources().getString(R.string.key_sp_muhurta_icon);
    }

    /**
     * Gets singleton instance of settings object.
     *
     * @param context Application context
     */
    public static Settings getInstance(Context context) {
        // Initialize settings object only if it hasn't already been initialized.
        if (instance == null) {
            // Create settings instance.
            instance = new Settings(context);

            // Read flag indicating if application is being installed for first time.
            firstLaunch = preferences.getBoolean(keyFirstLaunch, true);

            // Read status of premium/paid licensed app usage.
            adsFree = preferences.getBoolean(keyAdsFree, false);

            // Whether user needs Geo data update.
            needsGeoUpdate = preferences.getBoolean(keyNeedsGeo, true);

            // Read alert icon visibility preference.
            alertIconEnabled = preferences.getBoolean(keyAlertIcon, true);

            // Retrieve saved Geo/location data.
            String locationStr = preferences.getString(keyGeoData, null);

            // Initialize and create location object.
            location = new Location2();

            // Set location fields to India/Ujjain by default.
            if (TextUtils.isEmpty(locationStr)) {
                // There were no previously saved location values.
                // Use hard-coded values for India/Ujjain.
                location.cityId = 8633;
                // Used only when no location string is stored. These values are not written to
                // storage until saveLocation runs.
                location.latitude = 23.18239;
                location.longitude = 75.77643;
                location.altitude = 494.0;
                // 5.5 hours, the UTC+05:30 offset of Asia/Kolkata.
                location.timezoneOffset = 5.5000;
                location.timezone = "Asia/Kolkata";
                location.city = "Ujjain";
                location.state = "Madhya Pradesh";
                location.country = "India";
            } else {
                // Parse previously stored location.
                location.cityId = Integer.parseInt(locationStr.split("\\|")[0]);
                // The stored string is Location2.serialize output, so indices 0 to 8 follow its
                // field order. A string with fewer than nine fields, or a non-numeric field,
                // throws here.
                location.latitude = Double.parseDouble(locationStr.split("\\|")[1]);
                location.longitude = Double.parseDouble(locationStr.split("\\|")[2]);
                location.altitude = Double.parseDouble(locationStr.split("\\|")[3]);
                location.timezone = locationStr.split("\\|")[4];
                location.timezoneOffset = Double.parseDouble(locationStr.split("\\|")[5]);
                location.city = locationStr.split("\\|")[6];
                location.state = locationStr.split("\\|")[7];
                location.country = locationStr.split("\\|")[8];
                // Only the stored-location branch builds the degree text at startup.
                location.parseLatitude();
                location.parseLongitude();
            }

            // Read panchang calculation scheme.
            panchangType = preferences.getString(keyPanchangSchool, "purnimanta");

            // Get/set language preference.
            language = preferences.getString(keyAppLanguage, "en");

            // Get/set app theme preference.
            theme = preferences.getString(keyAppTheme, "Classic");

            // Get/set clock format preference.
            clockFormat = preferences.getString(keyClockFormat, "24");

            // Get/set sunrise timing preference.
            sunriseSnapshot = preferences.getString(keySunriseSnapshot, "hindu");

            // Get/set muhurta icon setting
            iconStyle = preferences.getString(keyIconStyle, "traditional");
            defaultIconStyle = "Modern";
        }
        // Initialisation runs once per process; later calls return the same instance and ignore
        // their context.
        return instance;
    }

    /**
     * Stores given location object into settings properties and persistent storage.
     *
     * @param context  Application context
     * @param settings Split string settings values
     */
    public static void saveLocation(Context context, ArrayList<String> settings) {
        // The list order differs from serialize: id, city, state, country, lat, lon, alt, zone,
        // offset. getInstance must have run first, since preferences and location are static.
        String newLocationStr = "";
        String cityID;
        SharedPreferences.Editor spEditor = preferences.edit();
        String stateName;

        // Set location object with values from given settings set.
        cityID = settings.get(0);
        location.cityId = Integer.parseInt(cityID);

        // A blank or whitespace-only city or country is replaced by a placeholder; the state is
        // stored exactly as given.
        if (settings.get(1).trim().length() == 0) {
            location.city = context.getString(R.string.city_name_placeholder);
        } else {
            location.city = settings.get(1);
        }
        stateName = settings.get(2);
        location.state = stateName;
        if (settings.get(3).trim().length() == 0) {
            location.country = context.getString(R.string.country_name_placeholder);
        } else {
            location.country = settings.get(3);
        }
        // A NumberFormatException here happens before apply, so nothing new is written to storage.
        location.latitude = Double.parseDouble(settings.get(4));
        location.longitude = Double.parseDouble(settings.get(5));
        location.altitude = Double.parseDouble(settings.get(6));
        location.timezone = settings.get(7);
        location.timezoneOffset = Double.parseDouble(settings.get(8));

        // Convert the location object into a storage format.
        newLocationStr = location.serialize();

        // Write the current location configuration into the app preferences manager.
        spEditor.putString(keyGeoData, newLocationStr);

        // On first launch, pick the Amanta scheme for states that follow it.
        if (firstLaunch) {
            // The state is matched case-insensitively; any other state keeps the current panchang
            // type. Only the stored first launch flag is cleared here. The in-memory flag stays
            // true until markFirstLaunchDone, so later saves in the same process still apply this
            // rule.
            if (stateName.equalsIgnoreCase("Kerala")
                    || stateName.equalsIgnoreCase("Karnataka")
                    || stateName.equalsIgnoreCase("Andhra Pradesh")
                    || stateName.equalsIgnoreCase("Telangana")
                    || stateName.equalsIgnoreCase("Tamil Nadu")
                    || stateName.equalsIgnoreCase("Maharashtra")) {
                panchangType = "amanta";
                spEditor.putString(keyPanchangSchool, panchangType);
            } else if (stateName.equalsIgnoreCase("Gujarat")) {
                panchangType = "amanta";
                spEditor.putString(keyPanchangSchool, panchangType);
            }

            // Clear the first launch flag.
            spEditor.putBoolean(keyFirstLaunch, false);
        }
        // Finally, save all updated preference values.
        spEditor.apply();
    }

    /**
     * Saves the selected application language.
     *
     * @param value Language type in ISO 639-1 format.
     */
    public static void setLanguage(String value) {
        // The in-memory value changes at once; apply writes to storage asynchronously.
        language = value;
        SharedPreferences.Editor spEditor = preferences.edit();
        spEditor.putString(keyAppLanguage, language);
        spEditor.apply();
    }

    /**
     * Saves application flag for paid app users.
     *
     * @param val Boolean instance indicating if user purchased premium version.
     */
    public static void setAdsFree(boolean val) {
        adsFree = val;
        SharedPreferences.Editor spEditor = preferences.edit();
        spEditor.putBoolean(keyAdsFree, adsFree);
        spEditor.apply();
    }

    /**
     * Checks if application has been started for the first time.
     *
     * @return Boolean flag indicating first time app.
     */
    public static boolean isFirstLaunch() {
        return firstLaunch;
    }

    /**
     * Saves flag of cancelled or completed onboarding process for app's initial startup.
     */
    public static void markFirstLaunchDone() {
        // The flag is cleared and queued for storage before onCompleted runs.
        firstLaunch = false;
        SharedPreferences.Editor spEditor = preferences.edit();
        spEditor.putBoolean(keyFirstLaunch, firstLaunch);
        spEditor.apply();

        com.jalrovio.drikastrolib.launch.DaFirstLaunch.onCompleted();
    }

    /**
     * Applies the selected language as the app locale.
     *
     * @param context Application context instance
     */
    public static void applyLocale(Context context) {
        // The country is always "IN". Locale.setDefault changes the process-wide default. Text
        // made with Locale.US is unaffected, but the DecimalFormat in Location2 follows the new
        // default.
        Locale locale = new Locale(language, "IN");
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration();

        // API 24 and later use setLocale; older versions set the locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Update theme setting immediately after user makes a choice.
     *
     * @param value Color scheme value
     */
    public static void setTheme(String value) {
        theme = value;
        // Record theme update into application preferences storage.
        SharedPreferences.Editor spEditor = preferences.edit();
        spEditor.putString(keyAppTheme, value);
        spEditor.apply();
    }

    /**
     * Immediately updates user's preference for enabling alert reminder icon.
     *
     * @param value Boolean value for reminder icon toggle.
     */
    public static void setAlertIconEnabled(boolean value) {
        alertIconEnabled = value;

        // Write update into user settings in storage.
        SharedPreferences.Editor spEditor = preferences.edit();
        spEditor.putBoolean(keyAlertIcon, alertIconEnabled);
        spEditor.apply();
    }

    /**
     * Translates application language two-letter ISO code to full name.
     *
     * @param context Application context instance
     * @return String with translated language choice.
     */
    public static String getLanguageName(Context context) {
        String out = null;
        // Codes are matched case-insensitively; a code not listed returns null.
        if (language.equalsIgnoreCase("bn")) {
            out = context.getResources().getString(R.string.language_option_bengali);
        } else if (language.equalsIgnoreCase("en")) {
            out = context.getResources().getString(R.string.language_option_english);
        } else if (language.equalsIgnoreCase("hi")) {
            out = context.getResources().getString(R.string.language_option_hindi);
        } else if (language.equalsIgnoreCase("gu")) {
            out = context.getResources().getString(R.string.language_option_gujarati);
        } else if (language.equalsIgnoreCase("kn")) {
            out = context.getResources().getString(R.string.language_option_kannada);
        } else if (language.equalsIgnoreCase("ml")) {
            out = context.getResources().getString(R.string.language_option_malayalam);
        } else if (language.equalsIgnoreCase("mr")) {
            out = context.getResources().getString(R.string.language_option_marathi);
        } else if (language.equalsIgnoreCase("or")) {
            out = context.getResources().getString(R.string.language_option_oriya);
        } else if (language.equalsIgnoreCase("ta")) {
            out = context.getResources().getString(R.string.language_option_tamil);
        } else if (language.equalsIgnoreCase("te")) {
            out = context.getResources().getString(R.string.language_option_telugu);
        }

        return out;
    }

    /**
     * Saves changes in setting selecting hindu vs astronomical calendar.
     *
     * @param value Sunrise time calculation method such as hindu or astronomical.
     */
    public static void setSunriseSnapshot(String value) {
        sunriseSnapshot = value;

        // Write update into user settings in storage.
        SharedPreferences.Editor spEditor = preferences.edit();
        spEditor.putString(keySunriseSnapshot, value);
        spEditor.apply();
    }

    /**
     * @return Boolean value tracking whether paid ad-free subscription is active.
     */
    public static boolean isAdsFree() {
        return adsFree;
    }

    /**
     * @return Integer city id of user selected or GPS-derived location object.
     */
    public static int getCityId() {
        // All location getters dereference the shared object, so getInstance must have run first.
        return location.cityId;
    }

    /**
     * @return Selected theme name ID.
     */
    public static String getTheme() {
        return theme;
    }

    /**
     * Translates application theme choice into displayable theme name.
     *
     * @param context Activity context instance
     * @return Theme choice name.
     */
    public static String getThemeName(Context context) {
        String out = null;
        // Matched case-insensitively; an unknown theme returns null.
        if (theme.equalsIgnoreCase("Blue")) {
            out = context.getResources().getString(R.string.theme_option_blue);
        } else if (theme.equalsIgnoreCase("Green")) {
            out = context.getResources().getString(R.string.theme_option_green);
        } else if (theme.equalsIgnoreCase("Red")) {
            out = context.getResources().getString(R.string.theme_option_red);
        } else if (theme.equalsIgnoreCase("Classic")) {
            out = context.getResources().getString(R.string.theme_option_classic);
        }

        return out;
    }

    /**
     * Saves the selected clock format.
     *
     * @param value Clock format such as 12 or 24.
     */
    public static void setClockFormat(String value) {
        clockFormat = value;
        SharedPreferences.Editor spEditor = preferences.edit();
        spEditor.putString(keyClockFormat, clockFormat);
        spEditor.apply();
    }

    /**
     * @return Selected clock format ID.
     */
    public static String getClockFormat() {
        return clockFormat;
    }

    /**
     * @return Translated clock format name string.
     */
    public static String getClockFormatName(Context context) {
        String out = null;
        // Only the exact values "12" and "24" are recognised; anything else returns null.
        if (clockFormat.equals("12")) {
            out = context.getResources().getString(R.string.clock_option_12_hr);
        } else if (clockFormat.equals("24")) {
            out = context.getResources().getString(R.string.clock_option_24_hr);
        }

        return out;
    }

    /**
     * Saves changes in setting selecting Muhurta icon showing options.
     *
     * @param value Icon type to show muhurta as such as modern or traditional.
     */
    public static void setIconStyle(String value) {
        iconStyle = value;
        SharedPreferences.Editor spEditor = preferences.edit();
        spEditor.putString(keyIconStyle, value);
        spEditor.apply();
    }

    /**
     * @return Sunrise timing type ID.
     */
    public static String getSunriseSnapshot() {
        return sunriseSnapshot;
    }

    /**
     * @return Translated sunrise name string.
     */
    public static String getSunriseSnapshotName(Context context) {
        String out = null;
        // The match is case-sensitive; any other value returns null.
        if (sunriseSnapshot.equals("hindu")) {
            out = context.getResources().getString(R.string.sunrise_snapshot_option_hindu);
        } else if (sunriseSnapshot.equals("astronomical")) {
            out = context.getResources().getString(R.string.sunrise_snapshot_option_astronomical);
        }

        return out;
    }

    /**
     * @return String representing selected language type ID.
     */
    public static String getLanguage() {
        return language;
    }

    /**
     * @return Selected icon style ID.
     */
    public static String getIconStyle() {
        return iconStyle;
    }

    /**
     * @return Translated icon style name string.
     */
    public static String getIconStyleName(Context context) {
        String out = null;
        // The match is case-sensitive on lowercase names; any other value returns null.
        if (iconStyle.equals("modern")) {
            out = context.getResources().getString(R.string.icon_option_modern);
        } else if (iconStyle.equals("traditional")) {
            out = context.getResources().getString(R.string.icon_option_traditional);
        }
        return out;
    }

    /**
     * @return Boolean value for status of reminder icon display in muhurta list.
     */
    public static boolean isAlertIconEnabled() {
        return alertIconEnabled;
    }

    /**
     * @return Translated alert reminder visibility toggle name.
     */
    public static String getAlertIconName(Context context) {
        String out;
        if (alertIconEnabled) {
            out = context.getResources().getString(R.string.alert_icon_option_yes);
        } else {
            out = context.getResources().getString(R.string.alert_icon_option_no);
        }

        return out;
    }

    /**
     * @return Full local time zone name.
     */
    public static String getTimezone() {
        return location.timezone;
    }

    /**
     * @return Offset from Greenwich Mean Time.
     */
    public static double getTimezoneOffset() {
        return location.timezoneOffset;
    }

    /**
     * @return Altitude of selected/derived location.
     */
    public static double getAltitude() {
        return location.altitude;
    }

    /**
     * @return Longitude of selected/derived location.
     */
    public static double getLongitude() {
        return location.longitude;
    }

    /**
     * @return Latitude of selected/derived location.
     */
    public static double getLatitude() {
        return location.latitude;
    }

    /**
     * @return Country name of selected/derived location.
     */
    public static String getCountry() {
        return location.country;
    }

    /**
     * @return State/Province name of selected/derived location.
     */
    public static String getState() {
        return location.state;
    }

    /**
     * @return City name of selected/derived location.
     */
    public static String getCity() {
        return location.city;
    }

    /**
     * @return location object with properties of the selected/derived location.
     */
    public static Location2 getLocation() {
        // Returns the shared object itself, so changes made by the caller show up in every getter.
        return location;
    }
}

package com.jalrovio.drikastrolib.resources;

import android.content.Context;
import android.content.res.TypedArray;

import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.settings.Settings;

import java.util.HashMap;

/**
 * Static resources for town names etc.
 */
public final class NameResources {
    /**
     * Settings.
     */
    private static Settings settings;

    /**
     * City names.
     */
    private static HashMap<Integer, String> cityNames;

    /**
     * Country names.
     */
    private static HashMap<Integer, String> countryNames;

    /**
     * Weekday names.
     */
    private static String[] weekdayNames;

    /**
     * Short weekday names.
     */
    private static String[] weekdayShortNames;

    /**
     * Gregorian month names.
     */
    private static String[] monthNames;

    /**
     * Short Gregorian month names.
     */
    private static String[] monthShortNames;

    /**
     * Numeral strings.
     */
    private static String[] numerals;

    /**
     * Singleton instance.
     */
    private static NameResources instance = null;

    /**
     * Private constructor.
     *
     * @param context
     */
    private NameResources(final Context context) {
        // Initialize settings.
        settings = Settings.getInstance(context);
    }

    /**
     * Singleton instance method.
     *
     * @param context
     * @return Name resource accessor
     */
    public static NameResources getInstance(final Context context) {
        // Tables load only on the first call; later calls with another context reuse them. Calling
        // loadResources directly rebuilds every table.
        if (instance == null) {
            instance = new NameResources(context);
            loadResources(context);
        }

        return instance;
    }

    /**
     * Get numeral string.
     *
     * @param index
     * @return Numeral
     */
    public static String getNumeral(final int index) {
        // These static getters read tables that stay null until getInstance or loadResources has
        // run. Indexes are not range-checked.
        return numerals[index];
    }

    /**
     * Get city name string.
     *
     * @param index
     * @return City name
     */
    public static String getCityName(final Integer index) {
        // Returns null for a code that is not in the table.
        return cityNames.get(index);
    }

    /**
     * Get weekday name string.
     *
     * @param index
     * @return Weekday name
     */
    public static String getWeekday(final int index) {
        return weekdayNames[index];
    }

    /**
     * Get country name string.
     *
     * @param index
     * @return Country name
     */
    public static String getCountryName(final Integer index) {
        return countryNames.get(index);
    }

    /**
     * Load all the resources.
     *
     * @param context
     */
    public static void loadResources(final Context context) {
        // Every call replaces all tables with fresh copies from the context's resources.
        weekdayNames = context.getResources().
                getStringArray(R.array.weekday_names);
        weekdayShortNames = context.getResources().
                getStringArray(R.array.weekday_names_short);

        monthNames = context.getResources().
                getStringArray(R.array.gregorian_month_names);
        monthShortNames = context.getResources().
                getStringArray(R.array.gregorian_month_names_short);

        numerals = context.getResources().getStringArray(R.array.numerals);

        // Map of location codes to city names.
        cityNames = new HashMap<Integer, String>();
        countryNames = new HashMap<Integer, String>();

        // Load location code resources.
        TypedArray locationCodes = context.getResources().
                obtainTypedArray(R.array.geo_city_code_rsc);
        // Code, city and country arrays are parallel, so entry i of each one describes the same
        // place.
        TypedArray locationNames = context.getResources().
                obtainTypedArray(R.array.geo_city_name_rsc);
        TypedArray countryNamesArr = context.getResources().
                obtainTypedArray(R.array.geo_country_name_rsc);

        // Map location codes to city names.
        final int originalEntries = Math.min(locationCodes.length(),
                locationNames.length());

        // The count covers the code and city arrays only. The country array is read at the same
        // positions.
        for (int i = 0; i < originalEntries; i += 1) {
            // A missing code reads as 0. A repeated code keeps the name from its last entry.
            cityNames.put(locationCodes.getInteger(i, 0),
                    locationNames.getString(i));
            countryNames.put(locationCodes.getInteger(i, 0),
                    countryNamesArr.getString(i));
        }

        // Free all the resources.
        locationCodes.recycle();
        // The typed arrays are recycled only after the loop; reading them after this point is not
        // allowed.
        locationNames.recycle();
        countryNamesArr.recycle();
    }

    /**
     * Get short weekday name string.
     *
     * @param index
     * @return Weekday name
     */
    public static String getWeekdayShort(final int index) {
        return weekdayShortNames[index];
    }

    /**
     * Get Gregorian month name string.
     *
     * @param index
     * @return Month name
     */
    public static String getMonthName(final int index) {
        return monthNames[index];
    }

    /**
     * Get short Gregorian month name string.
     *
     * @param index
     * @return Short month name
     */
    public static String getMonthShortName(final int index) {
        return monthShortNames[index];
    }
}

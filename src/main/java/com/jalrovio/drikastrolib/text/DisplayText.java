package com.jalrovio.drikastrolib.text;

import android.content.Context;

import com.jalrovio.drikastrolib.resources.NameResources;
import com.jalrovio.drikastrolib.settings.Settings;

/**
 * Formatting user-visible text.
 */
public final class DisplayText {
    /**
     * Settings.
     */
    private Settings settings;

    /**
     * Name resources.
     */
    private NameResources names;

    /**
     * Singleton instance.
     */
    private static DisplayText instance = null;

    /**
     * Constructor (private).
     *
     * @param context
     */
    private DisplayText(final Context context) {
        // Getting NameResources here also loads the static name tables that the static helpers
        // below read.
        this.settings = Settings.getInstance(context);
        this.names = NameResources.getInstance(context);
    }

    /**
     * Singleton instance accessor.
     *
     * @param context
     * @return Text formatter
     */
    public static DisplayText getInstance(final Context context) {
        // The first caller's context builds the instance; later contexts are ignored.
        if (instance == null) {
            instance = new DisplayText(context);
        }
        return instance;
    }

    /**
     * Get user-visible location label.
     *
     * @param placeCode
     * @return Location label
     */
    public static String getLocationLabel(final Integer placeCode) {
        // Both lookups return null for codes missing from the tables. Each missing part is
        // replaced from Settings on its own, giving "city, country".
        String city = NameResources.getCityName(placeCode);
        String country = NameResources.getCountryName(placeCode);
        if (city == null) {
            city = Settings.getCity();
        }
        if (country == null) {
            country = Settings.getCountry();
        }
        return city + ", " + country;
    }

    /**
     * Convert the digits in the text to localized numerals.
     *
     * @param text
     * @return Localized text.
     */
    public static String localizeDigits(final String text) {
        // Each digit becomes the first character of numerals[value]; for example "12" turns into
        // numerals[1][0] followed by numerals[2][0]. Other characters pass through unchanged. The
        // name tables must already be loaded.
        char[] origStringArr = text.toCharArray();
        StringBuilder out = new StringBuilder();

        for (int i = 0; i < origStringArr.length; i++) {
            if (Character.isDigit(origStringArr[i])) {
                out.append(
                    NameResources.getNumeral(Character.getNumericValue(
                        origStringArr[i])).charAt(0));
            } else {
                out.append(origStringArr[i]);
            }
        }

        return out.toString();
    }
}

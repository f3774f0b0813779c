package com.jalrovio.drikastrolib.util.url;

import android.content.Context;
import android.net.Uri;

import com.jalrovio.drikastrolib.settings.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Build site URLs from components.
 */
public final class UrlBuilder {

    /**
     * Settings.
     */
    private Settings settings;

    /**
     * Marketing medium tracking parameter.
     */
    private String medium;

    /**
     * Marketing source tracking parameter.
     */
    private String source;

    /**
     * Marketing campaign tracking parameter.
     */
    private String campaign;

    /**
     * Singleton instance.
     */
    private static UrlBuilder instance = null;

    /**
     * Constructor (private).
     *
     * @param context
     */
    private UrlBuilder(final Context context) {
        settings = Settings.getInstance(context);
        medium = "dp_app";
        source = "dp_android";
        campaign = "dp_app_torbetra";
    }

    /**
     * Singleton instance accessor.
     *
     * @param context
     * @return URL builder
     */
    public static UrlBuilder getInstance(final Context context) {
        if (instance == null) {
            instance = new UrlBuilder(context);
        }
        return instance;
    }

    /**
     * Build the main site URL.
     *
     * @param webUrl
     * @return URL
     */
    public final String buildUrl(final String webUrl) {
        String urlPath;

        int locationCode = Settings.getCityId();
        // A city id of zero or less has no site code, so the full place details go into the query
        // instead.
        if (locationCode <= 0) {
            urlPath = webUrl + "?l=0";
            // Names are encoded, so a space, "&" or a non-ASCII letter stays inside its value.
            urlPath += "&usr_city=" + Uri.encode(Settings.getCity());
            urlPath += "&usr_state=" + Uri.encode(Settings.getState());
            urlPath += "&usr_country=" + Uri.encode(Settings.getCountry());

            // The pattern always prints four decimals and drops a leading zero. For example,
            // 28.61394 gives "28.6139" and 0.5 gives ".5000". Digits and separators are the US
            // ones, whatever the default locale.
            DecimalFormat df = new DecimalFormat("#.0000", DecimalFormatSymbols.getInstance(Locale.US));
            String latitude = df.format(Settings.getLatitude());
            String longitude = df.format(Settings.getLongitude());
            urlPath += "&usr_latitude=" + latitude;
            urlPath += "&usr_longitude=" + longitude;

            String timezoneName = Settings.getTimezone();
            // UTF-8 is always available, so the catch is not expected to run; if it did, the raw
            // name would be sent. For example, "Asia/Kolkata" becomes "Asia%2FKolkata".
            try {
                timezoneName = URLEncoder.encode(timezoneName, "utf-8");
            } catch (UnsupportedEncodingException ex) {
                // Unsupported character encoding. Nothing to do.
            }
            urlPath += "&usr_timezone=" + timezoneName;
            urlPath += "&rawOffset=" + Settings.getTimezoneOffset();
        } else {
            urlPath = webUrl + "?l=" + locationCode;
        }

        // Tracking parameters are added in both branches, after the location part.
        urlPath += "&utm_source=" + this.source;
        urlPath += "&utm_medium=" + this.medium;
        urlPath += "&utm_campaign=" + this.campaign;

        return urlPath;
    }
}

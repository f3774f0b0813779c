/*
 * Shows the preference screen loaded from dp_preference and keeps each item's summary in step with
 * Settings. onCreate fills the summaries and hooks the alert-icon switch directly, since the
 * shared-preference callback below acts only on list preferences. The fragment listens to
 * SharedPreferences only between onResume and onPause. On each change to a known list key it
 * stores the value through Settings, refreshes the summary and, for most keys, sends a
 * WidgetBroadcaster action. Language and theme changes restart DaSettingsActivity instead of
 * updating in place.
 */
package com.jalrovio.drikastrolib.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.Toast;

import com.torbetra.core.widget.WidgetBroadcaster;
import com.jalrovio.choghadiya.R;

/**
 * This class represents the user preference fragment, and monitors for changes
 * in SharedPreference and UI interaction from each of the PreferenceScreen.
 */
public final class SettingsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private Settings settingsStore;
    private WidgetBroadcaster actionBroadcaster;

    /**
     * Builds the location summary as city, a comma and a space, then country (for example "Pune,
     * India"), and sends the GEO action on every call, so each onResume also sends it.
     */
    private void refreshGeoSummary() {
        Preference geoPref = findPreference(getResources()
                .getString(R.string.key_sp_drikastro_geo));
        geoPref.setSummary(Settings.getCity() + ", " + Settings.getCountry());
        WidgetBroadcaster.sendAction("com.torbetra.core.action.GEO",
                                     getActivity());
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.dp_preference);
        actionBroadcaster = new WidgetBroadcaster();
        settingsStore = Settings.getInstance(getActivity());

        getPreferenceScreen().getSharedPreferences();

        ListPreference langPref = (ListPreference) findPreference(getResources()
                .getString(R.string.key_sp_app_language));
        langPref.setSummary(Settings.getLanguageName(getActivity()));

        ListPreference themePref = (ListPreference) findPreference(getResources()
                .getString(R.string.key_sp_app_theme));
        // Only the theme list has its value set from Settings here; the other lists keep the value
        // the preference loaded itself.
        themePref.setValue(Settings.getTheme());
        themePref.setSummary(Settings.getThemeName(getActivity()));

        ListPreference clockPref = (ListPreference) findPreference(getResources()
                .getString(R.string.key_sp_drikastro_clock));
        clockPref.setSummary(Settings.getClockFormatName(
                                     getActivity()));

        ListPreference sunrisePref =
                (ListPreference) findPreference(getResources()
                        .getString(R.string.key_sp_sunrise_snapshot));
        sunrisePref.setSummary(
                Settings.getSunriseSnapshotName(getActivity()));

        ListPreference iconPref =
            (ListPreference) findPreference(
                getResources().getString(R.string.key_sp_muhurta_icon));
        iconPref.setSummary(Settings.getIconStyleName(getActivity()));

        // Declared final so the anonymous listener below can read it and rewrite its summary.
        final SwitchPreference alertIconPref =
            (SwitchPreference) findPreference(
                getResources().getString(R.string.key_sp_muhurta_alert_icon));
        alertIconPref.setSummary(Settings.getAlertIconName(getActivity()));
        alertIconPref.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object o) {
                        // A value that is not a Boolean changes nothing here, yet the method still
                        // returns true, so the framework accepts the new value anyway.
                        if (o instanceof Boolean) {
                            Boolean enabled = (Boolean) o;

                            // Settings is updated before its name is read back, so the summary
                            // shows the new state rather than the old one.
                            Settings.setAlertIconEnabled(enabled);
                            alertIconPref.setSummary(
                                Settings.getAlertIconName(getActivity()));

                            WidgetBroadcaster.sendAction(
                                "com.torbetra.core.action.ALERTICON",
                                getActivity());
                        }
                        return true;
                    }
                });

        /*
         * GeoSummary is also refreshed in onResume.
         */
        refreshGeoSummary();
    }

    @Override
    public final void onPause() {
        // This pairs with the registration in onResume, so changes made while the fragment is
        // paused fire no callback and leave the list summaries as they were.
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                             .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                             .registerOnSharedPreferenceChangeListener(this);
        refreshGeoSummary();
    }

    @Override
    public final void onSharedPreferenceChanged(
            final SharedPreferences prefs,
            final String key) {
        // findPreference gives null for a key not on this screen, and instanceof is false for
        // null, so such keys and the alert-icon switch pass through with no action.
        final Preference pref = findPreference(key);
        if (pref instanceof ListPreference) {
            final ListPreference listPref = (ListPreference) pref;
            final String langKey = getResources()
                    .getString(R.string.key_sp_app_language);
            final String themeKey = getResources()
                    .getString(R.string.key_sp_app_theme);
            final String clockKey = getResources()
                    .getString(R.string.key_sp_drikastro_clock);
            final String sunriseSnapshotKey = getResources()
                    .getString(R.string.key_sp_sunrise_snapshot);
            final String muhurtaIconKey = getResources()
                    .getString(R.string.key_sp_muhurta_icon);

            // Keys are matched ignoring case, and each branch hands listPref.getValue() to the
            // matching Settings setter.
            if (key.equalsIgnoreCase(langKey)) {
                // The LANGUAGE action is sent before Settings.setLanguage runs, while the toast
                // shows the name read after the change.
                WidgetBroadcaster.sendAction(
                                "com.torbetra.core.action.LANGUAGE",
                                getActivity());

                Settings.setLanguage(listPref.getValue());
                pref.setSummary(Settings.getLanguageName(getActivity()));
                Toast.makeText(getActivity(),
                        Settings.getLanguageName(getActivity()),
                        Toast.LENGTH_SHORT).show();

                // Forcing the DaSettingsActivity to restart.
                Intent i = new Intent(getActivity(), DaSettingsActivity.class);
                startActivity(i);
                // Finishing after starting the new instance keeps the old screen, built with the
                // previous language, from being left behind the new one.
                getActivity().finish();
            } else if (key.equalsIgnoreCase(themeKey)) {
                // Unlike the other list keys, a theme change sends no widget action.
                Settings.setTheme(listPref.getValue());
                pref.setSummary(Settings.getThemeName(getActivity()));

                // Forcing the DaSettingsActivity to restart.
                Intent i = new Intent(getActivity(), DaSettingsActivity.class);
                startActivity(i);
                getActivity().finish();
            } else if (key.equalsIgnoreCase(clockKey)) {
                // The CLOCK, SUNRISESNAPSHOT and ICON branches each send their action first, then
                // store the value and refresh the summary, with no restart.
                WidgetBroadcaster.sendAction(
                                "com.torbetra.core.action.CLOCK",
                                getActivity());

                Settings.setClockFormat(listPref.getValue());
                pref.setSummary(
                        Settings.getClockFormatName(getActivity()));
            } else if (key.equalsIgnoreCase(sunriseSnapshotKey)) {
                WidgetBroadcaster.sendAction(
                        "com.torbetra.core.action.SUNRISESNAPSHOT",
                            getActivity());

                Settings.setSunriseSnapshot(listPref.getValue());
                pref.setSummary(
                        Settings.getSunriseSnapshotName(getActivity()));
            } else if (key.equalsIgnoreCase(muhurtaIconKey)) {
                WidgetBroadcaster.sendAction(
                    "com.torbetra.core.action.ICON",
                        getActivity());

                Settings.setIconStyle(listPref.getValue());
                pref.setSummary(Settings.getIconStyleName(getActivity()));
            }
        }
    }
}

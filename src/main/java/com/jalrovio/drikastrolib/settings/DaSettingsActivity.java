/*
 * Hosts the settings fragment. onCreate sets the layout, ads and toolbar, then loads the Settings
 * singleton before placing the fragment in its container. onResume reports a screen view to
 * analytics each time the screen comes back.
 */
package com.jalrovio.drikastrolib.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torbetra.core.main.DpBaseActivity;
import com.jalrovio.choghadiya.R;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Activity hosting the application settings fragment.
 */

public class DaSettingsActivity extends DpBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choghadiya_settings);
        setupAdView();
        updateToolbar(null);
        // Loading the singleton first fills the static settings from storage before the fragment
        // is added.
        appSettings = Settings.getInstance(this);
        SettingsFragment settingsFragment = new SettingsFragment();
        getFragmentManager().beginTransaction().replace(R.id.settings_preference_container, settingsFragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        appTracker.set("&cd", getString(R.string.analytics_screen_app_settings));
        appTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public final void updateToolbar(View view) {
        // The settings icon is set before the base toolbar update runs.
        ImageView imageView = findViewById(R.id.imageview_title_bar_icon);
        imageView.setImageResource(R.mipmap.icon_actionbar_settings);
        super.updateToolbar(view);
    }
}

package com.torbetra.core.views.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torbetra.core.main.DpBaseActivity;
import com.torbetra.core.widget.WidgetBroadcaster;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.app.DaApplication;
import com.jalrovio.drikastrolib.settings.Settings;
import com.jalrovio.drikastrolib.text.DisplayText;
import com.jalrovio.drikastrolib.util.theme.ThemeDrawables;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

/**
 * The parent fragment class with super class reference variables.
 *
 */

public class BaseAdFragment extends Fragment {
    /** Instance reference to preferences. */
    protected Settings preferences;

    /** Instance reference to ThemeDrawables. */
    protected ThemeDrawables helper;

    /** Instance reference to DpBaseActivity. */
    protected DpBaseActivity mainActivity;

    /** Instance reference to DisplayText. */
    protected DisplayText displayText;

    /** Instance reference to WidgetBroadcaster. */
    protected WidgetBroadcaster broadcaster;

    /** Instance reference to AdView. */
    protected AdView adView;

    /** Instance reference for app tracking. */
    protected Tracker tracker;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /* Get super parent class references. */
        broadcaster = new WidgetBroadcaster();
        // The helpers are built from getContext(), and getActivity() must return a DpBaseActivity
        // or the cast below throws.
        helper = new ThemeDrawables(getContext());
        preferences = Settings.getInstance(getContext());
        displayText = DisplayText.getInstance(getContext());
        mainActivity = (DpBaseActivity) getActivity();

        /* Setup ad view. */
        adView = (AdView) getView().findViewById(R.id.admob_adunit);
        // The ad unit may be absent from the layout; with no view, the ad load and every ad
        // lifecycle call are skipped.
        if (adView != null) {
            // Ads-free users get the slot set to GONE, so it takes no layout space.
            if (!Settings.isAdsFree()) {
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                adView.setVisibility(View.GONE);
            }
        }

        /* Retrieve a Tracker object. */
        tracker = ((DaApplication) getActivity().getApplication()).getTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad call runs after the base call here, but before it in onDestroy().
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public final void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}

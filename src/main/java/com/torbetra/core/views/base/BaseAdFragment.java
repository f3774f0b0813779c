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

/**
 * The parent fragment class with super class reference variables.
 *
 */

public class BaseAdFragment extends Fragment {
    /** Instance reference to preferences. */
    protected Settings preferences;

    /** Instance reference to application resources. */
    protected ThemeDrawables helper;

    /** Instance reference to DpBaseActivity. */
    protected DpBaseActivity mainActivity;

    /** Instance reference to DisplayText. */
    protected DisplayText cacheHelper;

    /** Instance reference to WidgetBroadcaster. */
    protected WidgetBroadcaster analyticsTracker;

    /** Instance reference to AdView. */
    protected AdView adView;

    /** Instance reference for app tracking. */
    protected com.google.android.gms.a.i tracker;

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        /* Get super parent class references. */
        analyticsTracker = new WidgetBroadcaster();
        // The helpers are built from g(), and h() must return a DpBaseActivity or the cast below
        // throws.
        helper = new ThemeDrawables(g());
        preferences = Settings.getInstance(g());
        cacheHelper = DisplayText.getInstance(g());
        mainActivity = (DpBaseActivity) h();

        /* Setup ad view. */
        adView = (AdView) r().findViewById(R.id.admob_adunit);
        // The ad unit may be absent from the layout; with no view, the ad load and every ad
        // lifecycle call are skipped.
        if (adView != null) {
            // Ads-free users get the slot set to GONE, so it takes no layout space.
            if (!Settings.isAdsFree()) {
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().a();
                adView.a(adRequest);
            } else {
                adView.setVisibility(View.GONE);
            }
        }

        /* Retrieve a Tracker object. */
        tracker = ((DaApplication) h().getApplication()).getTracker();
    }

    @Override
    public void s() {
        super.s();
        // The ad call runs after the base call here, but before it in u().
        if (adView != null) {
            adView.a();
        }
    }

    @Override
    public final void u() {
        if (adView != null) {
            adView.c();
        }
        super.u();
    }
}

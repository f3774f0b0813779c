/*
 * Wraps a single interstitial ad: the constructor binds it to the ad unit id from string resources
 * and installs a close listener, and every load goes through requestAd with a new request. Once a
 * shown ad is closed, the next one starts loading at once; reload lets callers start a load
 * themselves.
 */
package com.jalrovio.drikastrolib.ads;

import android.content.Context;

import com.jalrovio.choghadiya.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class InterstitialAds {
    private Context context;
    public static int adFrequency = 4;
    public InterstitialAd interstitialAd;
    /** Constructor */
    public InterstitialAds(Context context) {
        this.context = context;
        // The constructor does not load anything, so no ad is fetched until reload is called.
        interstitialAd = new InterstitialAd(this.context);
        interstitialAd.setAdUnitId(this.context.getString(
                R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {
                requestAd();
            }});
    }
    public final void reload() {
        requestAd();
    }
    protected final void requestAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}

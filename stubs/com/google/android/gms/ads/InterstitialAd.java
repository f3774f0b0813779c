package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/*
 * Stand-in for Google Mobile Ads' InterstitialAd. Nothing is fetched or displayed: loadAd marks
 * the ad loaded, show() writes a log line (tag "InterstitialAd"), uses the ad up and calls the
 * listener's onAdClosed, as a real ad does once the user closes it.
 */
public class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Set at once, whereas a real ad counts as loaded only after its fetch succeeds.
        loaded = true;
        Log.i(TAG, "loaded interstitial ad for unit " + adUnitId);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.w(TAG, "show() called before the interstitial ad was loaded");
            return;
        }
        loaded = false;
        Log.i(TAG, "showed interstitial ad for unit " + adUnitId);
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}

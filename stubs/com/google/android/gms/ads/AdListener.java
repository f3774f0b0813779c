package com.google.android.gms.ads;

/*
 * Stand-in for Google Mobile Ads' AdListener: the one callback the app overrides. The stand-in
 * InterstitialAd calls onAdClosed right after it "shows" its ad.
 */
public abstract class AdListener {

    /** Called when a shown ad is closed. */
    public void onAdClosed() {
    }
}

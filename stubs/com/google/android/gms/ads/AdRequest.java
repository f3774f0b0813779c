package com.google.android.gms.ads;

/*
 * Stand-in for Google Mobile Ads' AdRequest. No ad service is used here: a request carries
 * nothing and only marks, when an AdView or InterstitialAd is given it, that an ad was asked for.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /** Builds an empty request. */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

/*
 * Stand-in for GoogleAnalytics, which builds the app's Tracker.
 * No service is reached: hits are written to the log as they are sent, so there are none to
 * dispatch.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void dispatchLocalHits() {
        Log.i("GoogleAnalytics", "no hits to dispatch: each hit is logged when sent");
    }

    /**
     * Needs no tracking id, unlike the real newTracker.
     */
    public Tracker newTracker() {
        return new Tracker();
    }
}

/*
 * Application subclass that owns one analytics tracker, built on first request and reused after
 * that.
 */
package com.jalrovio.drikastrolib.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class DaApplication extends Application {

    private Tracker tracker;

    /**
     * Lazily creates and returns the tracker for this application.
     * 
     * @return tracker
     */
    public final synchronized Tracker getTracker() {
        if (tracker == null) {
        	GoogleAnalytics builder = GoogleAnalytics.getInstance(this);
            // Sends analytics hits held on the device before the tracker is configured.
            builder.dispatchLocalHits();
            tracker = builder.newTracker();
            tracker.enableExceptionReporting(true);
        	tracker.enableAdvertisingIdCollection(true);
            // Activities are not tracked automatically, so screens must be reported by callers.
            tracker.enableAutoActivityTracking(false);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

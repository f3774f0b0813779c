package com.jalrovio.drikastrolib.app;

import android.app.Application;

import com.google.android.gms.tracking.e;
import com.google.android.gms.a.i;

public class DaApplication extends Application {

    private i tracker;

    /**
     * Lazily creates and returns the tracker for this application.
     * 
     * @return tracker
     */
    public final synchronized i getTracker() {
        // The tracker is built only on the first call. Synchronization makes concurrent callers
        // share one instance.
        if (tracker == null) {
        	e builder = e.getInstance(this);
            builder.dispatchLocalHits();
            tracker = builder.newTracker();
            tracker.enableExceptionReporting(true);
        	tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(false);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

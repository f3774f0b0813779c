package com.google.android.gms.tracking;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.a.i;

/*
 * Stand-in for GoogleAnalytics, which builds the app's tracker (com.google.android.gms.a.i).
 * No service is reached: hits are written to the log as they are sent, so there are none to
 * dispatch.
 */
public final class e {
    private static e instance;

    private e() {
    }

    public static synchronized e getInstance(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    public void dispatchLocalHits() {
        Log.i("GoogleAnalytics", "no hits to dispatch: each hit is logged when sent");
    }

    public i newTracker() {
        return new i();
    }
}

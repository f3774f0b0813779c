/*
 * Writes a single debug log line under the AlmanacCore tag when the first launch ends; it holds no
 * state and changes nothing.
 */
package com.jalrovio.drikastrolib.launch;

import android.util.Log;

/**
 * Marks the end of the app's first launch.
 */
public final class DaFirstLaunch {

    /**
     * Called by Settings.markFirstLaunchDone once the first launch flag is cleared and queued for
     * storage, after a city was picked on first launch.
     */
    public static void onCompleted() {
        Log.d("AlmanacCore", "first launch completed...");
    }
}

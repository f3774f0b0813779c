/*
 * Writes a single debug log line under the AlmanacCore tag as the legacy geo settings upgrade
 * begins; it holds no state and changes nothing.
 */
package com.jalrovio.drikastrolib.upgrade;

import android.util.Log;

/**
 * Upgrade from stored version codes up to 3, which kept each geo value under a key of its own.
 */
public final class LegacyUpgrade {

    /**
     * Called by DpBaseActivity.onCreate just before it folds the legacy geo keys into the single
     * geo data string.
     */
    public static void prepare() {
        Log.d("AlmanacCore", "legacy geo settings found. Upgrading...");
    }
}

/*
 * Forwards each purchases-updated broadcast to one callback and ignores the intent's contents. It
 * receives only after being registered with a filter for ACTION, as the subscription dialog's
 * setup listener does.
 */
package com.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's broadcast that the user's purchases have changed and tells the callback.
 */
public final class IabBroadcastListener extends BroadcastReceiver {
    /** The action the store broadcasts when purchases change. */
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    /** Called when purchases have changed, e.g. after a purchase made outside the app. */
    public interface BroadcastCallback {
        void receivedBroadcast();
    }

    private final BroadcastCallback callback;

    public IabBroadcastListener(
            final BroadcastCallback callback
    ) {
        this.callback = callback;
    }

    @Override
    public final void onReceive(
            final Context context,
            final Intent intent
    ) {
        // Neither context nor intent is read, so the callback must look up the new state itself.
        callback.receivedBroadcast();
    }
}

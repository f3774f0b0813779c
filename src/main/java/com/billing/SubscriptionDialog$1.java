/*
 * Finishes the subscription dialog's billing start-up once the helper reports that setup is over.
 * A failure is only logged. Otherwise a purchase-update receiver is registered on the dialog's
 * activity and an inventory query is run, whose answer goes to the dialog's inventory listener. It
 * reads and writes the dialog's iabHelper, receiver and activity fields directly.
 */
package com.billing;

import android.content.IntentFilter;
import android.util.Log;

import com.billing.util.IabBroadcastListener;
import com.billing.util.IabHelper;
import com.billing.util.IabResult;

/**
 * Setup listener of the subscription dialog's billing helper: on success it listens for the
 * store's purchase updates and queries the subscriptions the user owns.
 */
public final class SubscriptionDialog$1 implements IabHelper.SetupFinishedListener {
    private final SubscriptionDialog dialog;

    public SubscriptionDialog$1(
            final SubscriptionDialog dialog
    ) {
        this.dialog = dialog;
    }

    @Override
    public final void onSetupFinished(
            final IabResult result
    ) {
        Log.d("BillingLog", "Setup finished.");

        // On failure no receiver is registered and no query is made.
        if (result.isFailure()) {
            SubscriptionDialog.logError("Problem setting up in-app billing: " + result);
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (null == dialog.iabHelper) {
            return;
        }

        // The store sends this broadcast when purchases change outside the app.
        dialog.receiver = new IabBroadcastListener(dialog);
        // The dialog itself is passed as the receiver's callback, so every matching broadcast
        // reaches it.
        dialog.activity.registerReceiver(dialog.receiver,
                new IntentFilter(IabBroadcastListener.ACTION));

        Log.d("BillingLog", "Setup successful. Querying inventory.");
        try {
            // IabHelper runs this query on the calling thread and tells the listener before
            // returning. When another operation still holds the helper's async flag it throws
            // instead, and no query is made.
            dialog.iabHelper.queryInventoryAsync(dialog.inventoryListener);
        } catch (final IabHelper.AsyncOperationException e) {
            SubscriptionDialog.logError("Error querying inventory. Another async operation in progress.");
        }
    }
}

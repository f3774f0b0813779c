/*
 * Completes IabHelper's setup when the billing service binds. It stores the service on the helper,
 * probes subscription support, marks the helper set up and reports the outcome to the setup
 * listener. Android calls the two connection methods, and the helper's disposed flag makes a late
 * connection do nothing.
 */
package com.billing.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * The connection to the store's billing service that finishes the helper's setup: once connected
 * it asks whether subscriptions and subscription updates are supported, then tells the setup
 * listener.
 */
public final class IabHelper$1 implements ServiceConnection {
    private final IabHelper helper;
    private final IabHelper.SetupFinishedListener listener;

    public IabHelper$1(
            final IabHelper helper,
            final IabHelper.SetupFinishedListener listener
    ) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public final void onServiceDisconnected(
            final ComponentName name
    ) {
        helper.logDebug("Billing service disconnected.");
        // Only service is cleared; setupDone keeps its value.
        helper.service = null;
    }

    @Override
    public final void onServiceConnected(
            final ComponentName name,
            final IBinder binder
    ) {
        // When the helper was disposed before the bind completed, nothing is stored and the setup
        // listener is never told.
        if (helper.disposed) {
            return;
        }
        helper.logDebug("Billing service connected.");
        helper.service = IInAppBillingService.Stub.asInterface(binder);
        final String packageName = helper.context.getPackageName();
        try {
            // API 5 replaces one subscription with another; API 3 buys subscriptions.
            helper.subscriptionUpdateSupported = 0 == helper.service.isBillingSupported(5, packageName, "subs");
            // isBillingSupported returns 0 when supported. Because || short-circuits, the API 3
            // probe runs only when API 5 is not supported.
            helper.subscriptionsSupported = helper.subscriptionUpdateSupported
                    || 0 == helper.service.isBillingSupported(3, packageName, "subs");
            helper.logDebug("Subscriptions " + (helper.subscriptionsSupported ? "" : "NOT ")
                    + "available, updates " + (helper.subscriptionUpdateSupported ? "" : "NOT ") + "available.");
            // setupDone becomes true only after both probes have returned. A RemoteException
            // leaves it false and reports -1001 instead of success.
            helper.setupDone = true;
        } catch (final RemoteException e) {
            listener.onSetupFinished(new IabResult(-1001, "RemoteException while setting up in-app billing."));
            return;
        }
        listener.onSetupFinished(new IabResult(0, "Setup successful."));
    }
}

/*
 * Stand-in for the Play store's billing service, for tests: it answers as for a user who has not
 * paid. Subscriptions are supported, nothing is owned, and a buy request gets a buy intent that
 * only opens the store's purchase screen, so no purchase is completed by it. A test registers it
 * for the intent com.android.vending.billing.InAppBillingService.BIND; a test that needs other
 * answers overrides these methods in its own subclass.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class UnpaidBillingService extends IInAppBillingService.Stub {
    private final Context context;

    public UnpaidBillingService(final Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(final int apiVersion, final String packageName, final String type) {
        // Always 0 for any API version and type, while the Play service answers 3 for an API
        // version it does not support.
        return 0;
    }

    @Override
    public Bundle getBuyIntent(final int apiVersion, final String packageName, final String sku,
            final String type, final String developerPayload) {
        final Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        final Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE");
        purchaseScreen.setPackage("com.android.vending");
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(final int apiVersion, final String packageName, final String type,
            final String continuationToken) {
        final Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(final int apiVersion, final String packageName,
            final List<String> oldSkus, final String newSku, final String type,
            final String developerPayload) {
        // oldSkus is ignored and nothing is replaced, unlike the Play service.
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }
}

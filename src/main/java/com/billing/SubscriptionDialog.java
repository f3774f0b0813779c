/*
 * Runs the ads-free subscription purchase on Google Play in-app billing and keeps the app's
 * ads-free state in line with what the user owns. Dialog clicks pick one of two SKUs. The positive
 * button launches a subscription buy intent through iabHelper's service, or a replace intent when
 * a different subscription is already owned. The purchase result reaches purchaseListener, and
 * billing broadcasts trigger an inventory query handled by inventoryListener. Both listeners
 * update adsFree, autoRenewing and purchasedSku, write adsFree to Settings, and recreate the
 * activity when it flips. iabHelper must be assigned and set up by the caller before a broadcast
 * or a purchase click, and both listeners treat a null iabHelper as disposed.
 */
package com.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.billing.util.IabBroadcastListener;
import com.billing.util.IabHelper;
import com.billing.util.IabResult;
import com.billing.util.Inventory;
import com.billing.util.Purchase;
import com.torbetra.core.main.DpBaseActivity;
import com.jalrovio.drikastrolib.settings.Settings;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles the subscription dialog and the in-app purchases for the ads-free version.
 */
public final class SubscriptionDialog
        implements DialogInterface.OnClickListener, IabBroadcastListener.BroadcastCallback {

    /**
     * The constructor's context cast to DpBaseActivity; it launches the buy intent and is
     * recreated when the ads-free state changes.
     */
    public DpBaseActivity activity;
    public Context context;
    private Settings settings;

    public IabBroadcastListener receiver;
    public IabHelper iabHelper;
    private boolean setupDone = false;
    /**
     * True once a purchase of either ads-free SKU passes verifyPurchase; mirrored into Settings so
     * the rest of the app can read it.
     */
    public boolean adsFree = false;
    public boolean autoRenewing = false;
    /**
     * SKU of the subscription currently owned and auto-renewing, or empty when there is none;
     * onClick compares it with the chosen SKU to decide whether to replace it.
     */
    public String purchasedSku = "";
    /**
     * Dialog options 0 and 1 map to defaultSku and alternateSku; both are cleared after every
     * purchase attempt, so the caller must set them again before showing the dialog.
     */
    public String defaultSku = "";
    public String alternateSku = "";
    private String selectedSku = "";
    public final String publicKey =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjA24KLzXbmeVyHgmnUVQ0OH1fFZ7GzGXbMwT5n+6nKUFRjTHq//aPt+Q/WsDyC0/wZFXHpL4iCdF6YVRfgFpvuN1L+RhSdHjLzK0kGzaMjgvt2XmNtBfd0o+ln0U9TwDypj7eTaOCRxObzRS80Uuv/kAuNG+jvRtd9TMVqzSJ2CqrSIPuTtjiDBXQkH40P"
            + new StringBuilder(
                "iHGFYs/+X72MYM1pd+FAKlDA/CEbGuoI7v3MtDMPxO3zJyVbun7ix/iUX6h89PG8++IvOvy4mRwTBYe6IwBazTeAIQQEZiLF5hHB/un/VbnIjP26FpJA+GB9DuP8jVnFO0IoQHzEW8hgFJUykN2RRyTwIDAQAB")
                    .toString();

    /** Tag identifying logs related to in-app purchase. */
    private static final String IN_APP_PURCHASE_TAG = "BillingLog";

    // Auxiliary routine to log error messages.
    public static void logError(final String message) {
        // Logged at debug level under the shared billing tag, so all purchase messages can be
        // filtered together.
        Log.d(IN_APP_PURCHASE_TAG, "**** In App Purchase Error: " + message);
    }

    // Callback for when a purchase is finished
    private IabHelper.OnPurchaseFinishedListener purchaseListener =
            new IabHelper.OnPurchaseFinishedListener() {
                @Override
                public final void onPurchaseFinished(
                        IabResult result,
                        Purchase purchase
                ) {
                    Log.d(
                            IN_APP_PURCHASE_TAG,
                            "Purchase finished: " + result + ", purchase: " + purchase
                    );

                    // if we were disposed of in the meantime, quit.
                    if (null == iabHelper) {
                        return;
                    }

                    if (result.isFailure()) {
                        logError("Error purchasing: " + result);
                        return;
                    }
                    // A purchase whose developer payload does not match the expected hash is only
                    // logged, and no state changes.
                    if (!verifyPurchase(purchase)) {
                        logError("Error purchasing. Authenticity verification failed.");
                        return;
                    }

                    Log.d(IN_APP_PURCHASE_TAG, "Purchase successful.");

                    // Only the two ads-free SKUs unlock anything; any other successful SKU is
                    // logged and otherwise ignored.
                    if (purchase.sku.equals("ads_free_choghadiya_monthly") ||
                                purchase.sku.equals("ads_free_choghadiya_app")) {
                        Log.d(IN_APP_PURCHASE_TAG, "Infinite ads free subscription purchased.");
                        adsFree = true;
                        // The stored flag is read before it is overwritten, so the activity is
                        // rebuilt only on a real change: false to true recreates it, true to true
                        // does not.
                        final boolean oldAdsFree = Settings.isAdsFree();
                        Settings.setAdsFree(adsFree);
                        if (oldAdsFree != adsFree) {
                            SubscriptionDialog.this.activity.recreate();
                        }
                        autoRenewing = purchase.autoRenewing;
                        purchasedSku = purchase.sku;
                    }
                }
            };

    public SubscriptionDialog(
            final Context context
    ) {
        // The context must be a DpBaseActivity or this cast throws; the application context is
        // kept separately for longer-lived use.
        activity = (DpBaseActivity) context;
        this.context = activity.getApplicationContext();
        settings = Settings.getInstance(context);
    }

    // Verifies the developer payload of a purchase.
    private static boolean verifyPurchase(
            final Purchase purchase
    ) {
        // The payload must equal the hash of the same fixed string that onClick sends as the
        // payload, so only purchases launched with that payload verify. If hashing throws
        // NoSuchAlgorithmException, result stays false and the purchase is rejected.
        final String secretKey = purchase.developerPayload;
        boolean result = false;
        try {
            result = secretKey.equals(HashUtil.hash("YOUR_PAYLOAD_SECRET"));
        } catch (final NoSuchAlgorithmException e) {
        }
        return result;
    }

    /**
     * Get broadcast notification that an in-app billing update has occurred
     * and query the inventory again.
     */
    @Override
    public final void receivedBroadcast() {
        Log.d(
                IN_APP_PURCHASE_TAG,
                "Received broadcast notification. Querying inventory."
        );
        try {
            // The helper runs one async operation at a time; if a purchase or query is still
            // running, this update is logged and dropped, not queued.
            iabHelper.queryInventoryAsync(inventoryListener);
        } catch (final IabHelper.AsyncOperationException e) {
            logError("Error querying inventory. Another async operation in progress.");
        }
    }

    // Listener that's called when we finish querying the items and
    // subscriptions we own.
    IabHelper.OnInventoryQueryListener inventoryListener =
            new IabHelper.OnInventoryQueryListener() {
                @Override
                public final void onInventoryQueried(
                        IabResult result,
                        Inventory inventory
                ) {
                    // Have we been disposed of in the meantime? If so,
                    // quit.
                    if (null == iabHelper) {
                        return;
                    }

                    if (result.isFailure()) {
                        logError("Failed to query inventory: " + result);
                        return;
                    }

                    final Purchase adsFreeMonthlyPurchase = inventory.getPurchase("ads_free_choghadiya_monthly");
                    final Purchase adsFreeAppPurchase = inventory.getPurchase("ads_free_choghadiya_app");

                    // The monthly SKU takes precedence: if both purchases are auto-renewing,
                    // purchasedSku becomes the monthly one.
                    if (null != adsFreeMonthlyPurchase && adsFreeMonthlyPurchase.autoRenewing) {
                        purchasedSku = "ads_free_choghadiya_monthly";
                        autoRenewing = true;
                    } else if (null != adsFreeAppPurchase && adsFreeAppPurchase.autoRenewing) {
                        purchasedSku = "ads_free_choghadiya_app";
                        autoRenewing = true;
                    } else {
                        // Owned but non-renewing purchases land here. For example, a verified
                        // monthly purchase with autoRenewing false leaves purchasedSku empty and
                        // autoRenewing false, yet adsFree below is still true.
                        purchasedSku = "";
                        autoRenewing = false;
                    }

                    // Determine whether user should see ads.
                    adsFree = (null != adsFreeMonthlyPurchase &&
                                        SubscriptionDialog.verifyPurchase(adsFreeMonthlyPurchase)) ||
                                        (null != adsFreeAppPurchase &&
                                                 SubscriptionDialog.verifyPurchase(adsFreeAppPurchase));
                    // Same change-only recreation as in purchaseListener, so a query confirming
                    // the stored state causes no activity restart.
                    final boolean oldAdsFree = Settings.isAdsFree();
                    Settings.setAdsFree(adsFree);
                    if (oldAdsFree != adsFree) {
                        activity.recreate();
                    }
                }
            };

    /**
     * Handles dialog click events.
     * @param dialog - The dialog that's been clicked.
     * @param which - Which item or button has been clicked.
     */
    @Override
    public final void onClick(
            final DialogInterface dialog,
            final int which
    ) {
        // First option clicked.
        if (0 == which) {
            // Choosing an option only records the SKU; nothing is bought until the positive button
            // is pressed.
            selectedSku = defaultSku;
        }
        // Second option clicked.
        else if (1 == which) {
            selectedSku = alternateSku;
        }
        // Positive button clicked: start the purchase.
        else if (DialogInterface.BUTTON_POSITIVE == which) {
            String appSecretKey = "";
            try {
                // The same hash that verifyPurchase expects is sent as the developer payload, so
                // purchases launched here pass verification when they return.
                appSecretKey = HashUtil.hash("YOUR_PAYLOAD_SECRET");
            }
            catch (final NoSuchAlgorithmException e) {
            }

            // If no option was chosen, use the default one.
            if (TextUtils.isEmpty(selectedSku)) {
                // Pressing buy without touching an option buys the default SKU.
                selectedSku = defaultSku;
            }

            // Subscribe!
            List<String> upgradeSkus = null;

            // If the user already owns a different subscription, replace it.
            if (!TextUtils.isEmpty(purchasedSku) && !purchasedSku.equals(selectedSku)) {
                // Replacement applies only when the owned SKU differs from the chosen one. For
                // example, owning the monthly SKU and choosing the app SKU gives upgradeSkus
                // [monthly] and takes the replace path; choosing the owned SKU again uses a plain
                // buy.
                upgradeSkus = new ArrayList<String>();
                upgradeSkus.add(purchasedSku);
            }

            Log.d(IN_APP_PURCHASE_TAG, "Launching purchase flow for ads free subscription.");
            try {
                final IabHelper helper = iabHelper;
                final Activity launcher = activity;
                final String sku = selectedSku;
                final IabHelper.OnPurchaseFinishedListener listener = purchaseListener;
                // These checks must come first: flagStartAsync claims the helper's single async
                // slot. Every failure branch below calls flagEndAsync to release it, while the
                // success path leaves it set because the purchase is still running.
                helper.checkNotDisposed();
                helper.checkSetupDone("launchPurchaseFlow");
                helper.flagStartAsync("launchPurchaseFlow");
                if (!helper.subscriptionsSupported) {
                    // Without subscription support no intent is sent; the listener gets a failure
                    // with a null purchase and logs it.
                    final IabResult failure = new IabResult(-1009, "Subscriptions are not available.");
                    helper.flagEndAsync();
                    if (listener != null) {
                        listener.onPurchaseFinished(failure, null);
                    }
                } else {
                    try {
                        helper.logDebug("Constructing buy intent for " + sku + ", item type: subs");
                        final boolean replacing = upgradeSkus != null && !upgradeSkus.isEmpty();
                        // Replacing needs subscription-update support, which is checked separately
                        // from plain subscriptions.
                        if (replacing && !helper.subscriptionUpdateSupported) {
                            final IabResult failure = new IabResult(-1011, "Subscription updates are not available.");
                            helper.flagEndAsync();
                            if (listener != null) {
                                listener.onPurchaseFinished(failure, null);
                            }
                        } else {
                            final Bundle buyIntentBundle;
                            if (replacing) {
                                // The replace call uses billing API version 5 with the list of
                                // SKUs to replace, while a plain buy uses version 3. Both pass the
                                // package name, item type "subs" and the payload hash.
                                buyIntentBundle = helper.service.getBuyIntentToReplaceSkus(5,
                                        helper.context.getPackageName(), upgradeSkus, sku, "subs", appSecretKey);
                            } else {
                                buyIntentBundle = helper.service.getBuyIntent(3,
                                        helper.context.getPackageName(), sku, "subs", appSecretKey);
                            }
                            // A response code of 0 means the buy intent was created; any other
                            // code ends the flow and is reported to the listener.
                            final int response = helper.getResponseCodeFromBundle(buyIntentBundle);
                            if (response != 0) {
                                helper.logError("Unable to buy item, Error response: "
                                        + IabHelper.getResponseDesc(response));
                                helper.flagEndAsync();
                                final IabResult failure = new IabResult(response, "Unable to buy item");
                                if (listener != null) {
                                    listener.onPurchaseFinished(failure, null);
                                }
                            } else {
                                final PendingIntent pendingIntent =
                                        (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                                helper.logDebug("Launching buy intent for " + sku + ". Request code: 10008");
                                // The request code, listener and item type are stored on the
                                // helper before launching, so they are in place when the result
                                // for request code 10008 returns to the activity.
                                helper.requestCode = 10008;
                                helper.purchaseListener = listener;
                                helper.purchasingItemType = "subs";
                                // An empty fill-in intent and zero flags launch the pending buy
                                // intent unchanged.
                                launcher.startIntentSenderForResult(pendingIntent.getIntentSender(), 10008,
                                        new Intent(), 0, 0, 0);
                            }
                        }
                    } catch (final IntentSender.SendIntentException e) {
                        helper.logError("SendIntentException while launching purchase flow for sku " + sku);
                        e.printStackTrace();
                        // Each exception path releases the async slot before reporting, so later
                        // purchases or queries are not blocked.
                        helper.flagEndAsync();
                        final IabResult failure = new IabResult(-1004, "Failed to send intent.");
                        if (listener != null) {
                            listener.onPurchaseFinished(failure, null);
                        }
                    } catch (final RemoteException e) {
                        helper.logError("RemoteException while launching purchase flow for sku " + sku);
                        e.printStackTrace();
                        helper.flagEndAsync();
                        final IabResult failure = new IabResult(-1001, "Remote exception while starting purchase flow");
                        if (listener != null) {
                            listener.onPurchaseFinished(failure, null);
                        }
                    }
                }
            } catch (final IabHelper.AsyncOperationException e) {
                // If another async operation holds the helper, nothing is launched and the click
                // is only logged.
                logError("Error launching purchase flow. Another async operation in progress.");
            }

            // Reset the purchase flow to remove traces of potentially
            // unintended purchases.
            selectedSku = "";
            // The options are cleared whether or not the launch succeeded; a later buy click
            // without setting them again falls back to an empty defaultSku.
            defaultSku = "";
            alternateSku = "";
        }
        // Negative button clicked.
        else if (DialogInterface.BUTTON_NEGATIVE == which) {
            // Nothing to do.
        } else {
            // Only indices 0 and 1 and the two dialog buttons are expected; any other value is
            // logged as an error.
            Log.e(
                    IN_APP_PURCHASE_TAG,
                    "Unknown button clicked in subscription dialog: " + which
            );
        }
    }
}

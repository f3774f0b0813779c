/*
 * Wraps the store's billing service for the rest of the app. IabHelper$1 fills service and sets
 * setupDone once bound, and every later operation first checks that the helper is neither disposed
 * nor unready. The async flag under asyncLock allows one operation at a time: a purchase flow
 * holds it until handleActivityResult ends it, and queryInventoryAsync takes and releases it
 * around its own work. Both paths check each returned purchase JSON with verifySignature before
 * building a Purchase. dispose releases the binding and fields, or it runs later from flagEndAsync
 * when disposeAfterAsync is set.
 */
package com.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service: setup state, the purchase flow's result and the
 * inventory of owned purchases. Every purchase the store returns must carry a signature that
 * verifies against the app's public key, or it is refused.
 */
public final class IabHelper {
    private static final String TAG = "IabHelper";
    /**
     * Indexed by the store's response code, 0 to 8; getResponseDesc answers Unknown outside that
     * range.
     */
    private static final String[] RESPONSE_DESCRIPTIONS = {
            "OK", "User Canceled", "Service Unavailable", "Billing Unavailable", "Item unavailable",
            "Developer Error", "Error", "Item Already Owned", "Item not owned"
    };

    public boolean debugLogging = false;
    public boolean setupDone = false;
    /**
     * Package-private so that IabHelper$1 can read it and ignore a service that connects after
     * dispose.
     */
    boolean disposed = false;
    public boolean subscriptionsSupported = false;
    public boolean subscriptionUpdateSupported = false;

    public final Object asyncLock = new Object();
    /**
     * Guarded by asyncLock; it is true from flagStartAsync until flagEndAsync.
     */
    public boolean asyncInProgress = false;
    /**
     * When set, flagEndAsync disposes of the helper as soon as the running operation ends.
     */
    public boolean disposeAfterAsync = false;

    public Context context;
    public IInAppBillingService service;
    public ServiceConnection serviceConnection;

    /** Request code of the running purchase flow, and what to tell when it ends. */
    public int requestCode;
    /**
     * Passed as the item type to the Purchase that handleActivityResult builds.
     */
    public String purchasingItemType;
    /**
     * Read once by handleActivityResult; dispose clears it.
     */
    public OnPurchaseFinishedListener purchaseListener;

    /** Base64 X.509 public key of the app, which the store's signatures are checked against. */
    private final String signatureBase64;

    /** Told when setup has finished, successfully or not. */
    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    /** Told when a purchase flow has finished. */
    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** Told when an inventory query has finished. */
    public interface OnInventoryQueryListener {
        void onInventoryQueried(IabResult result, Inventory inventory);
    }

    /** Thrown when an operation cannot start because another one is in progress. */
    public static final class AsyncOperationException extends Exception {
        public AsyncOperationException(
                final String message
        ) {
            super(message);
        }
    }

    public IabHelper(
            final Context context,
            final String base64PublicKey
    ) {
        this.context = context;
        // Only stored here. verifySignature decodes it again on every check, so a malformed key
        // shows up as failed verification, not at construction.
        signatureBase64 = base64PublicKey;
    }

    public final void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    public final void checkSetupDone(
            final String operation
    ) {
        // Every service operation passes through here, so calls made before IabHelper$1 has
        // connected or after dispose fail at once with an unchecked exception.
        if (!setupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    public final void flagStartAsync(
            final String operation
    ) throws AsyncOperationException {
        // The test and the set happen under one lock, so two threads cannot both pass the check.
        synchronized (asyncLock) {
            if (asyncInProgress) {
                throw new AsyncOperationException("Can't start async operation (" + operation
                        + ") because another async operation is in progress.");
            }
            asyncInProgress = true;
            logDebug("Starting async operation: " + operation);
        }
    }

    /** Ends the running operation, and disposes of the helper if that was asked for meanwhile. */
    public final void flagEndAsync() {
        // dispose locks asyncLock again; Java monitors are reentrant, so the nested call does not
        // deadlock.
        synchronized (asyncLock) {
            logDebug("Ending async operation.");
            asyncInProgress = false;
            if (disposeAfterAsync) {
                try {
                    dispose();
                } catch (final AsyncOperationException e) {
                    // Not possible: no operation is in progress any more.
                }
            }
        }
    }

    public final void logDebug(
            final String message
    ) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }

    public final void logError(
            final String message
    ) {
        Log.e(TAG, "In-app billing error: " + message);
    }

    /** Unbinds from the service and releases everything; the helper cannot be used afterwards. */
    public final void dispose() throws AsyncOperationException {
        synchronized (asyncLock) {
            // Refuses while an operation runs. A caller can instead set disposeAfterAsync, which
            // flagEndAsync honours.
            if (asyncInProgress) {
                throw new AsyncOperationException("Can't dispose because an async operation is in progress.");
            }
        }
        logDebug("Disposing.");
        // setupDone goes false first, so checkSetupDone refuses later operations even before
        // disposed is set.
        setupDone = false;
        // Only a connected service is unbound: without a billing service nothing was bound.
        if (serviceConnection != null && context != null && service != null) {
            logDebug("Unbinding from service.");
            context.unbindService(serviceConnection);
        }
        // From here on checkNotDisposed throws, and IabHelper$1 ignores a late connection.
        disposed = true;
        context = null;
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * Takes the result of the purchase flow started with {@link #requestCode}: the store's response,
     * the purchase JSON and its signature. A purchase whose signature does not verify against the
     * app's public key is refused.
     *
     * @return true when the result belonged to the purchase flow.
     */
    public final boolean handleActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data
    ) {
        // A result for another request code passes through untouched, even after dispose. The
        // caller learns from false that the result is not this helper's.
        if (requestCode != this.requestCode) {
            return false;
        }
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        // The purchase flow ends here whatever the result.
        final OnPurchaseFinishedListener listener = purchaseListener;
        // flagEndAsync can dispose of the helper, which nulls purchaseListener; that is why the
        // listener was copied just before.
        flagEndAsync();

        final IabResult result;
        // Stays null on every failure path, so the listener gets a Purchase only together with
        // result 0.
        Purchase purchase = null;
        if (data == null) {
            logError("Null data in IAB activity result.");
            result = new IabResult(-1002, "Null data in IAB result");
        } else if (resultCode != Activity.RESULT_OK) {
            logDebug("Purchase canceled - Response: " + getResponseDesc(getResponseCodeFromBundle(data.getExtras())));
            // Any result code other than RESULT_OK counts as cancelled (-1005), whatever
            // RESPONSE_CODE says; that code is only logged.
            result = new IabResult(-1005, "User canceled.");
        } else {
            final int responseCode = getResponseCodeFromBundle(data.getExtras());
            final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // A nonzero store code is passed on as is, for example 7 for an item already owned,
            // before the data is looked at.
            if (responseCode != 0) {
                result = new IabResult(responseCode, "Problem purchasing item.");
            } else if (purchaseData == null || dataSignature == null) {
                logError("BUG: either purchaseData or dataSignature is null.");
                result = new IabResult(-1008, "IAB returned null purchaseData or dataSignature");
            } else if (!verifySignature(purchaseData, dataSignature)) {
                logError("Purchase signature verification FAILED.");
                result = new IabResult(-1003, "Signature verification failed.");
            } else {
                // Reached only with verified JSON, so an unverified purchase never reaches the
                // listener. A parse failure below reuses -1002, the code used for null data.
                IabResult parsed = new IabResult(0, "Success");
                try {
                    purchase = new Purchase(purchasingItemType, purchaseData);
                    logDebug("Purchase signature successfully verified.");
                } catch (final JSONException e) {
                    logError("Failed to parse purchase data.");
                    parsed = new IabResult(-1002, "Failed to parse purchase data.");
                }
                result = parsed;
            }
        }
        // With no listener the result is dropped, but true is still returned because the request
        // code matched.
        if (listener != null) {
            listener.onPurchaseFinished(result, purchase);
        }
        return true;
    }

    /** The store's response code in a bundle; a bundle without one means OK. */
    public final int getResponseCodeFromBundle(
            final Bundle bundle
    ) {
        // The value is read as Object and narrowed through Number, so an Integer and a Long both
        // give an int.
        final Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        return ((Number) code).intValue();
    }

    public static String getResponseDesc(
            final int code
    ) {
        // For example, 7 gives "7:Item Already Owned", while a helper code such as -1003 gives
        // "-1003:Unknown".
        if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length) {
            return code + ":" + RESPONSE_DESCRIPTIONS[code];
        }
        return code + ":Unknown";
    }

    /**
     * Asks the service for the subscriptions the user owns and tells the listener. Purchases whose
     * signature does not verify are left out.
     */
    public final void queryInventoryAsync(
            final OnInventoryQueryListener listener
    ) throws AsyncOperationException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // Despite the method's name, the whole query runs on the calling thread. The flag only
        // keeps a purchase flow or a second query from overlapping it.
        flagStartAsync("refresh inventory");
        final Inventory inventory = new Inventory();
        IabResult result = new IabResult(0, "Inventory refresh successful.");
        try {
            String continuationToken = null;
            // Each pass reads one page of owned subscriptions. The store's continuation token asks
            // for the next page, and a null or empty token ends the loop.
            do {
                final Bundle owned = service.getPurchases(3, context.getPackageName(), "subs", continuationToken);
                final int response = getResponseCodeFromBundle(owned);
                // An error stops paging, but the listener still gets the inventory holding
                // whatever earlier pages added.
                if (response != 0) {
                    result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                    break;
                }
                final ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                final ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (purchaseDataList == null || signatureList == null) {
                    result = new IabResult(-1002, "Bad response from server while querying inventory.");
                    break;
                }
                // Purchase data and signatures pair by index. When the lists differ in length,
                // entries past the shorter one are skipped.
                for (int i = 0; i < purchaseDataList.size() && i < signatureList.size(); ++i) {
                    final String purchaseData = purchaseDataList.get(i);
                    if (verifySignature(purchaseData, signatureList.get(i))) {
                        final Purchase purchase = new Purchase("subs", purchaseData);
                        // Keyed by SKU, so a later purchase of the same SKU replaces an earlier
                        // one.
                        inventory.purchases.put(purchase.sku, purchase);
                    } else {
                        logError("Purchase signature verification FAILED. Not adding item.");
                    }
                }
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continuationToken));
        } catch (final RemoteException e) {
            // Either caught exception ends the query, and the partly filled inventory still goes
            // to the listener.
            result = new IabResult(-1001, "Remote exception while refreshing inventory.");
        } catch (final JSONException e) {
            result = new IabResult(-1002, "Error parsing JSON response while refreshing inventory.");
        }
        // Reached after success and after both caught failures, so the flag is always released
        // here; this call may also dispose of the helper.
        flagEndAsync();
        // disposed is checked after flagEndAsync because that call can dispose. In that case the
        // listener is not told.
        if (!disposed && listener != null) {
            listener.onInventoryQueried(result, inventory);
        }
    }

    /** SHA1withRSA check of the purchase JSON against the app's Base64 X.509 public key. */
    private boolean verifySignature(
            final String signedData,
            final String signature
    ) {
        // TextUtils.isEmpty treats null and "" alike, so a missing value fails here without
        // touching the crypto classes.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            final Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (final GeneralSecurityException | IllegalArgumentException e) {
            // A bad key spec, a signature that does not match and malformed Base64, which
            // Base64.decode reports as IllegalArgumentException, all count as not verified.
            logError("Signature verification failed: " + e);
            return false;
        }
    }
}

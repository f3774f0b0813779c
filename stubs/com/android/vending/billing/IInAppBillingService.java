/*
 * Stand-in for the Play store's in-app billing service interface (IInAppBillingService.aidl),
 * which this build cannot have. It holds only the calls com.billing.util.IabHelper and
 * com.billing.SubscriptionDialog make; Stub keeps the AIDL shape so a binder handed to a
 * ServiceConnection turns into the interface. UnpaidBillingService is the stand-in service.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) throws RemoteException;

    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus,
            String newSku, String type, String developerPayload) throws RemoteException;

    /** Local binder side of the interface, as AIDL generates it (without the remote proxy). */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder of this process, or null for any other binder. */
        public static IInAppBillingService asInterface(final IBinder binder) {
            return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        /**
         * No onTransact is overridden, so calls arriving through the binder are not passed to
         * these methods, unlike an AIDL-generated Stub, which dispatches them.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

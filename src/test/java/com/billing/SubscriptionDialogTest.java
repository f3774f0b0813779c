package com.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;

import com.android.vending.billing.UnpaidBillingService;
import com.jalrovio.choghadiya.AppTestSupport;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.settings.Settings;
import com.torbetra.core.main.DpMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Remove ads" from the main screen's options menu: without the store's billing service, and with
 * the stand-in service that answers for a user who has not paid.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionDialogTest {

    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * Hashed through HashUtil into the forged purchase's developerPayload, so the signature is the
     * only thing wrong with that purchase.
     */
    private static final String PAYLOAD_SECRET = "YOUR_PAYLOAD_SECRET";

    /** The stand-in as a test answers it: it remembers the SKU asked for, and may claim a purchase. */
    private static final class Store extends UnpaidBillingService {
        /**
         * Last SKU passed to getBuyIntent; null until a buy intent is requested.
         */
        String askedSku;
        /**
         * A purchase is reported only when ownedSignature is set; ownedData then holds the single
         * purchase JSON.
         */
        String ownedData;
        String ownedSignature;

        Store(Application app) {
            super(app);
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            askedSku = sku;
            return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle answer = super.getPurchases(apiVersion, packageName, type, token);
            // The base answer is kept and, when a signature is set, given one-item data and
            // signature lists under the keys the billing answer uses.
            if (ownedSignature != null) {
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST",
                        new ArrayList<String>(Arrays.asList(ownedData)));
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST",
                        new ArrayList<String>(Arrays.asList(ownedSignature)));
            }
            return answer;
        }
    }

    @Test
    public void removeAdsWithoutBillingServiceOnlyLogs() throws Exception {
        // Without register, no service answers the store's bind intent.
        AppTestSupport.savedCity();
        DpMainActivity activity = AppTestSupport.startMain().get();

        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_remove_ads);
        assertEquals("Remove ads", item.getTitle().toString());
        // The title is a Spanned; its first colour span must be the classic red, so the item is
        // tinted.
        ForegroundColorSpan[] colour = ((Spanned) item.getTitle())
                .getSpans(0, item.getTitle().length(), ForegroundColorSpan.class);
        assertEquals(activity.getColor(R.color.theme_classic_red_primary), colour[0].getForegroundColor());
        // Logged during startup, when the bind found no service.
        assertTrue(billingLogged("Billing service unavailable on device."));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_remove_ads));
        AppTestSupport.idle();
        assertTrue(billingLogged("Subscriptions not supported on your device yet. Sorry!"));
        // Nothing follows the click: no plan dialog and no intent-sender launch, ads stay on and
        // the activity stays open.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertFalse(Settings.isAdsFree());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void removeAdsWithUnpaidStoreOffersPlansAndStaysWithAds() throws Exception {
        Application app = AppTestSupport.savedCity();
        Store store = register(app);
        DpMainActivity activity = AppTestSupport.startMain().get();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_remove_ads));
        AppTestSupport.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Choose an ads-free subscription", shadowOf(dialog).getTitle().toString());
        assertArrayEquals(new String[] {"Monthly", "Yearly"}, texts(shadowOf(dialog).getItems()));

        // The yearly plan, then "Continue": the store's buy intent is launched for the result.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals("ads_free_choghadiya_app", store.askedSku);
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(request);
        // 10008 is the request code the purchase flow was launched with; the cancel below is sent
        // back under it.
        assertEquals(10008, request.requestCode);

        // The user leaves the store's screen without paying.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, new Intent());
        AppTestSupport.idle();
        assertTrue(billingLogged("Error purchasing: IabResult: User canceled."));
        assertFalse(Settings.isAdsFree());
        assertFalse(activity.isFinishing());
        // With the purchase cancelled, the banner ad stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.admob_adunit).getVisibility());

        // The purchase flow has ended: "Remove ads" can start it again.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_remove_ads));
        AppTestSupport.idle();
        // No item is clicked this time, so Continue takes the dialog's default choice, which the
        // assertion below shows is the monthly plan.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals("ads_free_choghadiya_monthly", store.askedSku);
        // The new launch replaced the earlier intent-sender request.
        assertTrue(shadowOf(activity).getLastIntentSenderRequest() != request);
    }

    @Test
    public void purchaseWithBadSignatureIsRefused() throws Exception {
        Application app = AppTestSupport.savedCity();
        Store store = register(app);
        // A purchase with the right payload, signed by a key that is not the store's.
        store.ownedData = "{\"productId\":\"ads_free_choghadiya_app\",\"autoRenewing\":true,"
                + "\"developerPayload\":\"" + HashUtil.hash(PAYLOAD_SECRET) + "\"}";
        // A fresh 2048-bit RSA key made in the test, so the signature cannot verify against the
        // store's key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(generator.generateKeyPair().getPrivate());
        signer.update(store.ownedData.getBytes("UTF-8"));
        // Base64 with no line breaks, the form in which the signature is carried.
        store.ownedSignature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        DpMainActivity activity = AppTestSupport.startMain().get();
        // The owned subscription that the store reports fails its check.
        assertFalse(Settings.isAdsFree());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_remove_ads));
        AppTestSupport.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // RESPONSE_CODE 0 marks success, so the purchase data and the signature are what get
        // checked.
        Intent answer = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", store.ownedData)
                .putExtra("INAPP_DATA_SIGNATURE", store.ownedSignature);
        shadowOf(activity).callOnActivityResult(
                shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, answer);
        AppTestSupport.idle();
        assertTrue(billingLogged("Error purchasing: IabResult: Signature verification failed."));
        assertFalse(Settings.isAdsFree());
        assertFalse(activity.isFinishing());
    }

    /** Installs the stand-in as the store's billing service for the app's bind intent. */
    private static Store register(Application app) {
        Store store = new Store(app);
        // Adds a service component in the store's package and gives it an intent filter for BIND,
        // so the bind intent resolves.
        ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.Service");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(BIND));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"), name, store);
        return store;
    }

    private static boolean billingLogged(String text) {
        // Substring match over every message logged under BillingLog, so extra text around the
        // phrase still counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingLog")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static String[] texts(CharSequence[] items) {
        // Converts the dialog's CharSequence items to Strings for assertArrayEquals.
        String[] texts = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            texts[i] = items[i].toString();
        }
        return texts;
    }
}

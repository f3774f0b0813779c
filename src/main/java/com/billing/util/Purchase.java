/*
 * Parses the store's purchase JSON once, at construction, into final fields and keeps the raw text
 * as originalJson.
 */
package com.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: the purchase JSON and the fields the app reads from it.
 */
public final class Purchase {
    public final String itemType;
    public final String originalJson;
    public final String sku;
    public final String developerPayload;
    public final boolean autoRenewing;

    public Purchase(
            final String itemType,
            final String jsonPurchaseInfo
    ) throws JSONException {
        this.itemType = itemType;
        originalJson = jsonPurchaseInfo;
        final JSONObject json = new JSONObject(jsonPurchaseInfo);
        // optString and optBoolean do not throw for a missing key: productId and developerPayload
        // become "" and autoRenewing becomes false. Only malformed JSON raises JSONException.
        sku = json.optString("productId");
        developerPayload = json.optString("developerPayload");
        autoRenewing = json.optBoolean("autoRenewing");
    }

    @Override
    public final String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}

/*
 * Holds owned purchases by SKU. IabHelper.queryInventoryAsync fills it directly through the
 * package-private map, one purchase per SKU, with the last one added winning.
 */
package com.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by SKU; only purchases whose signature verified are in it.
 */
public final class Inventory {
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /** @return the purchase of the given SKU, or null when it is not owned. */
    public final Purchase getPurchase(
            final String sku
    ) {
        return purchases.get(sku);
    }
}

/*
 * Maps each sku to at most one Purchase, so a second entry for a sku replaces the first. The map
 * is package-private so store classes can fill it.
 */
package com.ixtebex.mobile.platform.store;

import java.util.HashMap;
import java.util.Map;

/**
 * The products the user owns, by sku.
 */
public class Inventory {
    Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /** Returns the purchase of sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}

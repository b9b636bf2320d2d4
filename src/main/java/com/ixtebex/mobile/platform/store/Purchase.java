/*
 * Records the sku of one purchase in a package-private field.
 */
package com.ixtebex.mobile.platform.store;

/**
 * One purchase of a product.
 */
public class Purchase {
    String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() { return sku; }
}

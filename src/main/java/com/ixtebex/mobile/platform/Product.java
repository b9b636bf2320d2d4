/*
 * Holds a store product's sku, fixed at construction and read by getSku.
 */
package com.ixtebex.mobile.platform;

/**
 * A product sold in the store, named by its sku.
 */
public class Product {
    private final String sku;

    public Product(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}

package com.lorririo.exception;

/**
 * A product's details in the store: its SKU and formatted price.
 */
public class SkuDetails {
    final String sku;
    /**
     * The price is already formatted for display, so it is text rather than a number.
     */
    final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}

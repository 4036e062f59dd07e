package com.android.billingclient.api;

/** Part of the Google Play Billing 3.x stand-in (see BillingClient): a product in the catalogue. */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;

    SkuDetails(String productId, String skuType, String productPrice) {
        sku = productId;
        type = skuType;
        price = productPrice;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }
}

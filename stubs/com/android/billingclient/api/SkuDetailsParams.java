package com.android.billingclient.api;

import java.util.List;

/** Part of the Google Play Billing 3.x stand-in (see BillingClient). */
public class SkuDetailsParams {
    private final List<String> skusList;
    private final String skuType;

    private SkuDetailsParams(List<String> skus, String type) {
        skusList = skus;
        skuType = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public String getSkuType() {
        return skuType;
    }

    public static class Builder {
        private List<String> skusList;
        private String skuType;

        public Builder setSkusList(List<String> skus) {
            skusList = skus;
            return this;
        }

        public Builder setType(String type) {
            skuType = type;
            return this;
        }

        /**
         * Builds with a null type or list, where Play Billing's build() throws
         * IllegalArgumentException for either.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList, skuType);
        }
    }
}

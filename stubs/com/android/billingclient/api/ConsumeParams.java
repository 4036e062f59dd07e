package com.android.billingclient.api;

/** Part of the Google Play Billing 3.x stand-in (see BillingClient). */
public class ConsumeParams {
    private final String purchaseToken;

    private ConsumeParams(String token) {
        purchaseToken = token;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String token) {
            purchaseToken = token;
            return this;
        }

        /**
         * Accepts a null token; Play Billing's build() throws IllegalArgumentException instead.
         */
        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}

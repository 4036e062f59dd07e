package com.android.billingclient.api;

/** Part of the Google Play Billing 3.x stand-in (see BillingClient): the code of an answer. */
public class BillingResult {
    private final int responseCode;

    BillingResult(int code) {
        responseCode = code;
    }

    /**
     * Only a code here; the library's BillingResult also carries a debug message.
     */
    public int getResponseCode() {
        return responseCode;
    }
}

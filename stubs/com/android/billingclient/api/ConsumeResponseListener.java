package com.android.billingclient.api;

/** Part of the Google Play Billing 3.x stand-in (see BillingClient). */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Part of the Google Play Billing 3.x stand-in (see BillingClient): a signed purchase. */
public class Purchase {
    /**
     * Lacks the library's UNSPECIFIED_STATE, which is 0.
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult result, List<Purchase> list) {
            billingResult = result;
            purchasesList = list;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    final String type;

    Purchase(String jsonPurchaseInfo, String sign, String skuType) throws JSONException {
        originalJson = jsonPurchaseInfo;
        signature = sign;
        json = new JSONObject(jsonPurchaseInfo);
        type = skuType;
    }

    // In the store's JSON, purchaseState 0 is purchased and 4 is pending.
    public int getPurchaseState() {
        return json.optInt("purchaseState") == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public String getSku() {
        return json.optString("productId");
    }

    /**
     * Reads only purchaseToken, where the library's getter first looks for a token key.
     */
    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}

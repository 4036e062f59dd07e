package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for Google Play Billing 3.x's client and the Play Store behind it, which no registry
 * reached here serves. It keeps a catalogue of products and the purchases made, signs each
 * purchase (SHA1withRSA) with a key pair of its own, and answers on the main looper as the real
 * client does. It answers unpaid: a billing flow ends in USER_CANCELED unless a test's own call to
 * setPaying(true) has set it to pay.
 */
public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static boolean paying;
    private static KeyPair keys;

    /** Puts a product on sale in the store: type is SkuType.INAPP or SkuType.SUBS. */
    public static void addProduct(String sku, String type, String price) {
        catalogue.put(sku, new SkuDetails(sku, type, price));
    }

    /** Whether a billing flow pays; only a test's own call sets it. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** The key that checks each purchase's signature, as the store's console gives it. */
    public static synchronized PublicKey publicKey() throws Exception {
        if (null == keys) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
        return keys.getPublic();
    }

    /** Empties the catalogue and the purchases, and stops paying. */
    public static void reset() {
        catalogue.clear();
        purchases.clear();
        paying = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing here; in Play Billing 3.x, build() throws IllegalArgumentException unless
         * this was called and a listener was set, while this stub builds either way.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        listener = purchasesUpdatedListener;
    }

    /**
     * Always answers OK on the main looper and never calls onBillingServiceDisconnected, whereas a
     * real connection can fail or drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = catalogue.get(sku);
            if (null != details && details.getType().equals(params.getSkuType())) {
                found.add(details);
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(code()), ready ? found : null));
    }

    /**
     * Shows no purchase screen, and each purchase it makes has purchaseState 0, so none is ever
     * pending.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        SkuDetails details = params.getSkuDetails();
        int code = BillingResponseCode.OK;
        List<Purchase> made = null;
        if (!paying) {
            code = BillingResponseCode.USER_CANCELED;
        } else if (null != find(details.getSku(), null)) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", "GPA." + UUID.randomUUID());
                json.put("packageName", activity.getPackageName());
                json.put("productId", details.getSku());
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("purchaseToken", UUID.randomUUID().toString());
                json.put("acknowledged", false);
                Purchase purchase = signed(json, details.getType());
                purchases.add(purchase);
                made = Collections.singletonList(purchase);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        final int result = code;
        final List<Purchase> list = made;
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(result), list));
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Removes the purchase even before startConnection has finished, though the answer is then
     * SERVICE_DISCONNECTED; the real client consumes nothing while disconnected, and
     * acknowledgePurchase below behaves the same way here.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = find(null, params.getPurchaseToken());
        if (null != purchase) {
            purchases.remove(purchase);
        }
        int result = null == purchase ? BillingResponseCode.ITEM_NOT_OWNED : code();
        main.post(() -> responseListener.onConsumeResponse(new BillingResult(result), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = find(null, params.getPurchaseToken());
        if (null != purchase) {
            try {
                // The store's JSON of an acknowledged purchase says so, signed anew.
                purchases.set(purchases.indexOf(purchase),
                        signed(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true), purchase.type));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        int result = null == purchase ? BillingResponseCode.ITEM_NOT_OWNED : code();
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(result)));
    }

    /**
     * Lists only purchases still held, so a consumed one drops out, whereas Play Billing's history
     * keeps the latest purchase of each product after it is consumed.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : owned(skuType)) {
            records.add(new PurchaseHistoryRecord(purchase));
        }
        main.post(() -> responseListener.onPurchaseHistoryResponse(new BillingResult(code()), ready ? records : null));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(code()), ready ? owned(skuType) : null);
    }

    private int code() {
        return ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
    }

    private static List<Purchase> owned(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.type.equals(skuType)) {
                list.add(purchase);
            }
        }
        return list;
    }

    private static Purchase signed(JSONObject json, String type) throws Exception {
        String text = json.toString();
        publicKey();
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(text.getBytes(StandardCharsets.UTF_8));
        return new Purchase(text, Base64.getEncoder().encodeToString(signature.sign()), type);
    }

    private static Purchase find(String sku, String token) {
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(sku) || purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }
}

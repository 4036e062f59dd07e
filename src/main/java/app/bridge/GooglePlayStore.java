/*
 * Connects a Unity game to Google Play Billing, and passes ad, analytics, inventory and config
 * calls on to shared singletons. initSdk builds the BillingClient and starts its connection. When
 * setup succeeds, the nested listener runs queryProductDetails on any config saved earlier, and
 * the results fill skuDetailsList and reach the game as a SKU-to-price object. purchaseProduct,
 * restorePurchases and checkSubscriptionAvailable look their SKU up in that list, so they fail
 * until details have arrived. Purchase outcomes come back through the listener, which consumes or
 * acknowledges each purchase and posts it with the saved orderId to notifyUrl, while failures
 * answer the stored callbackId with null.
 */
package app.bridge;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.ads.Ads;
import app.bridge.analytics.StoreEvents;
import app.bridge.config.Configs;
import app.bridge.purchase.Purchases;

public class GooglePlayStore extends StoreBase {
    /**
     * Sent to the game as TypeName in getStoreConfig and as payType in subscription checks.
     */
    protected static final String storeTypeName = "googleplay";
    private BillingClient billingClient;
    private BillingEventListener listener;
    /**
     * The last config given to queryProductDetails, kept so onBillingSetupFinished can run the
     * query again once a connection exists.
     */
    private String configJson;
    /**
     * Set by onBillingSetupFinished and cleared on disconnect; while it is false, the purchase,
     * restore and subscription calls answer null at once.
     */
    private boolean connected;
    /**
     * skuQueried becomes true after both detail queries are sent, so a later successful setup does
     * not query again; querying marks a subscription check that is in progress.
     */
    private boolean querying, skuQueried;
    /**
     * purchaseType comes from the purchase config: 0 means consume, 2 selects subscription
     * history, and any other value means acknowledge.
     */
    private int pendingCallbackId, purchaseType;
    /**
     * Both are set by purchaseProduct and read by reportPurchase; a null orderId makes
     * reportPurchase return without posting.
     */
    private String orderId, notifyUrl;
    /**
     * Callback id of the current purchase or restore, which the asynchronous listener paths
     * answer; starting a new call overwrites it.
     */
    int callbackId;
    /**
     * Filled by onSkuDetailsResponse from both the INAPP and SUBS queries; this class only appends
     * to it, so findSkuDetails returns the earliest matching entry.
     */
    private List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * Holds the SKUs passed to checkSubscriptionAvailable, which hasSubscriptionSku matches
     * against owned subscriptions.
     */
    private List<SkuDetails> subsSkuDetailsList = new ArrayList<>();
    /**
     * SKU of the last purchase, restore or subscription check; onPurchaseHistoryResponse matches
     * history records against it.
     */
    SkuDetails currentSkuDetails;

    /**
     * A single object serves as the connection, details, purchase, consume, history and
     * acknowledge listener, so every asynchronous billing result from the shared client arrives
     * here.
     */
    private class BillingEventListener implements BillingClientStateListener, SkuDetailsResponseListener,
            PurchasesUpdatedListener, ConsumeResponseListener, PurchaseHistoryResponseListener,
            AcknowledgePurchaseResponseListener {

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Any setup code other than OK counts as not connected, which makes later store calls
            // fail at once.
            connected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            // If queryProductDetails ran before the connection existed, it only saved configJson,
            // and this runs it again; skuQueried stops a repeat after a reconnection.
            if (connected && !skuQueried) {
                if (null != configJson && !configJson.isEmpty()) {
                    queryProductDetails(configJson);
                }
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            connected = false;
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
            // Only an OK result with at least one purchase is handled here; OK with a null or
            // empty list falls through to the last branch and answers null.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && null != list && list.size() > 0) {
                for (Purchase purchase : list) {
                    // Pending and already acknowledged purchases are skipped, so nothing is
                    // reported for them.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged()) {
                            // type 0 is a consumable product, anything else is acknowledged
                            if (purchaseType == 0) {
                                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                                // Consuming lets a type 0 product be bought again, while
                                // acknowledging keeps the purchase owned.
                                billingClient.consumeAsync(consumeParams, listener);
                            } else {
                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                            }
                            // The report is sent right after the consume or acknowledge call
                            // starts, without waiting for its result; the empty response handlers
                            // below ignore that result.
                            reportPurchase(purchase.getOriginalJson(), purchase.getSignature());
                        }
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // type 2 is a subscription
                if (purchaseType == 2) {
                    // An owned item is found again in the purchase history of the matching SKU
                    // type, and onPurchaseHistoryResponse then consumes or acknowledges it and
                    // reports it.
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, this);
                } else {
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, this);
                }
            } else {
                // Cancellations and other error codes answer the pending callback with null.
                GooglePlayStore.super.callbackId(callbackId, null);
            }
        }

        @Override
        public void onConsumeResponse (BillingResult billingResult, String purchaseToken) {
        }

        @Override
        public void onPurchaseHistoryResponse (BillingResult billingResult, List<PurchaseHistoryRecord> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && null != list && list.size() > 0) {
                for (PurchaseHistoryRecord purchase : list) {
                    // Stops at the first record whose SKU equals currentSkuDetails, so at most one
                    // record is handled for each response.
                    if (purchase.getSku().equals(currentSkuDetails.getSku())) {
                        if (purchaseType == 0) {
                            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                            billingClient.consumeAsync(consumeParams, listener);
                        } else {
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                        }
                        reportPurchase(purchase.getOriginalJson(), purchase.getSignature());
                        // Returning here skips the null callback below.
                        return;
                    }
                }
            }
            // Reached on a failed query, an empty history, or when no record matches the SKU.
            GooglePlayStore.super.callbackId(callbackId, null);
        }

        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        }

        @Override
        public void onSkuDetailsResponse (BillingResult billingResult, List<SkuDetails> list) {
            // The INAPP and SUBS queries each arrive here separately, so the game can get two
            // IAP.Update objects, one for each type that returned details.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && null != list && list.size() > 0) {
                try {
                    JSONObject object = new JSONObject();
                    for (SkuDetails skuDetails : list) {
                        skuDetailsList.add(skuDetails);
                        // Keys are SKU ids and values are the formatted prices from the details;
                        // for example, two returned SKUs give an object with two keys.
                        object.put(skuDetails.getSku(), skuDetails.getPrice());
                    }
                    GooglePlayStore.super.invokeObjectQuiet("IAP.Update", object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Linear search by SKU id over the details received so far; it returns null before any arrive
     * or for an unknown id, and every caller treats that as failure.
     */
    private SkuDetails findSkuDetails(String sku) {
        if (null != skuDetailsList && skuDetailsList.size() > 0) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails.getSku().equals(sku)) {
                    return skuDetails;
                }
            }
        }

        return null;
    }

    /**
     * True when sku equals any SKU registered through checkSubscriptionAvailable.
     */
    private boolean hasSubscriptionSku(String sku) {
        for (SkuDetails skuDetails : subsSkuDetailsList) {
            if (skuDetails.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public JSONObject getStoreConfig() {
        // If a put throws, the partly filled object is still returned, and the error is only
        // printed.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("CanAutoLogin", false);
            jsonObject.put("TypeName", storeTypeName);
            jsonObject.put("SupportPay", true);
            jsonObject.put("UseMoye", true);
            jsonObject.put("MoyeAppID", "YOUR_MOYE_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns without any callback when orderId, purchase or sign is null; otherwise it hands the
     * order id, raw purchase JSON and signature to JsonPoster with a PurchaseVerifyCallback on
     * this store.
     */
    private void reportPurchase(String purchase, String sign) {
        if (null == orderId || null == purchase || null == sign) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("OrderID", orderId);
            object.put("Purchase", purchase);
            object.put("Sign", sign);
            JsonPoster.post(notifyUrl, object, "UTF-8", new PurchaseVerifyCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or posting answers the current callback with null.
            super.callbackId(callbackId, null);
            return;
        }
    }

    /**
     * Queries in-app purchase history through a PurchaseHistoryCallback rather than the shared
     * listener, and sets neither orderId nor purchaseType.
     */
    @Override
    public void restorePurchases(String config, int callbackId) {
        if (!connected) {
            callbackId(callbackId, null);
            return;
        }

        // Stored before parsing so that the asynchronous answer reaches this caller.
        this.callbackId = callbackId;
        try {
            JSONObject jsonObject = new JSONObject(config);
            String id = jsonObject.getString("storeID");
            currentSkuDetails = findSkuDetails(id);
            if (null == currentSkuDetails) {
                callbackId(callbackId, null);
                return;
            }
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryCallback(this));
        } catch (JSONException e) {
            e.printStackTrace();
            callbackId(callbackId, null);
        }
    }

    /**
     * Starts the billing flow for the SKU named by storeID.
     * The config also carries orderId, type and ext.notifyUrl, used when the purchase is reported.
     */
    @Override
    public void purchaseProduct(String config, int callbackId) {
        if (!connected) {
            callbackId(callbackId, null);
            return;
        }

        this.callbackId = callbackId;
        try {
            JSONObject jsonObject = new JSONObject(config);
            orderId = jsonObject.getString("orderId");
            // These are read before the SKU lookup, so the fields change even when the SKU is
            // unknown and the call fails; a missing orderId, type or ext.notifyUrl throws
            // JSONException and answers null.
            purchaseType = jsonObject.getInt("type");
            notifyUrl = jsonObject.getJSONObject("ext").getString("notifyUrl");
            currentSkuDetails = findSkuDetails(jsonObject.getString("storeID"));
            if (null == currentSkuDetails) {
                callbackId(callbackId, null);
                return;
            }
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(currentSkuDetails)
                    .build();
            // The outcome arrives later in onPurchasesUpdated, and this call does not answer the
            // callback itself.
            billingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackId(callbackId, null);
            return;
        }
    }

    /**
     * The config maps each SKU id to a type number; for example, {"gold":0,"vip":2} puts gold in
     * the INAPP query and vip in the SUBS query.
     */
    @Override
    public void queryProductDetails(String config) {
        // Saved before the connection check so onBillingSetupFinished can run it again.
        configJson = config;
        if (!connected) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(config);
            ArrayList<String> skuList = new ArrayList<>();
            ArrayList<String> subsSkuList = new ArrayList<>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                int type = jsonObject.getInt(key);
                // type 2 marks a subscription SKU
                if (type == 2) {
                    subsSkuList.add(key);
                } else {
                    skuList.add(key);
                }
            }

            // The same builder is reused, and the second setSkusList and setType replace the first
            // values after the first build() has already produced its params.
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(skuList)
                    .setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(builder.build(), listener);

            builder.setSkusList(subsSkuList)
                    .setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(builder.build(), listener);
            // Set only when parsing succeeds and both queries have been sent.
            skuQueried = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports through the callback whether any owned subscription matches a SKU checked so far.
     */
    @Override
    public void checkSubscriptionAvailable(String config, int callbackId) {
        if (!connected) {
            callbackId(callbackId, null);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(config);
            String storeID = jsonObject.getString("storeID");
            currentSkuDetails = findSkuDetails(storeID);
            if (null == currentSkuDetails) {
                callbackId(callbackId, null);
                return;
            }
            // Every call appends the SKU, repeats included; duplicates do not change what
            // hasSubscriptionSku returns.
            subsSkuDetailsList.add(currentSkuDetails);
            // When a check is already running, this call returns without answering callbackId.
            if (querying) {
                return;
            }

            pendingCallbackId = callbackId;
            querying = true;
            // Owned subscriptions are read synchronously from the client, so on the normal path
            // querying is cleared again before this method returns.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            JSONObject res = new JSONObject();
            res.put("payType", storeTypeName);
            boolean subscribed = false;
            if (null != purchases && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    // Non-short-circuit OR checks every purchase, and the result is true once any
                    // owned SKU is registered; for example, owned [a, b] with registered [b] gives
                    // true.
                    subscribed = subscribed | hasSubscriptionSku(purchase.getSku());
                }
            }
            res.put("IsAvailable", subscribed);
            querying = false;
            super.callbackId(pendingCallbackId, res);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackId(callbackId, null);
        }
    }

    // init sdk
    @Override
    public void initSdk(int callbackId) {
        // The analytics, purchase and config singletons are set up with the current Unity activity
        // before billing starts, and config updates go through ConfigUpdateForwarder.
        StoreEvents.getInstance().init(UnityPlayer.currentActivity, "GooglePlay");
        Purchases.getInstance().init(UnityPlayer.currentActivity);
        Configs.getInstance().init(UnityPlayer.currentActivity);
        Configs.getInstance().registerUpdateListener(new ConfigUpdateForwarder(this));
        // The listener must exist before the client is built, because the same object is passed to
        // setListener and to startConnection.
        listener = new BillingEventListener();

        // Init google play iap sdk
        billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
                .enablePendingPurchases()
                .setListener(listener)
                .build();
        // The connection is asynchronous: connected stays false until onBillingSetupFinished, and
        // super.initSdk runs without waiting for it.
        billingClient.startConnection(listener);
        super.initSdk(callbackId);
    }

    @Override
    public boolean isAdReady(String s) {
        // The placement argument is ignored, and readiness comes only from the shared ads
        // singleton.
        return Ads.getInstance().isReady();
    }

    @Override
    public void requestAd(String s) {
        Ads.getInstance().request(new SilentResultListener(this));
    }

    @Override
    public void destroyAd() {
        Ads.getInstance().destroy();
    }

    @Override
    public void showAd(String s, ViewGroup viewGroup) {
        Ads.getInstance().show(viewGroup, new IgnoringResultListener(this));
    }

    @Override
    public void hideAd() {
        Ads.getInstance().hide();
    }

    @Override
    public void restoreAd() {
        Ads.getInstance().restore();
    }

    @Override
    public void initAds() {
        // Replaced by the manifest metadata value, and stays empty only if the package lookup
        // throws.
        String ironSourceAppId = "";
        try {
            ApplicationInfo applicationInfo = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = applicationInfo.metaData;
            ironSourceAppId = aBundle.getString("ironsource.app.key");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // The ad provider name and app key reach the ads singleton as one JSON string.
            JSONObject json = new JSONObject();
            json.put("name", "IronSource");
            json.put("appId", ironSourceAppId);

            Ads.getInstance().init(UnityPlayer.currentActivity, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String event, HashMap<String, Object> data) {
        StoreEvents.getInstance().track(event, data);
    }

    @Override
    public void queryInventory(String skuType, int callbackId) {
        Purchases.getInstance().query(skuType, new CodedResultListener(this, callbackId));
    }

    @Override
    public void checkAdPlacement(String placement, int successCallbackId, int failureCallbackId) {
        Ads.getInstance().checkPlacement(placement, new CodeRouterListener(this, successCallbackId, failureCallbackId));
    }

    @Override
    public void checkAdPlacementV2(String placement, int successCallbackId, int failureCallbackId) {
        Ads.getInstance().checkPlacementV2(placement, new PairedCodeListener(this, successCallbackId, failureCallbackId));
    }

    @Override
    public void showAdSpace(String s, ViewGroup viewGroup) {
        Ads.getInstance().showSpace(viewGroup, new QuietResultListener(this));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Passes every activity result on to the purchases singleton unchanged, with no filtering
        // by request code.
        Purchases.getInstance().onActivityResult(requestCode, resultCode, intent);
    }
}

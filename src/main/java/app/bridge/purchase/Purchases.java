package app.bridge.purchase;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers what the player owns, through a billing connection of its own.
 */
public class Purchases implements BillingClientStateListener, PurchasesUpdatedListener {
    private static final Purchases instance = new Purchases();
    private BillingClient billingClient;

    public static Purchases getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        // Billing 3.x refuses to build a client without pending purchases enabled. Each init
        // replaces the client that query uses.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // The connection opens asynchronously; a query before it is up gets a non-OK code and
        // answers null.
        billingClient.startConnection(this);
    }

    /**
     * Answers {"purchases":[…]} with the original JSON of each purchase of that type ("inapp" or
     * "subs") that the player owns, or null when the store can't tell.
     */
    public void query(String skuType, PurchaseListener.PurchaseResultCallback callback) {
        // Stays null when init has not run or the store answers non-OK.
        JSONObject result = null;
        if (null != billingClient) {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
            if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                try {
                    JSONArray array = new JSONArray();
                    for (Purchase purchase : purchasesResult.getPurchasesList()) {
                        // One purchase whose JSON does not parse turns the whole answer into null.
                        array.put(new JSONObject(purchase.getOriginalJson()));
                    }
                    result = new JSONObject().put("purchases", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Always called exactly once, synchronously, on the caller's thread.
        callback.onSuccess(result);
    }

    /**
     * Billing 3.x hands purchases to its PurchasesUpdatedListener, not to the activity, so no flow
     * is left to finish here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    // Purchases are settled by the store's own flow; this client only reads them.
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
    }
}

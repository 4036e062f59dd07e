package app.bridge.purchase;

import org.json.JSONObject;

/**
 * Holds the callback type through which Purchases answers a query.
 */
public class PurchaseListener {
    /**
     * Given the answer of a purchase query; null when the query failed.
     */
    public interface PurchaseResultCallback {
        void onSuccess(JSONObject result);
    }
}

package app.bridge.ads;

import org.json.JSONObject;

/**
 * Ads reports each call through onSuccess and onFailure only.
 */
public class AdManager {
    /**
     * Told how an ad call ended; the JSON says what happened.
     */
    public interface ResultListener {
        void onSuccess(JSONObject result);

        void onCancel(JSONObject result);

        void onFailure(JSONObject result);
    }
}

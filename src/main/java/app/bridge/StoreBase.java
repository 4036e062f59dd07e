/*
 * Base of the store bridge: subclasses supply the store's work, and this class turns their results
 * into messages for the game. callbackId and invokeObjectQuiet both build a two-key JSON message
 * in send and post its text to UnityPlayer.currentActivity's UI thread inside an
 * InvokeStringRunnable. handleMessage passes a text to UnitySendMessage. The capitalised methods
 * are the entry points the game calls from its own thread; each posts a runnable, so all of them
 * need currentActivity to be set first.
 */
package app.bridge;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store as the game sees it. Every answer reaches the game as one JSON text sent to
 * GAME_OBJECT's MESSAGE_METHOD on the UI thread: {"callbackId":id,"result":…} for a call the game
 * made (a null result means it failed), {"event":name,"data":…} for an event.
 */
public abstract class StoreBase {
    /**
     * handleMessage targets this object and method name, so the game must have an object and
     * method of these names to receive anything.
     */
    static final String GAME_OBJECT = "StoreBridge";
    static final String MESSAGE_METHOD = "OnStoreMessage";

    public abstract JSONObject getStoreConfig();
    public abstract void restorePurchases(String config, int callbackId);
    public abstract void purchaseProduct(String config, int callbackId);
    public abstract void queryProductDetails(String config);
    public abstract void checkSubscriptionAvailable(String config, int callbackId);
    public abstract boolean isAdReady(String s);
    public abstract void requestAd(String s);
    public abstract void destroyAd();
    public abstract void showAd(String s, ViewGroup viewGroup);
    public abstract void hideAd();
    public abstract void restoreAd();
    public abstract void initAds();
    public abstract void trackEvent(String event, HashMap<String, Object> data);
    public abstract void queryInventory(String skuType, int callbackId);
    public abstract void checkAdPlacement(String placement, int successCallbackId, int failureCallbackId);
    public abstract void checkAdPlacementV2(String placement, int successCallbackId, int failureCallbackId);
    public abstract void showAdSpace(String s, ViewGroup viewGroup);

    public void initSdk(int callbackId) {
        // The result is whatever getStoreConfig returns, so a null config would reach the game as
        // a failed call.
        callbackId(callbackId, getStoreConfig());
    }

    // Google Play keeps no account of its own: the game is told, and goes on with its own account.
    public void login() {
        invokeObjectQuiet("Login", null);
    }

    public void logout() {
        invokeObjectQuiet("Logout", null);
    }

    public void switchAccount() {
        invokeObjectQuiet("SwitchAccount", null);
    }

    public void exitGame() {
        // Finishes the current activity directly, on whichever thread calls this method.
        UnityPlayer.currentActivity.finish();
    }

    protected void callbackId(int id, JSONObject result) {
        send("callbackId", id, "result", result);
    }

    protected void invokeObjectQuiet(String name, JSONObject data) {
        send("event", name, "data", data);
    }

    private void send(String key, Object value, String dataKey, JSONObject data) {
        try {
            JSONObject message = new JSONObject();
            message.put(key, value);
            // A null payload is stored as JSONObject.NULL so that the key is still written, as
            // null; JSONObject.put with a Java null would drop the key instead.
            message.put(dataKey, null == data ? JSONObject.NULL : data);
            // The text is serialised here, so later changes to the data object don't alter the
            // message that is sent.
            UnityPlayer.currentActivity.runOnUiThread(new InvokeStringRunnable(this, message.toString()));
        } catch (JSONException e) {
            // A failed put is only printed, so the game then gets no message at all for that call.
            e.printStackTrace();
        }
    }

    void handleMessage(String text) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, MESSAGE_METHOD, text);
    }

    // The game calls these from its own thread; each job runs on the activity's UI thread.
    public void Login() {
        UnityPlayer.currentActivity.runOnUiThread(new LoginRunnable(this));
    }

    public void Logout() {
        UnityPlayer.currentActivity.runOnUiThread(new LogoutRunnable(this));
    }

    public void SwitchAccount() {
        UnityPlayer.currentActivity.runOnUiThread(new SwitchAccountRunnable(this));
    }

    public void ExitGame() {
        UnityPlayer.currentActivity.runOnUiThread(new ExitGameRunnable(this));
    }

    public void InitAds() {
        UnityPlayer.currentActivity.runOnUiThread(new InitAdsRunnable(this));
    }

    public void RequestAd(String s) {
        UnityPlayer.currentActivity.runOnUiThread(new RequestAdRunnable(this, s));
    }

    public void DestroyAd() {
        UnityPlayer.currentActivity.runOnUiThread(new DestroyAdRunnable(this));
    }

    public void CheckAdPlacement(String placement, int successCallbackId, int failureCallbackId) {
        // Both ids are handed to the runnable; AdsTest shows that only one of them is answered,
        // depending on whether an ad is ready.
        UnityPlayer.currentActivity.runOnUiThread(new CheckAdPlacementRunnable(this, placement, successCallbackId, failureCallbackId));
    }

    public void CheckAdPlacementV2(String placement, int successCallbackId, int failureCallbackId) {
        UnityPlayer.currentActivity.runOnUiThread(new CheckAdPlacementV2Runnable(this, placement, successCallbackId, failureCallbackId));
    }

    public void TrackEvent(String event, HashMap<String, Object> data) {
        UnityPlayer.currentActivity.runOnUiThread(new TrackEventRunnable(this, event, data));
    }
}

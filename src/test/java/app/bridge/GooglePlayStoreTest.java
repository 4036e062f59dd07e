/*
 * Checks the purchase side of GooglePlayStore against a BillingClient whose products and payment
 * are set by the test, and against an OrderServer that takes verification reports. Each test opens
 * the activity, clears messages, resets the billing client and registers gold as in-app and vip as
 * a subscription. The server is stopped after each test. messages() and answer() are shared with
 * the other test classes. answer polls because results that depend on the server can arrive after
 * the looper has gone idle.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import gameserver.OrderServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayStoreTest {
    final GooglePlayStore store = new GooglePlayStore();
    OrderServer server;

    @Before
    public void openGame() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayer.messages.clear();
        // Reset before the products are added, so products and the paying flag don't carry over
        // between tests. Paying is not set here, so purchases go unpaid unless a test calls
        // setPaying(true).
        BillingClient.reset();
        BillingClient.addProduct("gold", BillingClient.SkuType.INAPP, "$0.99");
        BillingClient.addProduct("vip", BillingClient.SkuType.SUBS, "$4.99");
        server = new OrderServer();
    }

    @After
    public void closeServer() {
        server.stop();
    }

    /** The game's messages so far, once the UI thread has run what was posted to it. */
    static JSONArray messages() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONArray(UnityPlayer.messages.toString());
    }

    /** The result that answers call id, waiting for the order server where a report is posted. */
    static Object answer(int id) throws Exception {
        // Up to 250 rounds of 20 ms, about 5 seconds, before the call counts as unanswered.
        for (int tries = 0; tries < 250; tries++) {
            JSONArray messages = messages();
            for (int i = 0; i < messages.length(); i++) {
                // Events have no callbackId, so optInt's -1 default skips them; the first message
                // with a matching id wins.
                if (messages.getJSONObject(i).optInt("callbackId", -1) == id) {
                    // A failed call yields JSONObject.NULL here rather than a Java null, which is
                    // what the failure tests compare against.
                    return messages.getJSONObject(i).get("result");
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("call " + id + " was not answered");
    }

    void connect() throws Exception {
        store.initSdk(1);
        // Each SKU maps to its type number, 0 for gold and 2 for vip. The replay test expects one
        // IAP.Update for each billing type.
        store.queryProductDetails("{\"gold\":0,\"vip\":2}");
        messages();
    }

    String order(String sku, int type) {
        // For "gold" with type 0 this gives
        // {"storeID":"gold","orderId":"o-gold","type":0,"ext":{"notifyUrl":…}}, which points
        // verification at this test's server.
        return "{\"storeID\":\"" + sku + "\",\"orderId\":\"o-" + sku + "\",\"type\":" + type
                + ",\"ext\":{\"notifyUrl\":\"" + server.notifyUrl() + "\"}}";
    }

    JSONArray owned(String skuType, int id) throws Exception {
        store.queryInventory(skuType, id);
        // Only successful answers carry a purchases array; a JSONObject.NULL result would fail the
        // cast to JSONObject.
        return ((JSONObject) answer(id)).getJSONArray("purchases");
    }

    @Test
    public void initSdkAnswersWithStoreConfigAndConnects() throws Exception {
        store.initSdk(3);
        JSONObject config = (JSONObject) answer(3);
        assertEquals("googleplay", config.getString("TypeName"));
        assertFalse(config.getBoolean("CanAutoLogin"));
        store.queryProductDetails("{\"gold\":0}");
        JSONArray messages = messages();
        // The product query's answer is expected as the last message, mapping each SKU to its
        // price.
        assertEquals("{\"event\":\"IAP.Update\",\"data\":{\"gold\":\"$0.99\"}}",
                messages.get(messages.length() - 1).toString());
    }

    @Test
    public void productQueryBeforeConnectionIsReplayedPerType() throws Exception {
        store.initSdk(1);
        // The query is sent straight after initSdk, before the looper has run, so it is expected
        // to be kept and answered once per type.
        store.queryProductDetails("{\"gold\":0,\"vip\":2}");
        String messages = messages().toString();
        assertTrue(messages, messages.contains("{\"event\":\"IAP.Update\",\"data\":{\"gold\":\"$0.99\"}}"));
        assertTrue(messages, messages.contains("{\"event\":\"IAP.Update\",\"data\":{\"vip\":\"$4.99\"}}"));
    }

    @Test
    public void paidPurchaseIsSettledAndVerifiedByOrderServer() throws Exception {
        BillingClient.setPaying(true);
        connect();
        store.purchaseProduct(order("gold", 0), 7);
        assertEquals("googleplay", ((JSONObject) answer(7)).getString("payType"));
        // After a type 0 purchase no in-app purchase is owned. The vip subscription, by contrast,
        // stays owned and acknowledged.
        assertEquals(0, owned(BillingClient.SkuType.INAPP, 8).length());

        store.purchaseProduct(order("vip", 2), 9);
        assertEquals("googleplay", ((JSONObject) answer(9)).getString("payType"));
        JSONObject vip = owned(BillingClient.SkuType.SUBS, 10).getJSONObject(0);
        assertEquals("vip", vip.getString("productId"));
        assertTrue(vip.getBoolean("acknowledged"));
    }

    @Test
    public void ownedProductBoughtAgainIsSettledFromHistory() throws Exception {
        BillingClient.setPaying(true);
        connect();
        store.purchaseProduct(order("gold", 1), 7);
        answer(7);
        // Buying the same type 1 product again is expected to succeed from the purchase history
        // and still leave only one owned purchase.
        store.purchaseProduct(order("gold", 1), 8);
        assertEquals("googleplay", ((JSONObject) answer(8)).getString("payType"));
        assertEquals(1, owned(BillingClient.SkuType.INAPP, 9).length());
    }

    @Test
    public void failedPurchasesAnswerNull() throws Exception {
        store.initSdk(1);
        store.purchaseProduct(order("gold", 0), 2);
        // The first purchase fails because the looper hasn't run since initSdk. Idling the looper
        // afterwards lets the later attempts fail for their own reasons: the client not paying, an
        // unregistered SKU, and an order without orderId or notifyUrl.
        assertEquals("not connected", JSONObject.NULL, answer(2));
        messages();
        store.purchaseProduct(order("gold", 0), 3);
        assertEquals("unpaid", JSONObject.NULL, answer(3));
        store.purchaseProduct(order("silver", 0), 4);
        assertEquals("unknown SKU", JSONObject.NULL, answer(4));
        store.purchaseProduct("{\"storeID\":\"gold\",\"type\":0}", 5);
        assertEquals("missing key", JSONObject.NULL, answer(5));
    }

    @Test
    public void purchaseNotVerifiedAnswersNull() throws Exception {
        BillingClient.setPaying(true);
        connect();
        server.stop();
        store.purchaseProduct(order("gold", 0), 7);
        assertEquals("server unreachable", JSONObject.NULL, answer(7));
        // callbackId is set by hand, so the verify callback, given the server reply "0" directly,
        // answers call 8 without any purchase being made.
        store.callbackId = 8;
        new PurchaseVerifyCallback(store).onResult("0");
        assertEquals("server refused", JSONObject.NULL, answer(8));
    }

    @Test
    public void restoreFindsOnlyProductsInHistory() throws Exception {
        BillingClient.setPaying(true);
        connect();
        store.restorePurchases("{\"storeID\":\"gold\"}", 2);
        // Before any purchase the history holds nothing, so restore answers null.
        assertEquals(JSONObject.NULL, answer(2));
        store.purchaseProduct(order("gold", 1), 3);
        answer(3);
        store.restorePurchases("{\"storeID\":\"gold\"}", 4);
        assertEquals("googleplay", ((JSONObject) answer(4)).getString("payType"));
    }

    @Test
    public void subscriptionIsAvailableOnlyWhileOwned() throws Exception {
        BillingClient.setPaying(true);
        connect();
        store.checkSubscriptionAvailable("{\"storeID\":\"vip\"}", 2);
        // Before buying, the subscription comes back as unavailable rather than as a failure. A
        // SKU that was never registered answers null.
        assertFalse(((JSONObject) answer(2)).getBoolean("IsAvailable"));
        store.purchaseProduct(order("vip", 2), 3);
        answer(3);
        store.checkSubscriptionAvailable("{\"storeID\":\"vip\"}", 4);
        JSONObject available = (JSONObject) answer(4);
        assertEquals("googleplay", available.getString("payType"));
        assertTrue(available.getBoolean("IsAvailable"));
        store.checkSubscriptionAvailable("{\"storeID\":\"gems\"}", 5);
        assertEquals(JSONObject.NULL, answer(5));
    }
}

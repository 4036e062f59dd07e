/*
 * Runs the game's side of the bridge once and prints the results instead of asserting them. It
 * opens the Unity activity, registers two products with the billing client and starts an order
 * server. It then drives a GooglePlayStore through init, the product query, a purchase, ads and
 * event tracking. Work posted to the UI thread only runs when the main looper is idled, so the
 * looper is run after the product query and again before ad readiness is read.
 */
package app.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayerActivity;

import gameserver.OrderServer;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part: opens the Unity player activity under Robolectric, makes a few of the
 * game's calls, and prints every message the game is sent (the billing stand-in answers unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Robolectric's log output goes to standard out, so lines the bridge logs show up in the
        // printed run.
        ShadowLog.stream = System.out;
        BillingClient.addProduct("gold_100", BillingClient.SkuType.INAPP, "$0.99");
        BillingClient.addProduct("vip_month", BillingClient.SkuType.SUBS, "$4.99");
        OrderServer server = new OrderServer();
        GooglePlayStore store = new GooglePlayStore();

        store.initSdk(1);
        store.queryProductDetails("{\"gold_100\":0,\"vip_month\":2}");
        shadowOf(Looper.getMainLooper()).idle();
        // The notify URL points purchase verification at the local order server, and the type 0
        // matches the number that gold_100 was given in the product query.
        store.purchaseProduct("{\"storeID\":\"gold_100\",\"orderId\":\"order-1\",\"type\":0,"
                + "\"ext\":{\"notifyUrl\":\"" + server.notifyUrl() + "\"}}", 2);
        store.InitAds();
        store.RequestAd("banner");
        HashMap<String, Object> data = new HashMap<>();
        data.put("level", 3);
        store.TrackEvent("level_up", data);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ad ready: " + store.isAdReady("banner"));
        server.stop();
    }
}

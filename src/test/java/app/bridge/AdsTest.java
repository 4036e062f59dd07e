/*
 * Checks the placeholder ad through GooglePlayStore: placement checks before and after a request,
 * then the show, hide, restore, move and destroy steps on real FrameLayouts. Ads has one instance
 * per process, so setup destroys any ad left by an earlier test and idles the looper. Every test
 * therefore starts with no ad ready.
 */
package app.bridge;

import static app.bridge.GooglePlayStoreTest.answer;
import static app.bridge.GooglePlayStoreTest.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    final GooglePlayStore store = new GooglePlayStore();
    UnityPlayerActivity activity;

    @Before
    public void openGame() throws Exception {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayer.messages.clear();
        store.DestroyAd();
        messages();
    }

    void requestAd() throws Exception {
        store.InitAds();
        store.RequestAd("banner");
        messages();
    }

    @Test
    public void placementChecksAnswerFailUntilAnAdIsReady() throws Exception {
        assertFalse(store.isAdReady("banner"));
        store.CheckAdPlacement("menu", 1, 2);
        // With no ad ready, the failure id (2) is the one answered, and its result still echoes
        // the placement name.
        assertEquals("menu", ((JSONObject) answer(2)).getString("placement"));
        store.CheckAdPlacementV2("menu", 3, 4);
        assertEquals("menu", ((JSONObject) answer(4)).getString("placement"));

        requestAd();
        assertTrue(store.isAdReady("banner"));
        store.CheckAdPlacement("shop", 5, 6);
        // After requestAd the success id is answered instead: 5 here and 7 for the V2 check.
        assertEquals("shop", ((JSONObject) answer(5)).getString("placement"));
        store.CheckAdPlacementV2("shop", 7, 8);
        assertEquals("shop", ((JSONObject) answer(7)).getString("placement"));
    }

    @Test
    public void requestedAdShowsHidesRestoresAndIsDestroyed() throws Exception {
        requestAd();
        FrameLayout group = new FrameLayout(activity);
        store.showAd("banner", group);
        TextView ad = (TextView) group.getChildAt(0);
        assertEquals("Ad", ad.getText().toString());
        assertTrue(ad.getBackground() instanceof ColorDrawable);
        assertEquals(View.VISIBLE, ad.getVisibility());
        store.hideAd();
        assertEquals(View.GONE, ad.getVisibility());
        store.restoreAd();
        assertEquals(View.VISIBLE, ad.getVisibility());

        FrameLayout space = new FrameLayout(activity);
        store.showAdSpace("banner", space);
        // Showing the ad in a second group moves the same view there and empties the first group,
        // because Ads detaches the view before adding it.
        assertEquals(ad, space.getChildAt(0));
        assertEquals(0, group.getChildCount());

        store.DestroyAd();
        messages();
        // Destroying the ad removes the view from its current parent as well as dropping it, so
        // the space is left empty.
        assertEquals(0, space.getChildCount());
        assertFalse(store.isAdReady("banner"));
    }
}

/*
 * Checks the account, exit, tracking and settings paths of GooglePlayStore through the messages
 * the game receives and through the Android log. Each test opens a fresh UnityPlayerActivity and
 * clears the recorded messages. messages() from GooglePlayStoreTest idles the main looper, so the
 * posted runnables have run before anything is checked.
 */
package app.bridge;

import static app.bridge.GooglePlayStoreTest.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.bridge.config.Configs;

@RunWith(RobolectricTestRunner.class)
public class AccountAndEventsTest {
    final GooglePlayStore store = new GooglePlayStore();
    UnityPlayerActivity activity;

    @Before
    public void openGame() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayer.messages.clear();
    }

    @Test
    public void accountCallsSendTheirEvent() throws Exception {
        store.Login();
        store.Logout();
        store.SwitchAccount();
        // The three events are expected in call order, with null data, because each one was posted
        // to the same UI thread queue.
        assertEquals("[{\"event\":\"Login\",\"data\":null},{\"event\":\"Logout\",\"data\":null},"
                + "{\"event\":\"SwitchAccount\",\"data\":null}]", messages().toString());
    }

    @Test
    public void exitGameFinishesTheActivity() throws Exception {
        store.ExitGame();
        // Called only to idle the looper, so the posted exit job runs before isFinishing is read.
        messages();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trackedEventIsLoggedWithChannelAndData() throws Exception {
        // initSdk runs first. Without an earlier init, StoreEvents would have a null channel, and
        // put with null leaves the channel key out, so getString below would throw.
        store.initSdk(1);
        HashMap<String, Object> data = new HashMap<>();
        data.put("level", 3);
        store.TrackEvent("level_up", data);
        messages();
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("StoreEvents").get(0);
        assertEquals(Log.INFO, item.type);
        JSONObject event = new JSONObject(item.msg);
        assertEquals("GooglePlay", event.getString("channel"));
        assertEquals("level_up", event.getString("event"));
        assertEquals(3, event.getJSONObject("data").getInt("level"));
    }

    @Test
    public void settingsFromTheAssetReachTheGameAndLateListeners() throws Exception {
        store.initSdk(1);
        // The asset's settings are expected as the first message, a Config.Update event, ahead of
        // initSdk's own answer.
        assertEquals("{\"event\":\"Config.Update\",\"data\":{\"version\":1}}", messages().get(0).toString());
        JSONObject[] late = new JSONObject[1];
        // Registered after the load, so the listener is called at once with the stored config.
        Configs.getInstance().registerUpdateListener(config -> late[0] = config);
        assertEquals(1, late[0].getInt("version"));
    }
}

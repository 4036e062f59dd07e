package app.bridge.analytics;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the analytics service, which can't be reached here: each event is written, with its
 * channel and data as JSON, to the Android log under the tag "StoreEvents".
 */
public class StoreEvents {
    private static final StoreEvents instance = new StoreEvents();
    private String channel;

    public static StoreEvents getInstance() {
        return instance;
    }

    public void init(Activity activity, String channel) {
        this.channel = channel;
    }

    public void track(String event, HashMap<String, Object> data) {
        try {
            JSONObject object = new JSONObject();
            // Before init the channel is null, and org.json then leaves the key out.
            object.put("channel", channel);
            object.put("event", event);
            // E.g. level_up with {level=3} logs
            // {"channel":"GooglePlay","event":"level_up","data":{"level":3}}.
            object.put("data", null == data ? JSONObject.NULL : new JSONObject(data));
            Log.i("StoreEvents", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

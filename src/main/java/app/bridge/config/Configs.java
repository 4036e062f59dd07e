/*
 * Loads settings.json from the app's assets on each init call and hands the parsed object to every
 * registered listener. A listener that registers after a successful load is called at once with
 * the stored object. Listeners therefore get the settings whether init or registration comes
 * first. Registering the same callback twice means it is called twice.
 */
package app.bridge.config;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The game's settings, loaded from the asset that ships with the app.
 */
public class Configs {
    static final String ASSET = "settings.json";
    private static final Configs instance = new Configs();
    private final List<ConfigLoadListener.ConfigUpdateCallback> callbacks = new ArrayList<>();
    private JSONObject config;

    public static Configs getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        try {
            InputStream in = activity.getAssets().open(ASSET);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            config = new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            // On a missing asset or bad JSON, any earlier config is kept and no listener is told.
            return;
        }
        for (ConfigLoadListener.ConfigUpdateCallback callback : callbacks) {
            callback.onConfigUpdate(config);
        }
    }

    public void registerUpdateListener(ConfigLoadListener.ConfigUpdateCallback callback) {
        callbacks.add(callback);
        if (null != config) {
            callback.onConfigUpdate(config);
        }
    }
}

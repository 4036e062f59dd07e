package app.bridge.config;

import org.json.JSONObject;

/**
 * Holds the callback type Configs calls with each loaded settings object.
 */
public class ConfigLoadListener {
    /**
     * Given the game's settings once they are loaded.
     */
    public interface ConfigUpdateCallback {
        void onConfigUpdate(JSONObject config);
    }
}

/*
 * Forwards each config update to the store bridge as a quiet "Config.Update" invocation that
 * carries the config JSON object.
 */
package app.bridge;

import app.bridge.config.ConfigLoadListener;

import org.json.JSONObject;

class ConfigUpdateForwarder implements ConfigLoadListener.ConfigUpdateCallback {
   final GooglePlayStore outer;
   ConfigUpdateForwarder(GooglePlayStore store){ outer=store; }
   @Override
   public void onConfigUpdate(JSONObject config){
      outer.invokeObjectQuiet("Config.Update", config);
   }
}

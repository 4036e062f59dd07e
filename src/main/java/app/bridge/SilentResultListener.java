/*
 * Ad result listener that drops every outcome; none of its callbacks reach the store bridge.
 */
package app.bridge;

import app.bridge.ads.AdManager;

import org.json.JSONObject;

class SilentResultListener implements AdManager.ResultListener {
   final GooglePlayStore outer;
   SilentResultListener(GooglePlayStore store){ outer=store; }
   @Override
   public void onSuccess(JSONObject result){}
   @Override
   public void onCancel(JSONObject result){}
   @Override
   public void onFailure(JSONObject result){}
}

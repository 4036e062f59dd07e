/*
 * Ad result listener whose three callbacks all do nothing, so success, cancel and failure go
 * unreported.
 */
package app.bridge;

import app.bridge.ads.AdManager;

import org.json.JSONObject;

class QuietResultListener implements AdManager.ResultListener {
   final GooglePlayStore outer;
   QuietResultListener(GooglePlayStore store){ outer=store; }
   @Override
   public void onSuccess(JSONObject result){}
   @Override
   public void onCancel(JSONObject result){}
   @Override
   public void onFailure(JSONObject result){}
}

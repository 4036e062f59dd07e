/*
 * Ad result listener that reports success and failure to the store bridge through callbackId,
 * using the two codes fixed at construction. The result JSON is passed on unchanged, and a
 * cancellation is dropped without any callback.
 */
package app.bridge;

import app.bridge.ads.AdManager;

import org.json.JSONObject;

class CodeRouterListener implements AdManager.ResultListener {
   final GooglePlayStore outer;
   final int successCode;
   final int failureCode;
   CodeRouterListener(GooglePlayStore store, int successVal, int failureVal){
      outer=store;
      successCode=successVal;
      failureCode=failureVal;
   }
   @Override
   public void onSuccess(JSONObject result){
      outer.callbackId(successCode, result);
   }
   @Override
   public void onCancel(JSONObject result){}
   @Override
   public void onFailure(JSONObject result){
      outer.callbackId(failureCode, result);
   }
}

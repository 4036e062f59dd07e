/*
 * Purchase result callback that passes the success details to the store bridge's callbackId under
 * the one code given when it was built.
 */
package app.bridge;

import app.bridge.purchase.PurchaseListener;

import org.json.JSONObject;

class CodedResultListener implements PurchaseListener.PurchaseResultCallback {
   final GooglePlayStore outer;
   final int successCode;
   CodedResultListener(GooglePlayStore store, int successVal){
      outer=store;
      successCode=successVal;
   }
   @Override
   public void onSuccess(JSONObject details){
      outer.callbackId(successCode, details);
   }
}

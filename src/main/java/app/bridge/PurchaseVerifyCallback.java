/*
 * Turns a verification status string into the answer to the store bridge's pending callbackId. A
 * status of 1 gives a JSON object carrying payType. Any other number, unparsable text or an error
 * callback gives null.
 */
package app.bridge;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseVerifyCallback implements IconLoader.StringCallback {
   final GooglePlayStore outer;
   PurchaseVerifyCallback(GooglePlayStore store){ outer=store; }
   @Override
   public void onResult(String status){
      try{
         // Text such as "ok" makes parseInt throw, and the catch then falls through to the null
         // answer.
         if(Integer.parseInt(status)==1){
            JSONObject obj=new JSONObject();
            try{
               obj.put("payType", GooglePlayStore.storeTypeName);
            }catch(JSONException exc){
               exc.printStackTrace();
            }
            outer.callbackId(outer.callbackId, obj);
            return;
         }
      }catch(Exception exc){
         exc.printStackTrace();
      }
      outer.callbackId(outer.callbackId, null);
   }
   @Override
   public void onError(String error){
      outer.callbackId(outer.callbackId, null);
   }
}

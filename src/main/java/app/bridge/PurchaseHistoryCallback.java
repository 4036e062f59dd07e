/*
 * Searches the purchase history for the store bridge's current product and answers its pending
 * callbackId. If any record's SKU matches, the answer is a JSON object with payType set to the
 * store type name. A failed query, a null list, an empty list or no match all answer null.
 */
package app.bridge;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseHistoryCallback implements PurchaseHistoryResponseListener {
   final GooglePlayStore outer;
   PurchaseHistoryCallback(GooglePlayStore store){ outer=store; }
   @Override
   public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> records){
      if(result.getResponseCode()==BillingClient.BillingResponseCode.OK && records!=null && records.size()>0){
         for(PurchaseHistoryRecord rec:records){
            if(rec.getSku().equals(outer.currentSkuDetails.getSku())){
               JSONObject obj=new JSONObject();
               try{
                  obj.put("payType", GooglePlayStore.storeTypeName);
               }catch(JSONException exc){
                  exc.printStackTrace();
               }
               outer.callbackId(outer.callbackId, obj);
               // Returning on the first match makes the callback fire once, not once per matching
               // record.
               return;
            }
         }
      }
      outer.callbackId(outer.callbackId, null);
   }
}

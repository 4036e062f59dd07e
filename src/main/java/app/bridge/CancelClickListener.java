/*
 * Click handler that closes the owning web view activity through its cancel() when tapped.
 */
package app.bridge;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
   final WebViewActivity owner;
   CancelClickListener(WebViewActivity activity){ owner=activity; }
   @Override
   public void onClick(View view){ owner.cancel(); }
}

/*
 * Click handler that sends every tap on its view to the owning web view activity's back().
 */
package app.bridge;

import android.view.View;

class BackClickListener implements View.OnClickListener {
   final WebViewActivity owner;
   BackClickListener(WebViewActivity activity){ owner=activity; }
   @Override
   public void onClick(View view){ owner.back(); }
}

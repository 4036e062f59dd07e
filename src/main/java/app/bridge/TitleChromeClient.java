/*
 * Puts each page title that the WebView reports into the owning activity's toolbar title text.
 */
package app.bridge;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class TitleChromeClient extends WebChromeClient {
   final WebViewActivity owner;
   TitleChromeClient(WebViewActivity activity){ owner=activity; }
   @Override
   public void onReceivedTitle(WebView view, String title){
      owner.titleView.setText(title);
   }
}

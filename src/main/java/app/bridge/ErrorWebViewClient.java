/*
 * WebViewClient that closes the owning activity when the main page fails to load. Errors on
 * subresources such as images or scripts get only the default handling.
 */
package app.bridge;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ErrorWebViewClient extends WebViewClient {
   final WebViewActivity owner;
   ErrorWebViewClient(WebViewActivity activity){ owner=activity; }
   @Override
   public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
      super.onReceivedError(view, request, error);
      if(request.isForMainFrame()) owner.finish();
   }
}

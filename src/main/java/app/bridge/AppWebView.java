package app.bridge;

/**
 * The activity that WebViewActivity.show starts under the app's package.
 */
public class AppWebView extends WebViewActivity {
}

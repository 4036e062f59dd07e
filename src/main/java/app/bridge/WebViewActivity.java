/*
 * In-app browser screen: a white toolbar holding a back arrow, the page title and a close cross
 * sits above a WebView that loads the "url" extra. show() starts the activity class named by the
 * package plus ".AppWebView" and does nothing if that class can't be found. The toolbar arrow and
 * the system back key both call back(), which goes back in history or closes the screen. cancel()
 * stops loading and finishes. The error client closes the screen on a main-page error, and the
 * chrome client keeps titleView in step with the page.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WebViewActivity extends Activity {
    private WebView webView;
    /**
     * This field is package-visible because TitleChromeClient writes to it directly.
     */
    TextView titleView;
    /**
     * These clients are built before onCreate; they only store the activity and use it later, from
     * callbacks.
     */
    private WebViewClient webViewClient=new ErrorWebViewClient(this);
    private WebChromeClient webChromeClient=new TitleChromeClient(this);

    public static void show(Activity activity, String url)
    {
        try {
            // The target class is resolved by name at run time, so a missing class is swallowed
            // and no screen opens.
            Intent intent = new Intent(activity.getApplicationContext(), Class.forName(activity.getPackageName() + ".AppWebView"));
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
        catch(ClassNotFoundException exc)
        {
        }
    }

    public void back()
    {
        if(webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            // With no history left, back acts as close.
            cancel();
        }
    }

    public void cancel()
    {
        webView.stopLoading();
        finish();
    }

    @Override
    public void onBackPressed()
    {
        back();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String url=getIntent().getStringExtra("url");
        LinearLayout layout=new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Sizes scale by scaledDensity; at 3.0, width is 120 px and margin is 6 px. The width is
        // also used as the toolbar height.
        DisplayMetrics dm=getResources().getDisplayMetrics();
        float scale=dm.scaledDensity;
        int width=(int)(40*scale);
        int margin=(int)(2*scale);
        // setTextSize without a unit takes scaled pixels (sp).
        float textSize=6;
        RelativeLayout rel=new RelativeLayout(this);
        TextView tv=new TextView(this);
        tv.setText("＜");
        tv.setTextSize(textSize);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);
        tv.setOnClickListener(new BackClickListener(this));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = margin;
        params.topMargin = margin;
        params.bottomMargin = margin;
        rel.addView(tv, params);
        titleView=new TextView(this);
        titleView.setText("");
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(textSize);
        // The title fills the whole bar and is centred, so the two buttons sit over its left and
        // right ends.
        params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rel.addView(titleView, params);
        tv=new TextView(this);
        tv.setText("✕");
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(textSize);
        tv.setOnClickListener(new CancelClickListener(this));
        params=new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        params.rightMargin=margin;
        params.topMargin=margin;
        params.bottomMargin=margin;
        // Pins the close button to the right edge; the back button stays at the default left.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rel.addView(tv, params);
        LinearLayout.LayoutParams layParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
        rel.setBackgroundColor(Color.WHITE);
        layout.addView(rel, layParams);
        webView=new WebView(this);
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        layParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(webView, layParams);
        setContentView(layout);
    }
}

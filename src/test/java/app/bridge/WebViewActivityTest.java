/*
 * Checks the page that WebViewActivity.show opens from the Unity game activity, running under
 * Robolectric. openPage captures the intent that show starts, builds AppWebView from it, and picks
 * the title-bar buttons and the WebView out of the view tree by position. Each test then drives
 * the page through Robolectric's WebView shadow. It clicks the buttons, or calls the chrome and
 * web clients that the page registered directly, and then reads the loaded URL, the bar's texts or
 * whether the page is finishing.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    AppWebView page;
    TextView back, title, close;
    WebView web;

    @Before
    public void openPage() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        WebViewActivity.show(game, "https://example.com/notice");
        // Robolectric records started activities rather than launching them, so the intent is read
        // from the game's shadow and the page is built from it by hand.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(AppWebView.class.getName(), intent.getComponent().getClassName());
        page = Robolectric.buildActivity(AppWebView.class, intent).setup().get();
        // Relies on AppWebView's view order: the content view's first child holds the bar at index
        // 0 and the WebView at index 1, and the bar holds back, title and close in that order;
        // moving a view makes these casts fail or pick the wrong view.
        ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup bar = (ViewGroup) layout.getChildAt(0);
        back = (TextView) bar.getChildAt(0);
        title = (TextView) bar.getChildAt(1);
        close = (TextView) bar.getChildAt(2);
        web = (WebView) layout.getChildAt(1);
    }

    @Test
    public void pageOpensOnTheUrlUnderItsTitleBar() {
        assertEquals("https://example.com/notice", shadowOf(web).getLastLoadedUrl());
        assertEquals("＜", back.getText().toString());
        assertEquals("✕", close.getText().toString());
        // Robolectric loads no real page, so the title callback is fired by hand on the chrome
        // client the page set.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Notice");
        assertEquals("Notice", title.getText().toString());
    }

    @Test
    public void backGoesBackWhileThereIsHistoryThenCloses() {
        ShadowWebView shadow = shadowOf(web);
        // The shadow's canGoBack returns whatever setCanGoBack gave it, so the two clicks take the
        // go-back branch once and then the finish branch.
        shadow.setCanGoBack(true);
        back.performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadow.setCanGoBack(false);
        back.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void closeAndMainPageErrorsFinishThePage() {
        close.performClick();
        assertTrue(page.isFinishing());
        // The first page is already finishing, so openPage runs again to build a fresh game
        // activity and page and reassign every field before the error cases.
        openPage();
        // An error on a sub-frame request (isForMainFrame false) must leave the page open; only
        // the main-frame error after it finishes the page.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(false), error());
        assertFalse(page.isFinishing());
        shadowOf(web).getWebViewClient().onReceivedError(web, request(true), error());
        assertTrue(page.isFinishing());
    }

    /**
     * Only isForMainFrame varies between calls; the URL, method, headers and flags are fixed
     * values.
     */
    static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://example.com/notice"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /**
     * A host-lookup failure, used only to reach the client's error callback; the test reads
     * neither the code nor the description.
     */
    static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "host not found"; }
        };
    }
}

/*
 * Tests the in-app browser screen by calling the WebViewClient and WebChromeClient the activity
 * installs, as Robolectric's shadow exposes them, instead of loading real pages. Each test builds
 * the activity from an intent with a url and an optional title. It then fires client callbacks by
 * hand (page started and finished, a script alert, a failed main-frame load) and checks the
 * progress view, the dialog, the toast and the action bar.
 */
package com.obvinia.hxz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvinia.hxz.R;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * The address sits under a .test domain, and nothing is fetched; the shadow WebView only
     * records the URL passed to loadUrl.
     */
    private static final String URL = "http://m.example.test/people/20000001/";

    /**
     * With a null title the extra is left out, and the action bar then shows the activity's own
     * title, as the failed-load test checks.
     */
    private BrowserActivity start(String title) {
        Intent intent = new Intent().putExtra("url", URL);
        if (title != null) {
            intent.putExtra("title", title);
        }
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private static WebView webView(BrowserActivity activity) {
        return (WebView) activity.findViewById(R.id.browser_webview);
    }

    @Test
    public void loadsUrlWithTitleAndTogglesProgressWhileLoading() {
        BrowserActivity activity = start("Someone");
        WebView webView = webView(activity);
        View progress = activity.findViewById(R.id.browser_progress);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Someone", activity.getActionBar().getTitle());
        // The progress view starts hidden, and only the client's page-started and page-finished
        // callbacks switch it.
        assertEquals(View.GONE, progress.getVisibility());

        client.onPageStarted(webView, URL, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(webView, URL);
        assertEquals(View.GONE, progress.getVisibility());

        // A tapped link is not taken over by the client, so the WebView itself opens it.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://m.example.test/group/haixiuzu/"));
    }

    @Test
    public void scriptAlertShowsItsMessageAndItsButtonConfirmsIt() {
        WebView webView = webView(start(null));
        final JsResult[] completed = new JsResult[1];
        // The JsResult receives a callback when confirm or cancel is called on it. The one-element
        // array lets the lambda hand that result out for the final assertion.
        JsResult result = new JsResult(r -> completed[0] = r);

        // Returning true from onJsAlert means the app shows its own dialog rather than the
        // WebView's default one.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, URL, "Saved", result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button's handler runs through the main looper, so the looper is idled before
        // checking that the alert was confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(completed[0] != null && completed[0].getResult());
    }

    @Test
    public void failedLoadShowsErrorToastAndUpFinishes() {
        BrowserActivity activity = start(null);
        WebView webView = webView(activity);

        assertEquals(activity.getTitle(), activity.getActionBar().getTitle());
        // The failure is reported for the main frame with a host-lookup code. The description
        // passed in is the text the toast must show.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrame(URL),
                error(WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED"));
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());

        // Up, sent as android.R.id.home, must finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    /** The request of a page's main frame, as the WebView reports a failed load. */
    private static WebResourceRequest mainFrame(final String url) {
        // The interface's six methods are implemented with fixed values, describing a plain GET of
        // the given URL in the main frame.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static WebResourceError error(final int code, final String description) {
        // Carries only the code and description passed in.
        return new WebResourceError() {
            public int getErrorCode() {
                return code;
            }

            public CharSequence getDescription() {
                return description;
            }
        };
    }
}

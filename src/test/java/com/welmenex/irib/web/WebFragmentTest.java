/*
 * Robolectric tests for the WebView client that WebActivity installs. Each test starts the
 * activity with a url extra, takes the WebViewClient from the shadow WebView and calls its
 * callbacks directly. The first test checks link routing: a host on the allowed domain loads in
 * the same view, while other hosts and other schemes go out as ACTION_VIEW intents. The second
 * checks that only a main-frame error reveals the error message view, and that a link no app can
 * open is still reported as handled.
 */
package com.welmenex.irib.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmenex.irib.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    @Test
    public void allowlistedLinkStaysInsideOthersGoOut() {
        Intent intent = new Intent().putExtra("url", "https://media-portal.example/");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // True from shouldOverrideUrlLoading means the client handled the link itself. For the www
        // subdomain it does this by loading the URL into the same view, so lastLoadedUrl changes
        // and no activity is started.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.media-portal.example/product/?id=4"));
        assertEquals("https://www.media-portal.example/product/?id=4", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // evilmedia-portal.example ends with the same text as the allowed host but is a different
        // domain. The mailto link carries the allowed domain after the @ but is not http. Both
        // must leave as ACTION_VIEW intents whose data is the unchanged URL.
        for (String outside : new String[] {"https://evilmedia-portal.example/x", "mailto:a@media-portal.example"}) {
            assertTrue(client.shouldOverrideUrlLoading(view, outside));
            Intent out = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertEquals(outside, out.getDataString());
        }
        // The view must still show the product page, which proves neither outside link was loaded
        // into it.
        assertEquals("https://www.media-portal.example/product/?id=4", shadowOf(view).getLastLoadedUrl());
    }

    /**
     * Builds a minimal GET request for onReceivedError; only the URL and the main-frame flag vary,
     * and the other members return fixed values.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void onlyAMainPageErrorShowsTheErrorPageAndAnAppLessLinkDoesNotCrash() {
        Intent intent = new Intent().putExtra("url", "https://media-portal.example/");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(view).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "not found"; }
        };

        // A failure of a subresource (mainFrame false) must leave the error message hidden and
        // must not navigate away from the start page.
        client.onReceivedError(view, request("https://media-portal.example/missing.png", false), error);
        assertEquals(View.GONE, activity.findViewById(R.id.web_error_message).getVisibility());
        assertEquals("https://media-portal.example/", shadowOf(view).getLastLoadedUrl());
        client.onReceivedError(view, request("https://media-portal.example/", true), error);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_error_message).getVisibility());

        // checkActivities(true) makes startActivity throw when no activity resolves an intent. The
        // market link below therefore checks that the client still returns true instead of letting
        // that exception escape.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.example.player"));
    }
}

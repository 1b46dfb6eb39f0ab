package com.welmenex.irib.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmenex.irib.R;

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

        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.media-portal.example/product/?id=4"));
        assertEquals("https://www.media-portal.example/product/?id=4", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        for (String outside : new String[] {"https://evilmedia-portal.example/x", "mailto:a@media-portal.example"}) {
            assertTrue(client.shouldOverrideUrlLoading(view, outside));
            Intent out = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertEquals(outside, out.getDataString());
        }
        assertEquals("https://www.media-portal.example/product/?id=4", shadowOf(view).getLastLoadedUrl());
    }
}

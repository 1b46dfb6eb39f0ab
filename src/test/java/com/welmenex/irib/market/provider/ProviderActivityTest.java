/*
 * Opens ProviderActivity and checks two menu actions by the intents they start. Help opens a view
 * intent for the FAQ page, whose content is fetched to confirm it. Share-app sends the app's APK
 * as a zip file stream through a chooser.
 */
package com.welmenex.irib.market.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welmenex.irib.R;
import com.welmenex.irib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderActivityTest {
    @Test
    public void helpOpensTheFaqAndShareTheAppSendsItsApk() {
        standin.StandIn.launch();
        ProviderActivity home = Robolectric.buildActivity(ProviderActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_help);
        Intent faq = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("http://tvportal.example/faq.php?provider=IRIB&lang=", faq.getDataString());
        // The URL from the view intent is fetched through TestSupport.get, to check that the page
        // it names serves the help content.
        assertTrue(TestSupport.get(faq.getDataString()).contains("<h1>Help</h1>"));

        shadowOf(home).clickMenuItem(R.id.action_share_app);
        // The share goes through a chooser, and the real send intent is its EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/zip", share.getType());
        // The stream is a file URI, so the APK is shared from a file path.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("file://"));
    }
}

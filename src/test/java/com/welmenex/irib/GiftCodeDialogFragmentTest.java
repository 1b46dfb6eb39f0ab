package com.welmenex.irib;

import static com.welmenex.irib.TestSupport.await;
import static com.welmenex.irib.TestSupport.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.welmenex.irib.market.provider.ProviderActivity;
import com.welmenex.irib.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GiftCodeDialogFragmentTest {
    /**
     * Fills the code field and presses submit on whichever dialog is showing.
     */
    private static void submit(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.giftcode)).setText(code);
        dialog.findViewById(R.id.giftcode_submit).performClick();
    }

    @Test
    public void unknownCodeIsRefusedWithServerMessageAndKnownOneDismisses() {
        get("http://service.example/test/voucher?code=GIFT-1");
        ProviderActivity home = Robolectric.buildActivity(ProviderActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_giftcode);
        // Idling lets the dialog show so getLatestDialog can find it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        submit(dialog, "NO-SUCH-CODE");
        // The answer comes back asynchronously, so the toast is polled; a refusal leaves the
        // dialog open for another try.
        assertTrue(await(() -> "This gift code is not valid.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialog.isShowing());

        submit(dialog, "GIFT-1");
        assertTrue(await(() -> !dialog.isShowing()));
        assertEquals("Your gift code was applied.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatIsAGiftCodeShowsItsHelpPageInTheInAppBrowser() {
        standin.StandIn.launch();
        ProviderActivity home = Robolectric.buildActivity(ProviderActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_giftcode);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.giftcode_about_link).performClick();
        // The intent the link started is passed to buildActivity, so WebActivity is built with its
        // extras.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Robolectric's WebView fetches nothing: the page is what the stand-in answers for the URL it loads.
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("http://tvportal.example/web/giftcode.html", url);
        assertTrue(get(url).contains("A gift code is a code printed on a gift card"));
    }
}

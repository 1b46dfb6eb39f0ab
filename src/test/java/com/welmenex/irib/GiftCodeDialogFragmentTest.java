package com.welmenex.irib;

import static com.welmenex.irib.TestSupport.await;
import static com.welmenex.irib.TestSupport.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.welmenex.irib.market.provider.ProviderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GiftCodeDialogFragmentTest {
    private static void submit(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.giftcode)).setText(code);
        dialog.findViewById(R.id.giftcode_submit).performClick();
    }

    @Test
    public void unknownCodeIsRefusedWithServerMessageAndKnownOneDismisses() {
        get("http://service.example/test/voucher?code=GIFT-1");
        ProviderActivity home = Robolectric.buildActivity(ProviderActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_giftcode);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        submit(dialog, "NO-SUCH-CODE");
        assertTrue(await(() -> "This gift code is not valid.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialog.isShowing());

        submit(dialog, "GIFT-1");
        assertTrue(await(() -> !dialog.isShowing()));
        assertEquals("Your gift code was applied.", ShadowToast.getTextOfLatestToast());
    }
}

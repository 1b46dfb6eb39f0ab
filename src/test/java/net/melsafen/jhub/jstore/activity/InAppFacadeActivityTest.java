/*
 * Drives the purchase screen InAppFacadeActivity and the bank page BuyBankWebActivity under
 * Robolectric, each screen started from the buy intent the billing binder hands out, with StandIn
 * launched and set as DNS before each test. until() is how every test waits. start() brings a
 * screen to phone entry. enterPhone(), invoiceByCarrierThenBack() and toTheBank() walk the carrier
 * and bank flows using the verification code from StandIn's test URLs, which the carrier flow
 * delivers as a hand-built SMS through SmsReceiver. Each test then checks the result the screen
 * sets.
 */
package net.melsafen.jhub.jstore.activity;

import static net.melsafen.jhub.billing.BillingServiceImplTest.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.JsonParser;
import com.welmenex.irib.TestSupport;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import net.melsafen.jhub.billing.InAppBillingService2;
import net.melsafen.jhub.inappsdk.R;
import net.melsafen.jhub.receiver.SmsReceiver;
import net.melsafen.jhub.util.AccountUtil;
import net.melsafen.jhub.util.DeviceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class InAppFacadeActivityTest {

    @Before
    public void setUp() {
        StandIn.launch();
        ShadowSystemProperties.override("net.dns1", StandIn.IP);
    }

    /**
     * Polls at most 300 times, sleeping 50 ms and then running the main looper's pending tasks, so
     * about 15 s in all.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition still false after the last try fails
        // the test here.
        assertTrue(done.getAsBoolean());
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent buy(String sku) throws Exception {
        IInAppBillingService billing = IInAppBillingService.Stub.asInterface(
                Robolectric.setupService(InAppBillingService2.class).onBind(new Intent()));
        PendingIntent buy = billing.getBuyIntent(3, RuntimeEnvironment.getApplication().getPackageName(), sku, "inapp",
                "payload").getParcelable("BUY_INTENT");
        return shadowOf(buy).getSavedIntent();
    }

    private InAppFacadeActivity open(String sku) throws Exception {
        return start(buy(sku));
    }

    /** Started by a buy intent, the screen shows the product and asks for the phone. */
    public static InAppFacadeActivity start(Intent buy) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Checks that the manifest routes the buy intent's action to InAppFacadeActivity; the
        // permissions are granted before the screen is built so it starts with them held.
        assertEquals(InAppFacadeActivity.class.getName(), app.getPackageManager().resolveActivity(buy, 0).activityInfo.name);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
        InAppFacadeActivity activity = Robolectric.buildActivity(InAppFacadeActivity.class, buy).setup().get();
        until(() -> shown(activity, R.id.linearTell));
        return activity;
    }

    /** Asks a carrier invoice with the code the store texts, confirms it, then goes Back. */
    public static void invoiceByCarrierThenBack(Activity activity, String phone) throws Exception {
        enterPhone(activity, phone, R.id.buttonMTN);
        String code = standIn("https://main.store.example/test/code?phone=" + phone);
        // The code arrives as a one-PDU SMS_RECEIVED intent handed straight to SmsReceiver; the
        // wait below proves it reached the screen's code field.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{sms("500014441444", "IranCell code: " + code)});
        new SmsReceiver().onReceive(activity.getApplication(), sms);
        until(() -> code.equals(text(activity, R.id.verifyEditText)));

        // Held so the wait can tell when the OK click has opened a new dialog; comparing also
        // works if no dialog was shown yet and this is null.
        Dialog earlier = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.buttonOk).performClick();
        until(() -> ShadowDialog.getLatestDialog() != earlier);
        assertEquals(activity.getString(R.string.CH_SDK_buy_done),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogpal_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        until(() -> text(activity, R.id.buttonMTN).contains(DeviceUtil.toPersianDigits(phone)));
        activity.onBackPressed();
    }

    private static void enterPhone(Activity activity, String phone, int button) throws InterruptedException {
        ((TextView) activity.findViewById(R.id.tellEditText)).setText(phone);
        activity.findViewById(button).performClick();
        // Waits for either the code layout or the error text, so it returns for numbers the screen
        // accepts and for ones it refuses.
        until(() -> shown(activity, R.id.linearVerify) || shown(activity, R.id.textError));
    }

    /** An SMS-DELIVER PDU from the given number, its text in the GSM 7-bit alphabet. */
    private static byte[] sms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The third byte is the sender's digit count, not its byte count: 12 for a 12-digit number
        // stored in 6 bytes.
        pdu.writeBytes(new byte[]{0, 4, (byte) from.length(), (byte) 0x81});
        // An odd count gets an F pad so every byte holds two digits: 123 becomes 123F.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is swapped into one byte with the first digit in the low nibble: 12 gives
            // 0x21, and 3F gives 0xF3.
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.writeBytes(new byte[]{0, 0, 0x42, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length()});
        int bits = 0;
        int acc = 0;
        for (char c : text.toCharArray()) {
            // acc holds the bits not yet written, lowest first, and bits counts them; each char is
            // laid on top in 7 bits, so a char must fit in 7 bits and acc never holds more than
            // 14.
            acc |= c << bits;
            // Full bytes are written (write keeps the low 8 bits) and shifted out. For "ab": 0x61
            // sits alone with 7 bits; adding 0x62<<7 gives 0x3161 and 14 bits, so 0x61 is written
            // and 0x31 stays with 6 bits.
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) {
                pdu.write(acc);
            }
        }
        // The 6 leftover bits of that example go out as a last byte 0x31; eight chars make exactly
        // 56 bits, which is 7 bytes with nothing left.
        if (bits > 0) {
            pdu.write(acc);
        }
        return pdu.toByteArray();
    }

    @Test
    public void carrierInvoiceEndsCanceledWhileTheStoreAnswersUnpaid() throws Exception {
        InAppFacadeActivity activity = open("coins_100");
        assertEquals("1000 coins", text(activity, R.id.contentTitle));
        Spanned price = (Spanned) ((TextView) activity.findViewById(R.id.contentAmount)).getText();
        assertEquals(1, price.getSpans(0, price.length(), StrikethroughSpan.class).length);

        // The permission callback is fed empty arrays before any phone is entered, and the flow
        // must go on. The 10-digit number is then refused with the invalid-number error while
        // phone entry stays shown; the 11-digit one below is used.
        activity.onRequestPermissionsResult(15454, new String[0], new int[0]);
        enterPhone(activity, "0912345678", R.id.buttonMTN);
        assertEquals(activity.getString(R.string.CH_SDK_invalid_mobile_no), text(activity, R.id.textError));
        assertTrue(shown(activity, R.id.linearTell));

        invoiceByCarrierThenBack(activity, "09121234567");
        ShadowActivity shadow = shadowOf(activity);
        // After the carrier flow and Back, the screen has set RESULT_CANCELED with RESPONSE_CODE
        // 1, since StandIn was never told the invoice is paid.
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra("RESPONSE_CODE", -1));
    }

    /** Signs in with the code the store texts, paying by bank: the bank page is opened. */
    private static ShadowActivity.IntentForResult toTheBank(Activity activity, String phone) throws Exception {
        enterPhone(activity, phone, R.id.buttonIPG);
        ((TextView) activity.findViewById(R.id.verifyEditText))
                .setText(standIn("https://main.store.example/test/code?phone=" + phone));
        activity.findViewById(R.id.buttonOk).performClick();
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // get, unlike peek, removes the launch from the shadow's queue, so a later peek waits for
        // a new one.
        ShadowActivity.IntentForResult bank = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(21, bank.requestCode);
        return bank;
    }

    @Test
    public void bankPaymentReturnsOkOnceTheTestMarkedThePurchasePaid() throws Exception {
        InAppFacadeActivity activity = open("vip_month");
        ShadowActivity.IntentForResult bank = toTheBank(activity, "09127654321");

        BuyBankWebActivity web = Robolectric.buildActivity(BuyBankWebActivity.class, bank.intent).setup().get();
        until(() -> !shown(web, R.id.progressOnscreen));
        WebView page = web.findViewById(R.id.web);
        // A page start at this URL makes the bank page finish with RESULT_OK.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://main.store.example/empty.html", null);
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        // Marked paid for the token the sign-in left in AccountUtil before the bank's OK is
        // delivered, so the screen finds it paid and finishes OK with the purchase data.
        standIn("https://main.store.example/test/paid?sku=vip_month&token=" + AccountUtil.getAuthToken());
        shadowOf(activity).receiveResult(bank.intent, Activity.RESULT_OK, null);
        until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0, result.getIntExtra("RESPONSE_CODE", -1));
        assertEquals("vip_month", JsonParser.parseString(result.getStringExtra("INAPP_PURCHASE_DATA"))
                .getAsJsonObject().get("productId").getAsString());
    }

    @Test
    public void aMethodTappedAgainAfterTheBankReturnWhileTheStoreWasDownOpensTheBankAgain() throws Exception {
        toTheBank(open("coins_500"), "09121112233");
        // A second screen for the same SKU must remember the phone from the first, shown in
        // Persian digits on the MTN button, so one tap on the bank button opens the bank.
        InAppFacadeActivity activity = Robolectric.buildActivity(InAppFacadeActivity.class, buy("coins_500")).setup().get();
        until(() -> text(activity, R.id.buttonMTN).contains(DeviceUtil.toPersianDigits("09121112233")));
        activity.findViewById(R.id.buttonIPG).performClick();
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult bank = shadowOf(activity).getNextStartedActivityForResult();
        // With the store host down when the canceled return arrives, the screen must show its
        // error and enable the bank button again; finally brings the host back even if the wait
        // fails.
        TestSupport.down("main.store.example", true);
        try {
            shadowOf(activity).receiveResult(bank.intent, Activity.RESULT_CANCELED, null);
            until(() -> shown(activity, R.id.textError) && activity.findViewById(R.id.buttonIPG).isEnabled());
        } finally {
            TestSupport.down("main.store.example", false);
        }
        activity.findViewById(R.id.buttonIPG).performClick();
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(21, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void bankPageForAnInvoiceTheStoreNeverMadeShowsItsRefusal() throws Exception {
        // Opened directly with an invoice ID the store never made; once the progress view hides,
        // the refusal shows in a dialog.
        BuyBankWebActivity web = Robolectric.buildActivity(BuyBankWebActivity.class,
                new Intent().putExtra("PARAM_FACTOR_ID", 424242L)).setup().get();
        until(() -> !shown(web, R.id.progressOnscreen));
        assertEquals("No such invoice.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogpal_message)).getText().toString());
    }
}

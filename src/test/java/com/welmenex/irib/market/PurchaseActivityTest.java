/*
 * Tests the purchase screen against the StandIn servers, through its list taps and the billing
 * result it receives. Setup signs a buyer in through the "user" preferences and binds the store
 * SDK's billing service in-process. It then opens the screen with purchaseType 2 and waits for the
 * payment methods list. Each test taps a method and a pack, takes the buy intent the screen
 * started, and hands a result back through onActivityResult under the screen's own request code.
 * The buyer's credit is read from the market's profile answer before and after, to tell whether a
 * purchase was granted.
 */
package com.welmenex.irib.market;

import static com.welmenex.irib.TestSupport.await;
import static net.melsafen.jhub.billing.BillingServiceImplTest.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.welmenex.irib.R;
import com.welmenex.irib.billing.iab.Product;

import net.melsafen.jhub.billing.InAppBillingService2;
import net.melsafen.jhub.jstore.activity.InAppFacadeActivityTest;
import net.melsafen.jhub.util.AccountUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    /**
     * MARKET is the API whose profile holds the buyer's credit; STORE is the host whose test and
     * sdk paths mark a purchase paid and return its record.
     */
    private static final String MARKET = "https://media-api.example/api/", STORE = "https://main.store.example/";
    private PurchaseActivity screen;

    /** Signs in as the buyer account, binds the store SDK's billing service and opens the screen as the profile does. */
    @Before
    public void open() {
        StandIn.launch();
        ShadowSystemProperties.override("net.dns1", StandIn.IP);
        Application app = RuntimeEnvironment.getApplication();
        // The token and id written here are the ones credit() puts in its profile query, so both
        // sides name the same buyer. apply suffices because later reads in this process see the
        // in-memory preferences at once.
        app.getSharedPreferences("user", 0).edit().putString("_token", "purchase-token-11").putString("id", "1011").putInt("level", 10).apply();
        Intent bind = new Intent().setClassName(app.getPackageName(), InAppBillingService2.class.getName());
        // Registering the service's binder for this exact intent lets the screen's bindService
        // connect in-process. Without it the bind finds no service and the store SDK never gets
        // ready.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.setupService(InAppBillingService2.class).onBind(bind));
        screen = Robolectric.buildActivity(PurchaseActivity.class, new Intent(app, PurchaseActivity.class)
                .putExtra("purchaseType", 2)).setup().get();
        // setup() returns before any network answer arrives, so await idles the paused main looper
        // until the methods list has an adapter, giving up after about ten seconds.
        assertTrue(await(() -> list(R.id.purchase_methods).getAdapter() != null));
    }

    private ListView list(int id) {
        return screen.findViewById(id);
    }

    private static void tap(ListView list, int position) {
        // performItemClick needs a row view. getView with a null convertView builds a fresh one,
        // and the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static long credit() throws Exception {
        return JsonParser.parseString(standIn(MARKET + "getprofile.json?token=purchase-token-11&user=1011"))
                .getAsJsonObject().getAsJsonObject("user").get("credit").getAsLong();
    }

    /** Picks the carrier, then the first credit pack: the store SDK's buy intent is started. */
    private Intent buyCarrier() {
        ListView methods = list(R.id.purchase_methods), products = list(R.id.purchase_products);
        // Row 0 is the carrier and row 1 is a market that is not installed, as the setup-failure
        // test shows.
        assertEquals(3, methods.getAdapter().getCount());
        tap(methods, 0);
        assertTrue(await(() -> products.getAdapter() != null));
        assertEquals("1000 coins", ((Product) products.getAdapter().getItem(0)).title);
        assertEquals(2, products.getAdapter().getCount());
        buyFirstPack();
        // getNextStartedActivity removes the intent from the application's queue, so the buy
        // intent can be read only once per purchase.
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("coins_100", buy.getStringExtra("sku"));
        return buy;
    }

    private void buyFirstPack() {
        // The previous request is kept first so the wait can see a new one, even when an earlier
        // purchase in the same test already left one recorded.
        ShadowActivity.IntentSenderRequest last = shadowOf(screen).getLastIntentSenderRequest();
        tap(list(R.id.purchase_products), 0);
        assertTrue(await(() -> shadowOf(screen).getLastIntentSenderRequest() != last));
    }

    /** Hands the store screen's result (billing v3 contract) to the purchase screen. */
    private void storeAnswers(int result, Intent data) {
        // Reusing the request code of the screen's last intent-sender request routes the answer to
        // the screen's billing handler rather than to another result.
        screen.onActivityResult(shadowOf(screen).getLastIntentSenderRequest().requestCode, result, data);
    }

    private void storeReportsPaid(String purchaseData) {
        // RESPONSE_CODE 0 is the billing success code. The purchase data travels as a JSON string,
        // so the market decides on the payment.
        storeAnswers(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", "standin"));
    }

    private String status() {
        return ((TextView) screen.findViewById(R.id.purchase_status)).getText().toString();
    }

    @Test
    public void unpaidCarrierPurchaseLeavesTheCreditAsItWas() throws Exception {
        long before = credit();
        // The store screen is built from the buy intent, invoiced by carrier and left without
        // paying. Its result code and intent are then passed to the purchase screen unchanged.
        Activity store = InAppFacadeActivityTest.start(buyCarrier());
        InAppFacadeActivityTest.invoiceByCarrierThenBack(store, "09121110011");
        storeAnswers(shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        assertEquals(screen.getString(R.string.purchase_failed), status());

        // A success answer for a purchase the store does not report paid is refused by the market.
        buyFirstPack();
        storeReportsPaid("{\"productId\": \"coins_100\", \"purchaseToken\": \"ticket-forged coins_100\"}");
        assertTrue(await(() -> status().equals(screen.getString(R.string.purchase_not_verified))));
        // The refusal leaves the screen open, and the credit read afterwards equals the one read
        // at the start, so nothing was granted.
        assertFalse(screen.isFinishing());
        assertEquals(before, credit());
    }

    @Test
    public void purchaseMarkedPaidByTheTestIsVerifiedAndRaisesTheCredit() throws Exception {
        long before = credit();
        // This auth token is the one that the test/paid and getPurchase queries below name, which
        // ties the store's record to this purchase.
        AccountUtil.setAuthToken("ticket-purchase-test");
        buyCarrier();
        // Marking coins_100 paid for this token must happen after the buy intent is started and
        // before the record is fetched.
        standIn(STORE + "test/paid?token=ticket-purchase-test&sku=coins_100");
        String purchase = JsonParser.parseString(standIn(STORE + "sdk/getPurchase?token=ticket-purchase-test&sku=coins_100&packageName="
                + screen.getPackageName())).getAsJsonObject().get("shortDesc").getAsString();
        // The record's shortDesc is sent as INAPP_PURCHASE_DATA. Because the store holds it as
        // paid, the market verifies it.
        storeReportsPaid(purchase);
        assertTrue(await(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The rise of 1000 matches the "1000 coins" title of the first pack that buyCarrier
        // checked.
        assertEquals(before + 1000, credit());
    }

    @Test
    public void marketThatIsNotInstalledReportsSetupFailure() {
        // No await is needed, because the status is set during the tap. The products list is left
        // without an adapter, so no packs are offered.
        tap(list(R.id.purchase_methods), 1);
        assertEquals(screen.getString(R.string.purchase_setup_failed), status());
        assertNull(list(R.id.purchase_products).getAdapter());
    }
}

/*
 * Exercises InAppBillingService2 under Robolectric through its IInAppBillingService binder, with
 * StandIn launched once for the class and the device's DNS pointed at it. Before each test, bind()
 * makes a fresh binder and reads the app's own package. Each test follows one path: SKU details
 * and a buy intent; purchases that appear once standIn() marks one paid and vanish once consumed;
 * and a DnsLookupHandler proxy that lets a delegate's own exception through.
 */
package net.melsafen.jhub.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.melsafen.jhub.api.ApiService;
import net.melsafen.jhub.api.ApiSession;
import net.melsafen.jhub.dns.DnsLookupHandler;
import net.melsafen.jhub.jstore.host.HostConfig;
import net.melsafen.jhub.json.SonSuccess;
import net.melsafen.jhub.util.AccountUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class BillingServiceImplTest {
    private IInAppBillingService billing;
    private String pkg;

    /**
     * Static and run once before the first test, so every test here shares one StandIn and
     * whatever state it keeps between tests.
     */
    @BeforeClass
    public static void startStandIn() {
        StandIn.launch();
    }

    @Before
    public void bind() {
        // Set before each bind so that name lookups under test go to StandIn.IP; the first test
        // checks the store host found this way.
        ShadowSystemProperties.override("net.dns1", StandIn.IP);
        billing = IInAppBillingService.Stub.asInterface(
                Robolectric.setupService(InAppBillingService2.class).onBind(new Intent()));
        pkg = RuntimeEnvironment.getApplication().getPackageName();
    }

    /** A test-only call to the stand-in (marking a purchase paid, reading what it kept). */
    public static String standIn(String url) throws Exception {
        // Reads the whole answer as UTF-8; any I/O error is thrown on and fails the calling test,
        // and callers that only change StandIn's state ignore the text.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void servesTheHostPackageFromTheStoreFoundOverDns() throws Exception {
        // Only pkg is served: another package gets code 3 and null bundles rather than an
        // exception, while pkg gets 0.
        assertEquals(3, billing.isBillingSupported(3, "com.other.app", "inapp"));
        assertNull(billing.getSkuDetails(3, "com.other.app", "inapp", new Bundle()));
        assertNull(billing.getBuyIntent(3, "com.other.app", "coins_100", "inapp", ""));
        assertEquals(0, billing.isBillingSupported(3, pkg, "inapp"));

        // With the base URL cleared, the details call below has to find the store itself; the
        // asserts after it check the host it settled on and that the base URL became that host
        // plus sdk/.
        ApiSession.setBaseUrl(null);
        Bundle skus = new Bundle();
        // Two IDs, one unknown: the answer still has code 0 but a single entry, so an unknown SKU
        // is dropped instead of failing the request.
        skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(List.of("coins_100", "no_such_item")));
        Bundle details = billing.getSkuDetails(3, pkg, "inapp", skus);
        assertEquals(0, details.getInt("RESPONSE_CODE"));
        assertEquals(1, details.getStringArrayList("DETAILS_LIST").size());
        assertEquals("1000 coins", JsonParser.parseString(details.getStringArrayList("DETAILS_LIST").get(0))
                .getAsJsonObject().get("title").getAsString());
        assertEquals("https://main.store.example/", HostConfig.getHost());
        assertEquals("https://main.store.example/sdk/", ApiSession.getBaseUrl());

        PendingIntent buy = billing.getBuyIntent(3, pkg, "coins_100", "inapp", "payload").getParcelable("BUY_INTENT");
        Intent intent = shadowOf(buy).getSavedIntent();
        assertEquals("net.melsafen.jhub.inappsdk.jstore.activity.InAppFacadeActivity", intent.getAction());
        assertEquals("coins_100", intent.getStringExtra("sku"));
        assertTrue(buy.isImmutable());
    }

    @Test
    public void purchasesStayEmptyUntilTheTestMarksOnePaid() throws Exception {
        // Asked before any auth token is set, getPurchases gives 6, so this check must stay ahead
        // of setAuthToken; with the token it gives 0 and empty lists, not null.
        assertEquals(6, billing.getPurchases(3, pkg, "inapp", null).getInt("RESPONSE_CODE"));
        AccountUtil.setAuthToken("ticket-billing-test");
        Bundle owned = billing.getPurchases(3, pkg, "inapp", null);
        assertEquals(0, owned.getInt("RESPONSE_CODE"));
        assertEquals(List.of(), owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
        assertEquals(List.of(), owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));

        standIn("https://main.store.example/test/paid?token=ticket-billing-test&sku=coins_500");
        owned = billing.getPurchases(3, pkg, "inapp", null);
        assertEquals(List.of("coins_500"), owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
        String purchaseToken = JsonParser.parseString(owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0))
                .getAsJsonObject().get("purchaseToken").getAsString();

        // Consuming is one-shot: the same token gives 0 the first time and 8 the second, and the
        // item then leaves the list.
        assertEquals(0, billing.consumePurchase(3, pkg, purchaseToken));
        assertEquals(8, billing.consumePurchase(3, pkg, purchaseToken));
        assertEquals(List.of(), billing.getPurchases(3, pkg, "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
    }

    @Test
    public void aFailingStoreCallThrowsItsOwnExceptionThroughTheHostLookup() {
        ApiService failing = new ApiService() {
            @Override
            public <T extends SonSuccess> T call(String method, Map<String, String> params, Class<T> answer) {
                throw new IllegalStateException("no answer for " + method);
            }
        };
        ApiService service = (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(),
                new Class[]{ApiService.class}, new DnsLookupHandler(failing));
        // Passes only if the proxy rethrows the delegate's IllegalStateException itself, message
        // intact, not an InvocationTargetException or UndeclaredThrowableException around it.
        assertEquals("no answer for init", assertThrows(IllegalStateException.class,
                () -> service.call("init", Map.of(), SonSuccess.class)).getMessage());
    }
}

/*
 * Sends a Home page view through AnalyticsClient and polls the /test/events endpoint until an
 * event with that page name appears. The endpoint is read with the helper from
 * BillingServiceImplTest.
 */
package net.melsafen.amaroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.melsafen.jhub.billing.BillingServiceImplTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsClientTest {
    @Test
    public void aPageViewIsSentWithTheSessionTheServiceGave() throws Exception {
        StandIn.launch();
        AnalyticsClient.getInstance().sendPageView(RuntimeEnvironment.getApplication(), "Home");
        JsonObject view = null;
        // Polls up to 100 times, 50 ms apart, parsing the whole event array each round. If the
        // event never appears, view stays null and the next line fails with a
        // NullPointerException.
        for (int i = 0; i < 100 && view == null; i++) {
            Thread.sleep(50);
            for (JsonElement event : JsonParser.parseString(
                    BillingServiceImplTest.standIn("https://ws.service.example/test/events")).getAsJsonArray()) {
                if ("Home".equals(event.getAsJsonObject().get("pageName").getAsString())) {
                    view = event.getAsJsonObject();
                }
            }
        }
        assertEquals("PageView", view.get("type").getAsString());
        // The event must carry a sessionId above 5000; any value of 5000 or less fails the test.
        assertTrue(view.get("sessionId").getAsLong() > 5000);
    }
}

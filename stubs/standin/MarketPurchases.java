/*
 * Stand-in for the market API's purchase endpoints: payment methods, in-app products (credit packs),
 * owned SKUs, and jhubpay, which credits a user only for a purchase the store stand-in reports paid.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

final class MarketPurchases {
    /** Purchase tokens that were credited already. */
    private static final Set<String> CREDITED = new HashSet<>();

    static void register() {
        MarketApi.ENDPOINTS.put("getpaymentmethods", exchange -> {
            JsonObject answer = MarketApi.ok();
            answer.add("methods", MarketApi.array("paymentMethods"));
            return answer;
        });
        MarketApi.ENDPOINTS.put("getiabproducts", exchange -> {
            if (MarketApi.account(exchange) == null) return MarketApi.needLogin();
            JsonObject answer = MarketApi.ok();
            JsonArray products = MarketApi.market().getAsJsonObject("iabProducts").getAsJsonArray(exchange.param("purchaseType"));
            answer.add("products", products == null ? new JsonArray() : products);
            answer.addProperty("payload", "standin-" + exchange.param("user"));
            return answer;
        });
        MarketApi.ENDPOINTS.put("getsubscriptions", exchange -> MarketApi.account(exchange) == null ? MarketApi.needLogin() : MarketApi.ok());
        MarketApi.ENDPOINTS.put("jhubpay", exchange -> {
            JsonObject user = MarketApi.account(exchange);
            if (user == null) return MarketApi.needLogin();
            String sku = exchange.param("sku"), purchaseToken = String.valueOf(exchange.param("purchaseToken"));
            JsonObject product = null;
            for (JsonElement p : MarketApi.market().getAsJsonObject("iabProducts").getAsJsonArray("2")) {
                if (p.getAsJsonObject().get("sku").getAsString().equals(sku)) product = p.getAsJsonObject();
            }
            Store store = (Store) StandIn.HOSTS.get("main.store.example");
            if (product == null || !purchaseToken.endsWith(" " + sku) || !store.isPaid(purchaseToken) || !CREDITED.add(purchaseToken)) {
                return MarketApi.fail("The purchase could not be verified.");
            }
            user.addProperty("credit", user.get("credit").getAsLong() + product.get("credit").getAsLong());
            return MarketApi.withUser(MarketApi.ok(), exchange.param("token"), user);
        });
    }
}

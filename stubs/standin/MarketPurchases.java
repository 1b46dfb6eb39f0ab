/*
 * Stand-in for the market API's purchase endpoints: payment methods, in-app products (credit packs
 * and provider subscriptions), owned SKUs kept per account, and jhubpay, which credits a user or
 * grants the provider's subscription (added to data.json's "usersubs" for this run) only for a
 * purchase the store stand-in reports paid.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class MarketPurchases {
    /** Purchase tokens that were credited already. */
    private static final Set<String> CREDITED = new HashSet<>();
    /** The owned SKUs that the app last sent (getsubscriptions), by user id. */
    static final Map<String, JsonArray> OWNED_SKUS = new HashMap<>();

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
        MarketApi.ENDPOINTS.put("getsubscriptions", exchange -> {
            JsonObject user = MarketApi.account(exchange);
            if (user == null) return MarketApi.needLogin();
            OWNED_SKUS.put(user.get("id").getAsString(), JsonParser.parseString(exchange.param("skus")).getAsJsonArray());
            return MarketApi.ok();
        });
        MarketApi.ENDPOINTS.put("jhubpay", exchange -> {
            JsonObject user = MarketApi.account(exchange);
            if (user == null) return MarketApi.needLogin();
            String sku = exchange.param("sku"), purchaseToken = String.valueOf(exchange.param("purchaseToken"));
            String purchaseType = String.valueOf(exchange.param("purchaseType"));
            JsonObject product = null;
            JsonArray products = MarketApi.market().getAsJsonObject("iabProducts").getAsJsonArray(purchaseType);
            for (JsonElement p : products == null ? new JsonArray() : products) {
                if (p.getAsJsonObject().get("sku").getAsString().equals(sku)) product = p.getAsJsonObject();
            }
            Store store = (Store) StandIn.HOSTS.get("main.store.example");
            if (product == null || !purchaseToken.endsWith(" " + sku) || !store.isPaid(purchaseToken) || !CREDITED.add(purchaseToken)) {
                return MarketApi.fail("The purchase could not be verified.");
            }
            if (purchaseType.equals("0")) subscriptions(user).add(subscription(exchange.param("providerId"), product));
            else user.addProperty("credit", user.get("credit").getAsLong() + product.get("credit").getAsLong());
            return MarketApi.withUser(MarketApi.ok(), exchange.param("token"), user);
        });
    }

    /** The user's subscriptions, as getusersubs lists them. */
    private static JsonArray subscriptions(JsonObject user) {
        JsonObject all = MarketApi.market().getAsJsonObject("usersubs");
        if (!all.has(user.get("id").getAsString())) all.add(user.get("id").getAsString(), new JsonArray());
        return all.getAsJsonArray(user.get("id").getAsString());
    }

    /** The provider's subscription bought with the product, from today for the product's months. */
    private static JsonObject subscription(String providerId, JsonObject product) {
        JsonObject subscription = new JsonObject();
        subscription.addProperty("id", providerId);
        subscription.add("name", product.get("title"));
        subscription.addProperty("startdate", LocalDate.now().toString());
        subscription.addProperty("enddate", LocalDate.now().plusMonths(product.get("months").getAsLong()).toString());
        subscription.addProperty("providerId", providerId);
        return subscription;
    }

    /** Whether the user owns the product: a paid one while they hold a subscription to the request's provider. */
    static boolean owns(StandIn.Exchange exchange, JsonObject user, JsonObject product) {
        if (user == null || !product.has("price") || product.get("price").getAsInt() == 0) return false;
        JsonArray subscriptions = MarketApi.market().getAsJsonObject("usersubs").getAsJsonArray(user.get("id").getAsString());
        for (JsonElement s : subscriptions == null ? new JsonArray() : subscriptions) {
            if (s.getAsJsonObject().get("providerId").getAsString().equals(exchange.param("provider"))
                    && s.getAsJsonObject().get("enddate").getAsString().compareTo(LocalDate.now().toString()) >= 0) return true;
        }
        return false;
    }
}

/*
 * Stand-in for the market API at media-api.example: POST forms to /api/<endpoint>.json, answered
 * from the "market" part of data.json and from what the app sent in this run. Each endpoint group
 * registers its handlers in ENDPOINTS.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class MarketApi implements StandIn.Host {
    /** What one endpoint answers; null means the answer was sent already. */
    interface Endpoint {
        JsonObject answer(StandIn.Exchange exchange) throws IOException;
    }

    static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();
    /** Users by token: the registered accounts of the data file, then the guests made in this run. */
    static final Map<String, JsonObject> USERS = new HashMap<>();
    private static int nextId = 5000;

    MarketApi() {
        for (JsonElement account : market().getAsJsonArray("accounts")) {
            JsonObject user = account.getAsJsonObject().deepCopy();
            USERS.put(user.remove("token").getAsString(), user);
        }
        ENDPOINTS.put("login2", MarketApi::login);
        MarketCatalogue.register();
        MarketPlayer.register();
        MarketPeople.register();
        MarketProducts.register();
        ENDPOINTS.put("getprofile", exchange -> {
            JsonObject user = user(exchange);
            return user == null ? needLogin() : withUser(ok(), exchange.param("token"), user);
        });
        MarketPurchases.register();
        MarketProfile.register();
    }

    static JsonObject market() {
        return StandIn.data.getAsJsonObject("market");
    }

    @Override
    public void handle(StandIn.Exchange exchange) throws IOException {
        String name = exchange.path.replaceFirst("^/api/", "").replaceFirst("\\.json$", "");
        Endpoint endpoint = ENDPOINTS.get(name);
        if (endpoint == null) {
            exchange.send(404, "text/plain", new byte[0]);
            return;
        }
        JsonObject answer;
        synchronized (USERS) {
            answer = endpoint.answer(exchange);
        }
        if (answer != null) {
            exchange.json(answer);
        }
    }

    /** The user whose token and id the request carries, or null. */
    static JsonObject user(StandIn.Exchange exchange) {
        JsonObject user = USERS.get(String.valueOf(exchange.param("token")));
        return user != null && user.get("id").getAsString().equals(exchange.param("user")) ? user : null;
    }

    /** The signed-in user (level 10 and up) of the request, or null. */
    static JsonObject account(StandIn.Exchange exchange) {
        JsonObject user = user(exchange);
        return user != null && user.get("level").getAsInt() >= 10 ? user : null;
    }

    static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        return answer;
    }

    static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", false);
        answer.addProperty("msg", message);
        return answer;
    }

    static JsonObject needLogin() {
        JsonObject answer = fail("Please sign in first.");
        answer.addProperty("needlogin", true);
        return answer;
    }

    static JsonObject withUser(JsonObject answer, String token, JsonObject user) {
        answer.addProperty("token", token);
        answer.add("user", user);
        return answer;
    }

    static String tokenOf(JsonObject user) {
        for (Map.Entry<String, JsonObject> entry : USERS.entrySet()) {
            if (entry.getValue() == user) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** A known token and user get that user back; anything else gets a new guest and token. */
    private static JsonObject login(StandIn.Exchange exchange) {
        JsonObject user = user(exchange);
        if (user != null) {
            return withUser(ok(), exchange.param("token"), user);
        }
        user = new JsonObject();
        user.addProperty("id", String.valueOf(nextId++));
        user.addProperty("name", "Guest");
        user.addProperty("level", 1);
        user.addProperty("credit", 0);
        user.addProperty("email", "");
        user.addProperty("mobile", "");
        user.addProperty("gender", "0");
        user.addProperty("birthyear", 0);
        user.addProperty("device", String.valueOf(exchange.param("device")));
        String token = UUID.randomUUID().toString();
        USERS.put(token, user);
        return withUser(ok(), token, user);
    }

    static JsonArray array(String key) {
        return market().getAsJsonArray(key);
    }
}

/*
 * Stand-in for the market API's product endpoints: getproducts (ListParams filters, pages),
 * getproduct (with "owns" for a subscriber's paid products), and favourites kept per user for this run;
 * data from data.json "market"."products".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MarketProducts {
    /** Favourite product ids by user id. */
    static final Map<String, Set<String>> FAVORITES = new HashMap<>();

    static void register() {
        MarketApi.ENDPOINTS.put("getproducts", MarketProducts::products);
        MarketApi.ENDPOINTS.put("getproduct", exchange -> {
            JsonObject product = find(exchange.param("product"));
            if (product == null) return MarketApi.fail("No such product.");
            JsonObject user = MarketApi.user(exchange);
            product = product.deepCopy();
            product.addProperty("favorite", user != null && favorites(user).contains(product.get("id").getAsString()));
            product.addProperty("owns", MarketPurchases.owns(exchange, user, product));
            JsonObject answer = MarketApi.ok();
            answer.add("product", product);
            return answer;
        });
        MarketApi.ENDPOINTS.put("sendproductfavorite/add", exchange -> favorite(exchange, true));
        MarketApi.ENDPOINTS.put("sendproductfavorite/delete", exchange -> favorite(exchange, false));
        MarketReviews.register();
    }

    static JsonObject find(String id) {
        for (JsonElement product : MarketApi.array("products"))
            if (product.getAsJsonObject().get("id").getAsString().equals(id)) return product.getAsJsonObject();
        return null;
    }

    private static Set<String> favorites(JsonObject user) {
        return FAVORITES.computeIfAbsent(user.get("id").getAsString(), id -> new HashSet<>());
    }

    private static JsonObject favorite(StandIn.Exchange exchange, boolean add) {
        JsonObject user = MarketApi.account(exchange);
        if (user == null) return MarketApi.needLogin();
        if (find(exchange.param("product")) == null) return MarketApi.fail("No such product.");
        if (add) favorites(user).add(exchange.param("product"));
        else favorites(user).remove(exchange.param("product"));
        return MarketApi.ok();
    }

    static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /** Whether the array, or the name->id map, under the key holds the value. */
    static boolean has(JsonObject o, String key, String value) {
        if (!o.has(key)) return false;
        JsonElement e = o.get(key);
        Iterable<JsonElement> values = e.isJsonArray() ? e.getAsJsonArray()
                : new ArrayList<>(e.getAsJsonObject().asMap().values());
        for (JsonElement v : values)
            if (v.getAsString().equals(value)) return true;
        return false;
    }

    private static boolean matches(StandIn.Exchange exchange, JsonObject p, JsonObject user) {
        String cat = exchange.param("cat"), nocat = exchange.param("nocat"), search = exchange.param("search");
        String tag = exchange.param("tag"), person = exchange.param("person"), id = text(p, "id");
        String inPack = exchange.param("productsinpack"), packsOf = exchange.param("packsofproduct");
        int price = p.has("price") ? p.get("price").getAsInt() : 0;
        return (cat == null || cat.equals(text(p, "category_id")))
                && (nocat == null || !nocat.equals(text(p, "category_id")))
                && (search == null || text(p, "name").toLowerCase().contains(search.toLowerCase()))
                && (tag == null || has(p, "tags", tag) || has(p, "genres", tag))
                && (person == null || has(p, "persons", person))
                && (inPack == null || (find(inPack) != null && has(find(inPack), "pack", id)))
                && (packsOf == null || has(p, "pack", packsOf))
                && (exchange.param("minprice") == null || price >= Integer.parseInt(exchange.param("minprice")))
                && (exchange.param("maxprice") == null || price <= Integer.parseInt(exchange.param("maxprice")))
                && (exchange.param("favorite") == null || (user != null && favorites(user).contains(id)))
                && (exchange.param("owned") == null || (user != null && has(user, "owned", id)));
    }

    private static JsonObject products(StandIn.Exchange exchange) {
        JsonObject user = MarketApi.user(exchange);
        if ((exchange.param("favorite") != null || exchange.param("owned") != null) && user == null)
            return MarketApi.needLogin();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement product : MarketApi.array("products"))
            if (matches(exchange, product.getAsJsonObject(), user)) found.add(product.getAsJsonObject());
        String sort = String.valueOf(exchange.param("sort"));
        if (sort.equals("new")) found.sort(Comparator.comparing((JsonObject p) -> text(p, "year")).reversed());
        if (sort.equals("visit")) found.sort(Comparator.comparing((JsonObject p) -> -p.get("visit").getAsInt()));
        if (sort.equals("price")) found.sort(Comparator.comparing((JsonObject p) -> p.get("price").getAsInt()));
        int page = Integer.parseInt(exchange.params.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(exchange.params.getOrDefault("perpage", "24"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            JsonObject product = found.get(i).deepCopy();
            product.addProperty("owns", MarketPurchases.owns(exchange, user, product));
            list.add(product);
        }
        JsonObject answer = MarketApi.ok();
        answer.add("list", list);
        return answer;
    }
}

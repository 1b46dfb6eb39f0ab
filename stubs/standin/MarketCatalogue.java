/*
 * Stand-in for the market API's browse endpoints: gethome (sections whose lists name products of
 * data.json "market"."products", ads, slides), getallcats and getgenres, from data.json "market".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MarketCatalogue {
    static void register() {
        MarketApi.ENDPOINTS.put("gethome", exchange -> {
            JsonObject answer = MarketApi.market().getAsJsonObject("home").deepCopy();
            answer.addProperty("status", true);
            for (JsonElement section : answer.getAsJsonArray("sections")) {
                JsonArray list = new JsonArray();
                for (JsonElement id : section.getAsJsonObject().getAsJsonArray("list"))
                    for (JsonElement product : MarketApi.array("products"))
                        if (product.getAsJsonObject().get("id").equals(id)) list.add(product);
                section.getAsJsonObject().add("list", list);
            }
            return answer;
        });
        MarketApi.ENDPOINTS.put("getallcats", exchange -> with("categories"));
        MarketApi.ENDPOINTS.put("getgenres", exchange -> with("genres"));
    }

    private static JsonObject with(String key) {
        JsonObject answer = MarketApi.ok();
        answer.add(key, MarketApi.array(key));
        return answer;
    }
}

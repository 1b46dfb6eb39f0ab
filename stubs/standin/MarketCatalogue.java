/*
 * Stand-in for the market API's browse endpoints: gethome (sections whose lists name products of
 * data.json "market"."products", ads, slides), getallcats and getgenres, from data.json "market", each
 * with the count of the products that its filter matches.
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
        JsonArray list = MarketApi.array(key).deepCopy();
        count(list, key.equals("categories"));
        answer.add(key, list);
        return answer;
    }

    /** Gives each entry (and subcategory) the count of products that getproducts answers for its id. */
    private static void count(JsonArray list, boolean category) {
        for (JsonElement e : list) {
            JsonObject entry = e.getAsJsonObject();
            String id = entry.get("id").getAsString();
            int count = 0;
            for (JsonElement p : MarketApi.array("products")) {
                JsonObject product = p.getAsJsonObject();
                // The filters of getproducts: cat is the category id, tag a tag or genre id.
                if (category ? MarketProducts.text(product, "category_id").equals(id)
                        : MarketProducts.has(product, "tags", id) || MarketProducts.has(product, "genres", id)) count++;
            }
            entry.addProperty("count", String.valueOf(count));
            if (entry.has("subcats")) count(entry.getAsJsonArray("subcats"), category);
        }
    }
}

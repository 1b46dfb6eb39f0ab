/*
 * Stand-in for the market API's profile endpoints (editprofile, logout, gettransactions, getusersubs), answered
 * from data.json's market "transactions" and "usersubs" and from the edits sent in this run.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class MarketProfile {
    static final int PAGE = 30;

    static void register() {
        MarketApi.ENDPOINTS.put("editprofile", exchange -> {
            JsonObject user = MarketApi.account(exchange);
            if (user == null) return MarketApi.needLogin();
            user.addProperty("name", exchange.param("name"));
            user.addProperty("birthyear", Integer.parseInt(exchange.param("birthyear")));
            user.addProperty("gender", exchange.param("gender"));
            JsonObject answer = MarketApi.withUser(MarketApi.ok(), exchange.param("token"), user);
            answer.addProperty("msg", "Your profile is saved.");
            return answer;
        });
        MarketApi.ENDPOINTS.put("logout", exchange -> {
            if (MarketApi.user(exchange) == null) return MarketApi.needLogin();
            MarketApi.USERS.remove(exchange.param("token"));
            return MarketApi.ok();
        });
        MarketApi.ENDPOINTS.put("gettransactions", exchange -> {
            JsonObject user = MarketApi.account(exchange);
            if (user == null) return MarketApi.needLogin();
            JsonObject mine = MarketApi.market().getAsJsonObject("transactions").getAsJsonObject(user.get("id").getAsString());
            int count = mine == null ? 0 : mine.get("count").getAsInt();
            int page = exchange.param("page") == null ? 1 : Integer.parseInt(exchange.param("page"));
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * PAGE; i < Math.min(count, page * PAGE); i++) {
                JsonObject row = mine.getAsJsonArray("kinds").get(i % mine.getAsJsonArray("kinds").size()).getAsJsonObject().deepCopy();
                row.addProperty("date", String.format("2024-%02d-%02d", 1 + i / 28 % 12, 1 + i % 28));
                row.addProperty("payload", "t" + i);
                rows.add(row);
            }
            if (rows.size() == 0) return MarketApi.fail("");
            JsonObject answer = MarketApi.ok();
            answer.add("transactions", rows);
            return answer;
        });
        MarketApi.ENDPOINTS.put("getusersubs", exchange -> {
            JsonObject user = MarketApi.account(exchange);
            if (user == null) return MarketApi.needLogin();
            JsonArray subs = MarketApi.market().getAsJsonObject("usersubs").getAsJsonArray(user.get("id").getAsString());
            JsonObject answer = MarketApi.ok();
            answer.add("subscriptions", subs == null ? new JsonArray() : subs);
            return answer;
        });
    }
}

/* Stand-in for the market API's player endpoint: getintro, answered for a known user's product request. */
package standin;

import com.google.gson.JsonObject;

final class MarketPlayer {
    static void register() {
        MarketApi.ENDPOINTS.put("getintro", exchange -> {
            if (MarketApi.user(exchange) == null) {
                return MarketApi.needLogin();
            }
            JsonObject answer = MarketApi.ok();
            answer.addProperty("product", exchange.param("product"));
            return answer;
        });
    }
}

/*
 * Stand-in for the market API's review endpoints: getcomments from data.json "market"."comments"
 * and the reviews sent in this run (newest first), sendcomment, sendcommentrate, sendcommentreport.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class MarketReviews {
    static final List<JsonObject> COMMENTS = new ArrayList<>();
    private static int nextId = 1000;

    static void register() {
        for (JsonElement comment : MarketApi.array("comments"))
            COMMENTS.add(comment.getAsJsonObject().deepCopy());
        MarketApi.ENDPOINTS.put("getcomments", MarketReviews::comments);
        MarketApi.ENDPOINTS.put("sendcomment", MarketReviews::send);
        MarketApi.ENDPOINTS.put("sendcommentrate", exchange -> act(exchange, false));
        MarketApi.ENDPOINTS.put("sendcommentreport", exchange -> act(exchange, true));
    }

    /** A page of the product's reviews; an empty page answers status false, as the app expects. */
    private static JsonObject comments(StandIn.Exchange exchange) {
        int page = Integer.parseInt(exchange.params.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(exchange.params.getOrDefault("perpage", "24"));
        JsonArray list = new JsonArray();
        int skip = (page - 1) * perPage;
        for (JsonObject comment : COMMENTS)
            if (comment.get("product").getAsString().equals(exchange.param("product")) && skip-- <= 0 && list.size() < perPage)
                list.add(comment);
        JsonObject answer = MarketApi.ok();
        answer.addProperty("status", list.size() > 0);
        answer.add("comments", list);
        return answer;
    }

    /** A rate with text is the user's review for the product, put at the top; a rate alone re-rates it, or is kept as the user's rating. */
    private static JsonObject send(StandIn.Exchange exchange) {
        JsonObject user = MarketApi.account(exchange);
        if (user == null) return MarketApi.needLogin();
        String product = exchange.param("product"), text = exchange.params.getOrDefault("text", "");
        if (MarketProducts.find(product) == null) return MarketApi.fail("No such product.");
        int rate = (int) Float.parseFloat(exchange.param("rate"));
        if (rate < 1 || rate > 5) return MarketApi.fail("Give one to five stars.");
        JsonObject review = null;
        for (JsonObject comment : COMMENTS)
            if (comment.get("product").getAsString().equals(product) && user.get("id").equals(comment.get("user")))
                review = comment;
        if (review == null || !text.isEmpty()) {
            COMMENTS.remove(review);
            review = new JsonObject();
            review.addProperty("id", nextId++);
            review.addProperty("product", product);
            review.add("user", user.get("id"));
            review.add("name", user.get("name"));
            review.addProperty("obtained_rate", 0);
            review.addProperty("text", text);
            review.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            COMMENTS.add(0, review);
        }
        review.addProperty("rate", rate);
        return MarketApi.ok();
    }

    /** A vote (rate +1 or -1) adds to the review's points; a report marks it. */
    private static JsonObject act(StandIn.Exchange exchange, boolean report) {
        if (MarketApi.account(exchange) == null) return MarketApi.needLogin();
        for (JsonObject comment : COMMENTS) {
            if (!comment.get("id").getAsString().equals(exchange.param("comment"))) continue;
            if (report) {
                comment.addProperty("reported", true);
                JsonObject answer = MarketApi.ok();
                answer.addProperty("msg", "Thank you, the review was reported.");
                return answer;
            }
            int vote = Integer.signum(Integer.parseInt(exchange.param("rate")));
            comment.addProperty("obtained_rate", comment.get("obtained_rate").getAsInt() + vote);
            return MarketApi.ok();
        }
        return MarketApi.fail("No such review.");
    }
}

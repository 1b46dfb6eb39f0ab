/*
 * Stand-in for the market API's people endpoints: lists (born today, search, a product's cast) in
 * pages, one person with this run's likes, a like once per user, and a person's photos. Born today
 * means a birthday on today's month and day; a test may set the date with /test/today?date=yyyy-MM-dd
 * (no date: the clock's).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class MarketPeople {
    /** User ids that liked each person in this run. */
    private static final Map<Integer, Set<String>> LIKES = new HashMap<>();
    /** The date of born today, or null for the clock's. */
    private static LocalDate date;

    static void register() {
        MarketApi.ENDPOINTS.put("/test/today", exchange -> {
            date = exchange.param("date") == null ? null : LocalDate.parse(exchange.param("date"));
            return MarketApi.ok();
        });
        MarketApi.ENDPOINTS.put("getpersons", MarketPeople::persons);
        MarketApi.ENDPOINTS.put("getperson", exchange -> {
            JsonObject person = find(exchange.param("person"));
            if (person == null) {
                return MarketApi.fail("Person not found.");
            }
            JsonObject user = MarketApi.user(exchange);
            JsonObject answer = MarketApi.ok();
            answer.add("person", shown(person, user == null ? null : user.get("id").getAsString()));
            return answer;
        });
        MarketApi.ENDPOINTS.put("sendpersonlike", exchange -> {
            JsonObject person = find(exchange.param("person"));
            JsonObject user = MarketApi.account(exchange);
            if (user == null) {
                return MarketApi.needLogin();
            }
            if (person == null) {
                return MarketApi.fail("Person not found.");
            }
            Set<String> likes = LIKES.computeIfAbsent(person.get("person_id").getAsInt(), id -> new HashSet<>());
            return likes.add(user.get("id").getAsString()) ? MarketApi.ok() : MarketApi.fail("You liked this person before.");
        });
        MarketApi.ENDPOINTS.put("getpersonphotos", exchange -> {
            JsonArray photos = MarketApi.market().getAsJsonObject("personPhotos").getAsJsonArray(String.valueOf(exchange.param("person")));
            if (photos == null) {
                return MarketApi.fail("");
            }
            JsonObject answer = MarketApi.ok();
            answer.add("photos", photos);
            return answer;
        });
    }

    /** Page "page" of "perpage": the product's cast, the search matches, or who is born today; an empty page fails. */
    private static JsonObject persons(StandIn.Exchange exchange) {
        JsonArray cast = MarketApi.market().getAsJsonObject("personCast").getAsJsonArray(String.valueOf(exchange.param("product")));
        String search = exchange.param("search");
        boolean today = "true".equals(exchange.param("today"));
        JsonArray matches = new JsonArray();
        for (JsonElement element : MarketApi.array("persons")) {
            JsonObject person = element.getAsJsonObject();
            boolean match = cast != null ? cast.contains(person.get("person_id"))
                    : search != null ? (person.get("name_fa").getAsString() + " " + person.get("name_en").getAsString())
                            .toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))
                    : today && person.get("birthday").getAsString().substring(4)
                            .equals((date != null ? date : LocalDate.now()).toString().substring(4));
            if (match) {
                JsonObject item = shown(person, null);
                if (today) {
                    // A number in place of the birthday marks a card as born today.
                    item.addProperty("birthday", "1");
                }
                matches.add(item);
            }
        }
        int page = Math.max(1, Integer.parseInt(exchange.param("page"))), perPage = Integer.parseInt(exchange.param("perpage"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(matches.size(), page * perPage); i++) {
            list.add(matches.get(i));
        }
        if (list.size() == 0) {
            return MarketApi.fail("");
        }
        JsonObject answer = MarketApi.ok();
        answer.add("list", list);
        return answer;
    }

    private static JsonObject find(String id) {
        for (JsonElement element : MarketApi.array("persons")) {
            if (element.getAsJsonObject().get("person_id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The person with the likes of this run added, and whether this user liked them. */
    private static JsonObject shown(JsonObject person, String userId) {
        JsonObject shown = person.deepCopy();
        Set<String> likes = LIKES.getOrDefault(person.get("person_id").getAsInt(), new HashSet<>());
        shown.addProperty("likes", person.get("likes").getAsInt() + likes.size());
        shown.addProperty("liked", userId != null && likes.contains(userId));
        return shown;
    }
}

/*
 * Stand-in for the ad network (api.adnetwork.example): a zone's suggestions from data.json
 * ("adnetwork"), events and tracker reports kept in memory, placeholder art for the creatives.
 * Test-only: GET /test/events lists what was kept; POST /test/fail-next-event makes the next event fail.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

final class AdNetwork implements StandIn.Host {
    private final JsonArray events = new JsonArray();
    private final JsonArray trackerDone = new JsonArray();
    private final AtomicInteger failNext = new AtomicInteger();

    @Override
    public void handle(StandIn.Exchange exchange) throws IOException {
        String path = exchange.path;
        if (path.startsWith("/images/")) {
            exchange.send(200, "image/png", Placeholders.image(path));
        } else if (path.equals("/v2/suggestions/native-banner/")) {
            JsonObject zones = StandIn.data.getAsJsonObject("adnetwork").getAsJsonObject("zones");
            String zone = exchange.param("zoneId");
            JsonObject answer = new JsonObject();
            answer.add("suggestions", zone != null && zones.has(zone) ? zones.get(zone) : new JsonArray());
            exchange.json(answer);
        } else if (path.equals("/v2/suggestions/events/")) {
            if (failNext.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                exchange.send(503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (events) {
                events.add(exchange.bodyJson());
            }
            exchange.json(new JsonObject());
        } else if (path.equals("/v2/suggestions/tracker/done/")) {
            synchronized (trackerDone) {
                trackerDone.add(exchange.bodyJson());
            }
            exchange.json(new JsonObject());
        } else if (path.equals("/test/events")) {
            synchronized (events) {
                exchange.json(events);
            }
        } else if (path.equals("/test/fail-next-event")) {
            failNext.incrementAndGet();
            exchange.json(new JsonObject());
        } else {
            exchange.send(404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
        }
    }
}

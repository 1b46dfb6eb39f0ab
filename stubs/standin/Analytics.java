/*
 * Stand-in for the analytics service (ws.service.example): a new session gets an id, events of a known
 * session are kept and answered with errorCode 0, others with 101 (unknown session). Test-only path:
 * GET /test/events lists the events kept in this run.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

final class Analytics implements StandIn.Host {
    private final Set<Long> sessions = new HashSet<>();
    private final JsonArray events = new JsonArray();
    private long nextId = 5000;

    @Override
    public synchronized void handle(StandIn.Exchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        switch (exchange.path) {
            case "/ws/analytics/session":
                sessions.add(++nextId);
                answer.addProperty("id", nextId);
                answer.addProperty("errorCode", 0);
                break;
            case "/ws/analytics/event":
                JsonObject event = JsonParser.parseString(exchange.param("param")).getAsJsonObject();
                boolean known = event.has("sessionId") && sessions.contains(event.get("sessionId").getAsLong());
                if (known) {
                    events.add(event);
                }
                answer.addProperty("errorCode", known ? 0 : 101);
                break;
            case "/test/events":
                exchange.json(events);
                return;
            default:
                exchange.send(404, "text/plain", new byte[0]);
                return;
        }
        exchange.json(answer);
    }
}

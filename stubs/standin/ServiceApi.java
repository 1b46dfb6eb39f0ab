/*
 * Stand-in for the SDK's service at service.example: POST forms to /api/<endpoint>. It keeps the
 * message opens, link opens, installations and the survey and competition answers (per message and
 * user) that the app sends, knows no voucher unless a test adds one (/test/voucher?code=..), and
 * answers update_checker with the latest version for its app_key in data.json "service" (a test may
 * set it with /test/latest?app_key=..&version_code=..). /test/kept?key=.. gives a test what was kept
 * under a key.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class ServiceApi implements StandIn.Host {
    private final Map<String, String> kept = new HashMap<>();
    private final Set<String> vouchers = new HashSet<>();
    private final JsonObject latest = StandIn.data.getAsJsonObject("service").getAsJsonObject("latestVersionCode").deepCopy();

    @Override
    public synchronized void handle(StandIn.Exchange exchange) throws IOException {
        Map<String, String> p = exchange.params;
        String endpoint = exchange.path.replaceFirst("^/api/", "");
        JsonObject answer = MarketApi.ok();
        switch (exchange.path) {
            case "/api/message/message-open":
            case "/api/message/link-open":
                kept.put(endpoint + " " + p.get("message_id"), p.get("installation_id"));
                break;
            case "/api/installation":
                kept.put(endpoint + " " + p.get("pushe_id"), p.toString());
                break;
            case "/api/result/survey":
            case "/api/result/competition": {
                JsonObject result = JsonParser.parseString(p.get("string")).getAsJsonObject();
                synchronized (MarketApi.USERS) {
                    if (endpoint.endsWith("competition") && MarketApi.user(exchange) == null) {
                        answer = MarketApi.needLogin();
                        break;
                    }
                }
                kept.put(endpoint + " " + result.get("message_id").getAsString() + " " + p.get("user"), result.toString());
                answer.addProperty("msg", "Thank you, your answer was received.");
                break;
            }
            case "/api/voucher/check":
                if (!vouchers.remove(p.get("code"))) {
                    answer = MarketApi.fail("This gift code is not valid.");
                } else {
                    answer.addProperty("msg", "Your gift code was applied.");
                }
                break;
            case "/api/update_checker":
                if (!latest.has(String.valueOf(p.get("app_key")))) {
                    answer = MarketApi.fail("Unknown app key.");
                    break;
                }
                answer.addProperty("version_code", latest.get(p.get("app_key")).getAsInt());
                break;
            case "/test/voucher":
                vouchers.add(p.get("code"));
                break;
            case "/test/latest":
                latest.addProperty(p.get("app_key"), Integer.parseInt(p.get("version_code")));
                break;
            case "/test/kept":
                String value = kept.get(p.get("key"));
                exchange.send(value == null ? 404 : 200, "text/plain", String.valueOf(value).getBytes(StandardCharsets.UTF_8));
                return;
            default:
                exchange.send(404, "text/plain", new byte[0]);
                return;
        }
        exchange.json(answer);
    }
}

/*
 * Stand-in for the sign-in service at account.provider.example: /api/requestotp.php makes a 4-digit code for a
 * phone or e-mail and prints it to the run's log; /api/submitotp.php checks it and signs the person in (level 10)
 * with a token that the market stand-in knows too. Test-only: /standin/code?to=<phone or e-mail> reads the code.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class AccountServer implements StandIn.Host {
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 7000;

    @Override
    public void handle(StandIn.Exchange exchange) throws IOException {
        String to = blank(exchange.param("mobile")) ? exchange.param("email") : exchange.param("mobile");
        synchronized (MarketApi.USERS) {
            if (exchange.path.equals("/standin/code")) {
                String code = codes.get(exchange.param("to"));
                exchange.send(code == null ? 404 : 200, "text/plain", code == null ? new byte[0] : code.getBytes(StandardCharsets.UTF_8));
            } else if (exchange.path.equals("/api/requestotp.php")) {
                if (blank(to)) {
                    exchange.json(MarketApi.fail("Enter a phone number or an e-mail address."));
                    return;
                }
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(to, code);
                System.out.println("stand-in: sign-in code for " + to + " is " + code);
                exchange.json(MarketApi.ok());
            } else if (exchange.path.equals("/api/submitotp.php")) {
                String code = blank(to) ? null : codes.get(to);
                if (code == null || !code.equals(exchange.param("pincode"))) {
                    exchange.json(MarketApi.fail("The code is not right."));
                    return;
                }
                codes.remove(to);
                String token = UUID.randomUUID().toString();
                JsonObject user = signIn(exchange.param("mobile"), exchange.param("email"));
                MarketApi.USERS.put(token, user);
                exchange.json(MarketApi.withUser(MarketApi.ok(), token, user));
            } else {
                exchange.send(404, "text/plain", new byte[0]);
            }
        }
    }

    /** The account with that phone or e-mail, or a new one. */
    private JsonObject signIn(String mobile, String email) {
        boolean byPhone = !blank(mobile);
        for (JsonObject user : MarketApi.USERS.values()) {
            if (user.get("level").getAsInt() >= 10 && (byPhone ? mobile : email).equals(user.get(byPhone ? "mobile" : "email").getAsString())) {
                return user;
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(nextId++));
        user.addProperty("name", byPhone ? mobile : email);
        user.addProperty("level", 10);
        user.addProperty("credit", 0);
        user.addProperty("email", byPhone ? "" : email);
        user.addProperty("mobile", byPhone ? mobile : "");
        user.addProperty("gender", "0");
        user.addProperty("birthyear", 0);
        return user;
    }

    private static boolean blank(String value) {
        return value == null || value.isEmpty();
    }
}

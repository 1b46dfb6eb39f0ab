/*
 * Stand-in for the store of the store SDK (main.store.example): products from data.json "store",
 * form calls under /sdk/, answers as the SDK's JSON. Nothing is ever paid here: every purchase query
 * answers unpaid, unless a test marks an item paid for an account through the test-only path
 * /test/paid?token=..&sku=.. . Sign-in codes are logged; /test/code?phone=.. gives a test the last one.
 * Invoices (createFactor) are made only for a signed-in ticket and kept; getIpg asks the bank for the
 * invoice's amount (the article's cost), and getContent and getIpg refuse an invoice never made.
 * A bank payment goes to /ipg/gateway, a page that sends the browser straight back to its RedirectURL.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Store implements StandIn.Host {
    private final JsonObject products = StandIn.data.getAsJsonObject("store").getAsJsonObject("products");
    /** "token sku" pairs that a test marked paid. */
    private final Set<String> paid = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tickets = new HashMap<>();
    /** Invoices by factor id: the article's store product. */
    private final Map<String, JsonObject> factors = new HashMap<>();
    private final Random random = new Random();
    private long nextFactor = 9000;

    @Override
    public synchronized void handle(StandIn.Exchange exchange) throws IOException {
        Map<String, String> p = exchange.params;
        String token = p.getOrDefault("token", "");
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", 0);
        switch (exchange.path) {
            case "/sdk/getSkuDetails": {
                JsonArray skus = new JsonArray();
                for (JsonElement sku : JsonParser.parseString(p.get("skus")).getAsJsonArray()) {
                    JsonObject product = products.getAsJsonObject(sku.getAsString());
                    if (product != null) {
                        JsonObject details = new JsonObject();
                        details.addProperty("productId", sku.getAsString());
                        details.addProperty("type", p.get("type"));
                        details.addProperty("price", product.get("cost").getAsLong() / 10 + " T");
                        details.add("title", product.get("title"));
                        details.add("description", product.get("description"));
                        skus.add(details.toString());
                    }
                }
                answer.add("skus", skus);
                break;
            }
            case "/sdk/getPurchases": {
                JsonArray skus = new JsonArray();
                JsonArray purchases = new JsonArray();
                JsonArray signatures = new JsonArray();
                for (String sku : products.keySet()) {
                    if (paid.contains(token + " " + sku)) {
                        skus.add(sku);
                        purchases.add(purchase(token, sku, p.get("packageName")));
                        signatures.add("standin");
                    }
                }
                answer.add("skus", skus);
                answer.add("purchases", purchases);
                answer.add("signatures", signatures);
                break;
            }
            case "/sdk/consumePurchase": {
                String[] owned = p.getOrDefault("purchaseToken", "").split(" ", 2);
                if (owned.length < 2 || !owned[0].equals(token) || !paid.remove(p.get("purchaseToken"))) {
                    answer.addProperty("errorCode", 258);
                }
                break;
            }
            case "/sdk/getPurchase": {
                String sku = p.get("sku");
                JsonObject product = sku == null ? null : products.getAsJsonObject(sku);
                if (product == null) {
                    answer.addProperty("errorCode", 254);
                    break;
                }
                answer = product.deepCopy();
                answer.addProperty("errorCode", 0);
                boolean isPaid = paid.contains(token + " " + sku);
                answer.addProperty("paid", isPaid);
                if (isPaid) {
                    answer.addProperty("shortDesc", purchase(token, sku, p.get("packageName")));
                    answer.addProperty("author", "standin");
                }
                break;
            }
            case "/sdk/getPaymentMethods":
                answer.add("methods", StandIn.data.getAsJsonObject("store").get("methods"));
                break;
            case "/sdk/init":
                break;
            case "/sdk/signUp":
                if (tickets.containsKey(token)) {
                    answer.addProperty("mtnNum", tickets.get(token));
                    answer.addProperty("mtnVerify", true);
                }
                break;
            case "/sdk/lookupAccount": {
                String code = String.valueOf(10000 + random.nextInt(90000));
                codes.put(p.get("phone"), code);
                System.out.println("stand-in store: sign-in code for " + p.get("phone") + " is " + code);
                answer.addProperty("userName", "user" + p.get("phone"));
                break;
            }
            case "/sdk/signIn":
                if (p.get("code") != null && p.get("code").equals(codes.get(p.get("phone")))) {
                    String ticket = "ticket-" + Long.toHexString(random.nextLong());
                    tickets.put(ticket, p.get("phone"));
                    answer.addProperty("ticket", ticket);
                } else {
                    answer.addProperty("errorCode", 110);
                    answer.addProperty("errorDetail", "The code is wrong.");
                }
                break;
            case "/sdk/createFactor": {
                JsonObject article = null;
                for (JsonElement product : products.asMap().values())
                    if (product.getAsJsonObject().get("articleId").getAsString().equals(p.get("articleId"))) article = product.getAsJsonObject();
                if (!tickets.containsKey(token)) {
                    answer.addProperty("errorCode", 101);
                    answer.addProperty("errorDetail", "Sign in to the store first.");
                } else if (article == null) {
                    answer.addProperty("errorCode", 254);
                } else {
                    factors.put(String.valueOf(++nextFactor), article);
                    answer.addProperty("factorId", nextFactor);
                }
                break;
            }
            case "/sdk/getContent":
                // the carrier is asked to charge; nothing becomes paid here
                if (!factors.containsKey(p.get("factorId"))) noFactor(answer);
                break;
            case "/sdk/getIpg":
                if (!factors.containsKey(p.get("factorId"))) {
                    noFactor(answer);
                    break;
                }
                answer.addProperty("merchantId", "standin");
                answer.add("amount", factors.get(p.get("factorId")).get("cost"));
                answer.addProperty("gatewayUrl", "https://main.store.example/ipg/gateway");
                answer.addProperty("returnUrl", "https://main.store.example/empty.html");
                break;
            case "/ipg/gateway":
                html(exchange, "<meta http-equiv=\"refresh\" content=\"0;url=" + p.getOrDefault("RedirectURL", "/empty.html")
                        .replace("\"", "") + "\">Payment of " + p.get("Amount") + " (stand-in gateway)");
                return;
            case "/empty.html":
                html(exchange, "");
                return;
            case "/test/paid":
                paid.add(token + " " + p.get("sku"));
                break;
            case "/test/code":
                exchange.send(200, "text/plain", codes.getOrDefault(p.get("phone"), "").getBytes(StandardCharsets.UTF_8));
                return;
            default:
                exchange.send(404, "text/plain", new byte[0]);
                return;
        }
        exchange.json(answer);
    }

    /** Whether a test marked the purchase ("token sku") paid; the market stand-in asks this. */
    synchronized boolean isPaid(String purchaseToken) {
        return paid.contains(purchaseToken);
    }

    private static void noFactor(JsonObject answer) {
        answer.addProperty("errorCode", 404);
        answer.addProperty("errorDetail", "No such invoice.");
    }

    private static String purchase(String token, String sku, String packageName) {
        JsonObject data = new JsonObject();
        data.addProperty("orderId", "standin." + Math.abs((token + sku).hashCode()));
        data.addProperty("packageName", packageName);
        data.addProperty("productId", sku);
        data.addProperty("purchaseState", 0);
        data.addProperty("purchaseToken", token + " " + sku);
        return data.toString();
    }

    private static void html(StandIn.Exchange exchange, String body) throws IOException {
        exchange.send(200, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Stand-in for the web portal (tvportal.example): the app's help pages, the gift-code page under
 * /web/ and the FAQ, as plain HTML pages from data.json ("portal", by path); other paths answer 404.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class Portal implements StandIn.Host {
    @Override
    public void handle(StandIn.Exchange exchange) throws IOException {
        JsonObject page = StandIn.data.getAsJsonObject("portal").getAsJsonObject(exchange.path);
        if (page == null) {
            exchange.send(404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String title = page.get("title").getAsString();
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body><h1>"
                + title + "</h1>\n<p>" + page.get("text").getAsString() + "</p></body></html>\n";
        exchange.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}

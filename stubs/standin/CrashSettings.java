/*
 * Stand-in for the crash-report SDK's settings service: GET /spi/v2/platforms/android/apps/<app>/settings
 * answers the settings JSON from data.json ("crashSettings"). Not the real service.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class CrashSettings implements StandIn.Host {
    @Override
    public void handle(StandIn.Exchange exchange) throws IOException {
        if (exchange.path.matches("/spi/v2/platforms/android/apps/[^/]+/settings")) {
            exchange.json(StandIn.data.get("crashSettings"));
        } else {
            exchange.send(404, "text/plain", "no such settings".getBytes(StandardCharsets.UTF_8));
        }
    }
}

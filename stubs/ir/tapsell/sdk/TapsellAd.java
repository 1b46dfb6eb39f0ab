// Replacement for the Tapsell SDK's direct ad: an ad id and the zone it was asked for.
package ir.tapsell.sdk;

import java.io.Serializable;

public class TapsellAd implements Serializable {
    public String id;
    public String zoneId;

    public String getId() {
        return id;
    }

    public String getZoneId() {
        return zoneId;
    }
}

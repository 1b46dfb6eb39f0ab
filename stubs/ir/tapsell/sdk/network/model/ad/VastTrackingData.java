// Replacement for the Tapsell SDK's VAST tracking data model (no fields are read).
package ir.tapsell.sdk.network.model.ad;

import java.io.Serializable;

public final class VastTrackingData implements Serializable {
}

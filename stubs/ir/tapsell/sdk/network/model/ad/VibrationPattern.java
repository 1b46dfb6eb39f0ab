// Replacement for the Tapsell SDK's vibration pattern model (no fields are read).
package ir.tapsell.sdk.network.model.ad;

import java.io.Serializable;

public final class VibrationPattern implements Serializable {
}

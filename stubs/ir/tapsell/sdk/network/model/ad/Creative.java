// Replacement for the Tapsell SDK's creative base class of the suggestion models.
package ir.tapsell.sdk.network.model.ad;

import java.io.Serializable;

public abstract class Creative implements Serializable {
}

/*
 * Suggestion with a StaticCreative; hasRate is true only when a creative exists and carries a
 * rate.
 */
package ir.tapsell.sdk.network.model.ad;

import java.io.Serializable;

public final class StaticSuggestion extends Suggestion<StaticCreative> implements Serializable {

    public final boolean hasRate() {
        return this.creative != null && creative.rate != null;
    }
}

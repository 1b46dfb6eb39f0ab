/*
 * Suggestion whose creative is an AdCreative; Suggestion's report methods test for this type to
 * log ad events.
 */
package ir.tapsell.sdk.network.model.ad;

import java.io.Serializable;

public final class AdSuggestion extends Suggestion<AdCreative> implements Serializable {
}

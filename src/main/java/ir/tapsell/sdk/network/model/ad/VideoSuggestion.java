/*
 * Suggestion with a VideoCreative; hasRate needs both a creative and its rate.
 */
package ir.tapsell.sdk.network.model.ad;

public final class VideoSuggestion extends Suggestion<VideoCreative> {


    public final boolean hasRate() {
        return this.creative != null && this.creative.rate != null;
    }

}

/*
 * Call-to-action creative carrying a video URL and its VAST tracking data, mapped from same-named
 * JSON keys.
 */
package ir.tapsell.sdk.network.model.ad;

import com.google.gson.annotations.SerializedName;

public final class VideoCreative extends CtaCreative {

    @SerializedName("vastTrackingData")
    public VastTrackingData vastTrackingData;
    @SerializedName("videoUrl")
    public String videoUrl;

}

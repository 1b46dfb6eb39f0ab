package ir.tapsell.sdk.network.model.ad;

import ir.tapsell.sdk.json.annotation.SerializedName;

/**
 * Video creative with its video URL and VAST tracking data.
 */
public final class VideoCreative extends CtaCreative {

    @SerializedName("vastTrackingData")
    public VastTrackingData vastTrackingData;
    @SerializedName("videoUrl")
    public String videoUrl;

}

/*
 * Gson-mapped ad creative that adds call-to-action, skip, vibration and VAST tracking data to
 * Creative; hasValidCta checks that the call-to-action fields its type needs are present.
 */
package ir.tapsell.sdk.network.model.ad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class AdCreative extends Creative implements Serializable {

    @SerializedName("ctaType")
    public Integer ctaType;

    @SerializedName("ctaUrl")
    public String ctaUrl;

    @SerializedName("action")
    public CallToAction action;

    @SerializedName("skipStartPercentage")
    public SkipSettings skipStartPercentage;

    @SerializedName("vibrationPatterns")
    public List<VibrationPattern> vibrationPatterns;

    @SerializedName("vastTrackingData")
    public VastTrackingData vastTrackingData;

    /**
     * ctaType 1 and 3 need ctaUrl plus an action of type 1 with an actionUrl; type 2 needs only
     * ctaUrl; a null or any other type is invalid. Example: ctaType 3 with action.type 2 returns
     * false.
     */
    public final boolean hasValidCta() {
        if (ctaType == null)
            return false;
        if (ctaType == 3 || ctaType == 1) {
            return action != null && ctaUrl != null && action.type != null &&
                    ((action.type == 1 && action.actionUrl != null));
        } else if (ctaType == 2) {
            return ctaUrl != null;
        } else {
            return false;
        }
    }

}

/*
 * Gson-mapped base for creatives with a call-to-action: a rate, button text and URL, and a list of
 * third-party tracking URLs. StaticSuggestion and VideoSuggestion test the rate through hasRate.
 */
package ir.tapsell.sdk.network.model.ad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public abstract class CtaCreative extends Creative implements Serializable {
    @SerializedName("rate")
    public Double rate;
    @SerializedName("callToActionText")
    public String callToActionText;

    @SerializedName("callToActionUrl")
    public String callToActionUrl;

    @SerializedName("thirdPartyTrackingUrls")
    public List<String> thirdPartyTrackingUrls;

}

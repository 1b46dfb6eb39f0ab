/*
 * Gson-mapped call-to-action; AdCreative.hasValidCta accepts it only when type is 1 and actionUrl
 * is set.
 */
package ir.tapsell.sdk.network.model.ad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class CallToAction implements Serializable {

    @SerializedName("type")
    public Integer type;

    @SerializedName("actionUrl")
    public String actionUrl;
}

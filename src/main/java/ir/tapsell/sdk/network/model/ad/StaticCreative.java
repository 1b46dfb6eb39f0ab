/*
 * Call-to-action creative carrying landscape and portrait image URLs; the JSON keys are
 * landscapeStaticImageUrl and portraitStaticImageUrl, not the field names.
 */
package ir.tapsell.sdk.network.model.ad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class StaticCreative extends CtaCreative implements Serializable {

    @SerializedName("landscapeStaticImageUrl")
    public String landscapeImageUrl;
    @SerializedName("portraitStaticImageUrl")
    public String portraitImageUrl;
}

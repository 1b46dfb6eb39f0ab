/*
 * Gson-mapped skip settings with a type and a start percentage; both are boxed, so an absent JSON
 * key leaves them null.
 */
package ir.tapsell.sdk.network.model.ad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SkipSettings implements Serializable {

    @SerializedName("type")
    public Integer type;
    @SerializedName("skipStartPercentage")
    public Integer skipStartPercentage;
}

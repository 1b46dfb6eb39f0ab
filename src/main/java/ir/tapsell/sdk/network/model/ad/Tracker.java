/*
 * Gson-mapped tracker description; Suggestion's reportDoing and reportDone act on it only when
 * type is 1, saving a record in the background.
 */
package ir.tapsell.sdk.network.model.ad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Tracker implements Serializable {
    @SerializedName("type")
    public Integer type;

    @SerializedName("packageName")
    public String packageName;

    @SerializedName("minVersion")
    public Integer minVersion;
}

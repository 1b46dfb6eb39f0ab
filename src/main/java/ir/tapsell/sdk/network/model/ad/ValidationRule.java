/*
 * Package-based eligibility rule read by Suggestion.isEligible; its fields are package-private, so
 * only code in this package reads them.
 */
package ir.tapsell.sdk.network.model.ad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ValidationRule implements Serializable {
    @SerializedName("type")
    Integer type;

    @SerializedName("packageName")
    String packageName;

    @SerializedName("minVersion")
    Integer minVersion;

}

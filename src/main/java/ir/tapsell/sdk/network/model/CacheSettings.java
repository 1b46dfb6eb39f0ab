/*
 * Gson-mapped cache settings: a sendRequest flag and a validity period in milliseconds, read from
 * same-named JSON keys.
 */
package ir.tapsell.sdk.network.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CacheSettings implements Serializable {

    @SerializedName("sendRequest")
    public boolean sendRequest;

    @SerializedName("validityInMillis")
    public long validityInMillis;

}

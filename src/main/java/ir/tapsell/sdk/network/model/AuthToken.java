/*
 * Gson-mapped holder for the token string read from the JSON key "token".
 */
package ir.tapsell.sdk.network.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthToken implements Serializable {

    @SerializedName("token")
    public String token;
}

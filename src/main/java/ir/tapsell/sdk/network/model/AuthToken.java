package ir.tapsell.sdk.network.model;

import ir.tapsell.sdk.json.annotation.SerializedName;

import java.io.Serializable;

/**
 * Holds the authentication token string sent by the server.
 */
public class AuthToken implements Serializable {

    @SerializedName("token")
    public String token;
}

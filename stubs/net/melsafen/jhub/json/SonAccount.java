// Replacement for the store SDK's SonAccount: the account found for a phone number.
package net.melsafen.jhub.json;

public class SonAccount extends SonSuccess {
    private String userName;

    public String getUserName() {
        return userName;
    }
}

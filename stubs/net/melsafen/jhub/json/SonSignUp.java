// Replacement for the store SDK's SonSignUp: the account's carrier number and whether it is verified.
package net.melsafen.jhub.json;

public class SonSignUp extends SonSuccess {
    private String mtnNum;
    private Boolean mtnVerify;

    public String getMtnNum() {
        return mtnNum;
    }

    public Boolean getMtnVerify() {
        return mtnVerify;
    }
}

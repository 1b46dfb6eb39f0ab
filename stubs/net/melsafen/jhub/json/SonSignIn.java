// Replacement for the store SDK's SonSignIn: the ticket of a signed-in account.
package net.melsafen.jhub.json;

public class SonSignIn extends SonSuccess {
    private String ticket;

    public String getTicket() {
        return ticket;
    }
}

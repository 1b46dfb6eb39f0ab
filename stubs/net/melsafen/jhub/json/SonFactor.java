// Replacement for the store SDK's SonFactor: the invoice made for a purchase.
package net.melsafen.jhub.json;

public class SonFactor extends SonSuccess {
    private Long factorId;

    public Long getFactorId() {
        return factorId;
    }
}

// Replacement for the store SDK's SonPaymentMethods: the payment methods of an article (MTN, IPG).
package net.melsafen.jhub.json;

import java.util.List;

public class SonPaymentMethods extends SonSuccess {
    private List<String> methods;

    public List<String> getMethods() {
        return methods;
    }
}

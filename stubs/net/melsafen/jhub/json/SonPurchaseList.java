// Replacement for the store SDK's SonPurchaseList: the owned items, with their purchase data and signatures.
package net.melsafen.jhub.json;

import java.util.List;

public class SonPurchaseList extends SonSuccess {
    private List<String> skus;
    private List<String> purchases;
    private List<String> signatures;

    public List<String> getSkus() {
        return skus;
    }

    public List<String> getPurchases() {
        return purchases;
    }

    public List<String> getSignatures() {
        return signatures;
    }
}

// Replacement for the store SDK's SonSkuDetails: the SKU details, one billing v3 JSON string each.
package net.melsafen.jhub.json;

import java.util.List;

public class SonSkuDetails extends SonSuccess {
    private List<String> skus;

    public List<String> getSkus() {
        return skus;
    }
}

/*
 * Parses one purchase's JSON into public fields and keeps the raw JSON and signature alongside,
 * which the purchase screen sends on for verification.
 */
package com.welmenex.irib.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it (INAPP_PURCHASE_DATA and its signature).
 */
public final class Purchase {
    public String itemType, orderId, packageName, sku, developerPayload, token, originalJson, signature;
    public long purchaseTime;
    public int purchaseState;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // Only malformed JSON throws; missing keys become empty strings or zero through the opt
        // getters.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // Prefers a token key and falls back to purchaseToken; if neither exists, the token is
        // empty, and consumeAsync rejects that as -1007.
        token = o.optString("token", o.optString("purchaseToken"));
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}

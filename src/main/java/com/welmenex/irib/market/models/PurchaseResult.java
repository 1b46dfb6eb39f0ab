/*
 * Holds the outcome of a purchase read from JSON: sku, payload, token, a final status and credit
 * amounts.
 */
package com.welmenex.irib.market.models;

import org.json.JSONObject;

public final class PurchaseResult {
    public String sku;
    public int payload;
    int finalStatus, creditBought, giftCredit, newCreditAmount;
    String token;

    public PurchaseResult() {

    }

    public final void parseJson(JSONObject resultObj) {
        sku = resultObj.optString("sku");
        payload = resultObj.optInt("payload");
        token = resultObj.optString("token");
        finalStatus = resultObj.optInt("finalStatus");
        // Read from the "creditBuyed" key; each int here reads as 0 when its key is missing.
        creditBought = resultObj.optInt("creditBuyed");
        giftCredit = resultObj.optInt("giftCredit");
        newCreditAmount = resultObj.optInt("newCreditAmount");
    }
}

/*
 * Subscription record built on Profile: parseSubscription reads the id, name and avatar through
 * Profile's parseJson, then dates in local digits, the prices and a provider id.
 */
package com.welmenex.irib.market.models;

import org.json.JSONObject;

import com.welmenex.irib.AppUtils;

public final class Subscription extends Profile {
    public String startDate, endDate;
    int price, channelPrice;
    public int providerId;

    public final void parseSubscription(JSONObject classObj) {
        super.parseJson(classObj);
        startDate = AppUtils.toLocalDigits(classObj.optString("startdate"));
        endDate = AppUtils.toLocalDigits(classObj.optString("enddate"));
        price = classObj.optInt("price");
        channelPrice = classObj.optInt("channelprice");
        // Read from the camel-case "providerId" key, unlike the lowercase date keys.
        providerId = classObj.optInt("providerId");
    }
}

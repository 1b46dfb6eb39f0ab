/*
 * Base item model read from JSON; parse calls parseJson for the raw fields and then converts
 * priceText to local digits, while parseJson on its own leaves ASCII digits.
 */
package com.welmenex.irib.market.models;

import android.content.Context;

import com.welmenex.irib.R;

import java.util.Locale;

import org.json.JSONObject;

import com.welmenex.irib.AppUtils;

public class Item {
    public int id = 0;
    public String thumb = null, name = null, category = null, priceText, occupation;
    public int price, colorRes = R.color.md_grey800;

    public Item() {

    }

    public Item(int aId) {
        id = aId;
    }

    /**
     * Groups thousands with commas under the US locale, so 1234567 becomes "1,234,567".
     */
    private static String formatNumber(int number) {
        return String.format(Locale.US,"%,d", number);
    }

    public void parse(Context context, JSONObject classObj) {
        parseJson(classObj);
        priceText = AppUtils.toLocalDigits(formatNumber(price));
    }

    public final void parseJson(JSONObject classObj) {
        id = classObj.optInt("id");
        name = classObj.optString("name");
        category = classObj.optString("category");
        thumb = classObj.optString("thumb");
        price = classObj.optInt("price");
        priceText = formatNumber(price);
        occupation = classObj.optString("occupation");
    }

    public final boolean isFree() {
        // Zero and negative prices count as free, including a missing "price", which reads as 0.
        return price <= 0;
    }
}

package com.welmenex.irib.billing.iab;

import org.json.JSONObject;

/**
 * A product that can be bought, as the market API lists it.
 */
public final class Product {
    public String sku, title, price;

    public Product(JSONObject o) {
        // Missing fields become empty strings, never null.
        sku = o.optString("sku");
        title = o.optString("title");
        price = o.optString("price");
    }
}

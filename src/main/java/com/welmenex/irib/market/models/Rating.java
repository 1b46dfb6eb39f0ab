/*
 * Parses rating figures from JSON: a sum, an average and an array of counts.
 */
package com.welmenex.irib.market.models;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Rating {
    public int sum;
    public float average = 0.0f;
    /**
     * Starts as five zero counts, which parseJson keeps when "counts" is absent.
     */
    int[] counts = new int[5];

    public Rating() {

    }

    public final void parseJson(JSONObject ratingObj) {
        sum = ratingObj.optInt("sum");
        // A missing "avg", as for an item with no ratings yet, reads as 0.
        average = (float) ratingObj.optDouble("avg", 0);
        JSONArray countArray = ratingObj.optJSONArray("counts");
        if (countArray != null) {
            // The array takes whatever length the server sends, so it can differ from five.
            counts = new int[countArray.length()];
            for (int i = 0; i < countArray.length(); i++) {
                counts[i] = countArray.optInt(i);
            }
        }
    }
}

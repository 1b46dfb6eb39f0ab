/*
 * Extends the person fields from JSON with birthplace, nationality, biography and a liked flag,
 * then derives age text from the birthday string that Person.parse has just set.
 */
package com.welmenex.irib.market.models;

import android.content.Context;

import java.util.Calendar;

import org.json.JSONObject;

public final class Artist extends Person {
    public String birthplace, biography, nationality, age;
    public boolean liked;

    @Override
    public final void parse(Context context, JSONObject classObj) {
        super.parse(context, classObj);
        birthplace = classObj.optString("birthplace");
        nationality = classObj.optString("nationality");
        biography = classObj.optString("biography");
        liked = classObj.optBoolean("liked");

        // Only birthdays starting with "19" and at least four characters long get a computed age;
        // an empty or other birthday gives "-".
        if (birthday.startsWith("19") && birthday.length() >= 4) {
            try {
                int birthYear = Integer.valueOf(birthday.substring(0, 4));
                // Age is counted against the current year, for example birthday "1980-05-01"
                // gives 37 in 2017.
                age = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - birthYear);
            } catch (Exception e) {
                e.printStackTrace();
                // A year that is not a number, such as "19x5", also falls back to "-".
                age = "-";
            }
        } else {
            age = "-";
        }
    }
}

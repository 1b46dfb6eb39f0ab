/*
 * Parses the shared person fields from JSON; subclasses such as Artist call this first and then
 * read their own fields.
 */
package com.welmenex.irib.market.models;

import android.content.Context;

import java.util.Locale;

import org.json.JSONObject;

import com.welmenex.irib.AppUtils;

public class Person {
    public int personId;
    public String nameFa, nameEn, photo, birthday, occupation, likesText;
    private int likes;

    public void parse(Context context, JSONObject classObj) {
        personId = classObj.optInt("person_id");
        nameFa = classObj.optString("name_fa");
        nameEn = classObj.optString("name_en");
        photo = classObj.optString("photo");
        likes = classObj.optInt("likes");
        // The raw like count stays private; only its comma-grouped text in local digits is
        // exposed, so 1200 is shown as 1,200.
        likesText = AppUtils.toLocalDigits(String.format(Locale.US,"%,d", likes));

        birthday = classObj.optString("birthday");
        occupation = classObj.optString("occupation");
    }
}

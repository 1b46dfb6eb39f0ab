/*
 * Adds provider details to the profile fields: parseJson runs Profile's version first, then reads
 * contact info, header background, ownership, end date and a free flag.
 */
package com.welmenex.irib.market.models;

import org.json.JSONObject;

public final class Provider extends Profile {
    public String info, website, email, phone, headerBg;
    public boolean owns, free;
    public String endDate;

    @Override
    public final void parseJson(JSONObject classObj) {
        super.parseJson(classObj);

        info = classObj.optString("info");
        website = classObj.optString("website");
        email = classObj.optString("email");
        phone = classObj.optString("phone");
        headerBg = classObj.optString("headerbg");
        owns = classObj.optBoolean("owns");
        // A missing price counts as free, the same as 0; any other value, even a negative one,
        // does not.
        free = (classObj.optInt("price", 0) == 0);
        endDate = classObj.optString("endDate");
    }
}

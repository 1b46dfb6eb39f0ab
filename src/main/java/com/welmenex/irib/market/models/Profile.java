package com.welmenex.irib.market.models;

import org.json.JSONObject;

/**
 * Base profile; subclasses add their fields after calling parseJson.
 */
public class Profile {
    int id;
    public String name = null, avatar = null;

    public Profile() {

    }

    /**
     * Parses a JSON object into this profile model.
     * @param classObj
     */
    public void parseJson(JSONObject classObj) {
        id = classObj.optInt("id");
        name = classObj.optString("name");
        avatar = classObj.optString("avatar");
    }
}

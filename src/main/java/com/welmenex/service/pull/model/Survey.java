/*
 * A Question with a title; both parse paths set the title and then the inherited fields.
 */
package com.welmenex.service.pull.model;

import org.json.JSONObject;

public final class Survey extends Question {

    public String title;

    Survey() {
    }

    @Override
    public final Question fromJson(JSONObject object) {
        return parseSurvey(object);
    }

    public final Survey parseSurvey(JSONObject object) {
        title = object.optString("title");
        // Calling super here, rather than fromJson, avoids looping back into parseSurvey.
        super.fromJson(object);
        return this;
    }

}

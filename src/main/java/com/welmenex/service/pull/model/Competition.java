/*
 * Holds a competition parsed from JSON: its id, title, content and a list of questions. fromJson
 * fills the fields in place and returns this, so it can be chained after the package-private
 * constructor.
 */
package com.welmenex.service.pull.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Competition {

    public int id;
    public String title, content;
    public List<Question> questions;

    Competition() {
    }

    public final Competition fromJson(JSONObject object) {
        id = object.optInt("id");
        title = object.optString("title");
        content = object.optString("content");

        try {
            // Without a "questions" array, questions stays null, which MessageActivity reads as no
            // competition to show.
            JSONArray questionsListObj = object.optJSONArray("questions");
            if (questionsListObj == null)
                return this;

            List<Question> questionList = new ArrayList<>();

            for (int i = 0; i < questionsListObj.length(); i++) {
                Question question = new Question();
                JSONObject questionObj = questionsListObj.optJSONObject(i);

                // Entries that are not JSON objects are skipped, so questions can be shorter than
                // the array.
                if (questionObj == null)
                    continue;

                question.fromJson(questionObj);
                questionList.add(question);
            }

            questions = questionList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

}

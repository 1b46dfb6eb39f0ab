/*
 * Holds one question with its id, content and answer choices, filled from JSON by fromJson, which
 * returns this for chaining. Missing fields take optInt's 0 and optString's empty string.
 */
package com.welmenex.service.pull.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Question {
    public int id;
    public String content;
    public List<Choice> choices;

    Question() {
    }

    public Question fromJson(JSONObject object) {
        id = object.optInt("id");
        content = object.optString("content");

        try {
            JSONArray choicesListObj = object.optJSONArray("choices");
            // With no "choices" array, choices stays null and MessageActivity adds no radio
            // buttons.
            if (choicesListObj == null)
                return this;

            List<Choice> choiceList = new ArrayList<>();

            for (int i = 0; i < choicesListObj.length(); i++) {
                Choice choice = new Choice();
                JSONObject choiceObj = choicesListObj.optJSONObject(i);

                // Non-object entries are skipped; for example, [{"id":1,"text":"A"}, 5] yields one
                // Choice.
                if (choiceObj == null)
                    continue;

                choice.id = choiceObj.optInt("id");
                choice.text = choiceObj.optString("text");
                choiceList.add(choice);
            }

            choices = choiceList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

}

/*
 * Holds a message for display, built from a stored MessageRecord whose survey and competition JSON
 * are parsed into objects here.
 */
package com.welmenex.service.pull.model;

import com.welmenex.service.pull.store.MessageRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    public int id;
    public String title, body, link, image;
    protected String thumb, headline;
    public Survey survey;
    public Competition competition;

    public Message() {
    }

    public Message(MessageRecord msg) {
        id = msg.id;
        title = msg.title;
        body = msg.body;
        link = msg.link;
        image = msg.image;
        thumb = msg.thumb;
        headline = msg.headline;

        // Invalid survey JSON, including the record's default empty string, throws here and leaves
        // survey null, which hides the survey section; competition below works the same way.
        try {
            survey = new Survey().parseSurvey(new JSONObject(msg.surveyJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            competition = new Competition().fromJson(new JSONObject(msg.competitionJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

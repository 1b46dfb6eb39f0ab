/*
 * Holds one answer option's id and text, filled by Question.fromJson.
 */
package com.welmenex.service.pull.model;

public final class Choice {

    public int id;
    public String text;

}

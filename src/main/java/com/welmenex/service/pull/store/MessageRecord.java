/*
 * A Message that also carries a stored row's raw survey and competition JSON, its receive time and
 * its read flag, as MessageActivity builds it from a database row.
 */
package com.welmenex.service.pull.store;

import com.welmenex.service.pull.model.Message;

public final class MessageRecord extends Message {

    /**
     * Empty by default, which Message's constructor cannot parse, so survey and competition stay
     * null there.
     */
    public String surveyJson = "";
    public String competitionJson = "";
    private long receiveTime;
    private boolean isRead;

    public MessageRecord() {
    }

    public MessageRecord(int id, String title, String body, String link, String image, String thumb, String headline, String surveyJson, String competitionJson, long receiveTime, boolean isRead) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.link = link;
        this.image = image;
        this.thumb = thumb;
        this.headline = headline;
        this.surveyJson = surveyJson;
        this.competitionJson = competitionJson;
        this.receiveTime = receiveTime;
        this.isRead = isRead;
    }

}

package com.zennono.hula.message.item;

import com.zennono.hula.core.db.model.IMExtendS;

/**
 * One row of the chat's link records: either a date title (title set, time only) or a link
 * message with its sender, message id, date, text and link extension.
 */
public class LinkRecord {

    /**
     * A title row sets only time; the other fields keep their defaults.
     */
    private boolean title;
    private String time;
    /**
     * This is the sender's uid.
     */
    private int from;
    /**
     * The message id a row opens at.
     */
    private String moId;
    private String content;
    /**
     * It is null on title rows.
     */
    private IMExtendS extend;

    public boolean isTitle() {

        return title;
    }

    public void setTitle(boolean title) {

        this.title = title;
    }

    public String getTime() {

        return time;
    }

    public void setTime(String time) {

        this.time = time;
    }

    public int getFrom() {

        return from;
    }

    public void setFrom(int from) {

        this.from = from;
    }

    public String getMoId() {

        return moId;
    }

    public void setMoId(String moId) {

        this.moId = moId;
    }

    public String getContent() {

        return content;
    }

    public void setContent(String content) {

        this.content = content;
    }

    public IMExtendS getExtend() {

        return extend;
    }

    public void setExtend(IMExtendS extend) {

        this.extend = extend;
    }
}

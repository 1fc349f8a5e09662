package com.zennono.hula.notification;

/**
 * One notification to show: id (a number as text), channel (one of INotifyManager.CHANNELS),
 * texts, sound type ("NONE", "SOUND", "VIBRATE", "BOTH"), level (1 cannot be cleared) and the
 * params handed to the launched app.
 */
public class NotifyMessage {

    /**
     * The id is held as text but is a number.
     */
    private String id;
    /**
     * One of INotifyManager.CHANNELS.
     */
    private String channel;
    private String icon;
    private String title;
    private String body;
    /**
     * At 1 the notification cannot be cleared.
     */
    private int level;
    /**
     * "NONE", "SOUND", "VIBRATE" or "BOTH".
     */
    private String notifyType;
    /**
     * Handed as they are to the launched app.
     */
    private String params;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}

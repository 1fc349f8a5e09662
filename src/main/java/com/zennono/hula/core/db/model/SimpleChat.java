package com.zennono.hula.core.db.model;

/**
 * A chat row of simple_chat_info: a local chat (a timed system notification) that only shows an
 * icon, a title and a content, with its source item kept as extend JSON.
 */
public class SimpleChat extends DBModel {
    private static final long serialVersionUID = -8824371250648911907L;

    /**
     * chatId is text. With no constructor, all fields start null or 0.
     */
    private String chatId;
    private int chatType;
    private String icon;
    private String title;
    private String content;
    /**
     * Holds the source item as JSON text; this class does not decode it.
     */
    private String extend;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}

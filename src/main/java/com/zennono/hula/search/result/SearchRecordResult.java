package com.zennono.hula.search.result;

/**
 * A chat's message hit: the first matching message (its id, sender, time and highlighted text)
 * and how many of the chat's messages match.
 */
public class SearchRecordResult {
    /**
     * The chat id is read together with chatType.
     */
    private String chatId;
    private int chatType;
    /**
     * These fields describe the first matching message.
     */
    private String moId;
    private int from;
    /**
     * The matched text, with highlight spans.
     */
    private CharSequence content;
    /**
     * The first match's time.
     */
    private long time;
    /**
     * How many of the chat's messages match, not just the one shown.
     */
    private int count;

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

    public String getMoId() {
        return moId;
    }

    public void setMoId(String moId) {
        this.moId = moId;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public CharSequence getContent() {
        return content;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

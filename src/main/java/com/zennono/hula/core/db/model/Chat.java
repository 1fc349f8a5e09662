/*
 * Plain data holder for one chat entry: an identifier, a type, an unread counter, a read marker, a
 * sort key, a top value and a state. It is serializable through DBModel, and toString renders most
 * of the fields as JSON text.
 */
package com.zennono.hula.core.db.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Chat extends DBModel {
    private static final long serialVersionUID = 8386706176305041719L;
    private String chatId;
    private String moId;
    private int chatType;
    private int unreadCount;
    private String readId;
    private long sortKey;
    private long top;
    private int state;

    /**
     * The two state values: -1 marks the chat unusable, and 0 is the default, which is also the
     * int field's initial value.
     */
    public static final int STATE_UNUSABLE = -1;
    public static final int STATE_DEFAULT = 0;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getMoId() {
        return moId;
    }

    public void setMoId(String moId) {
        this.moId = moId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Raises the unread count by one in memory only.
     */
    public void addUnreadCount() {
        this.unreadCount++;
    }

    public String getReadId() {
        return readId;
    }

    public void setReadId(String readId) {
        this.readId = readId;
    }

    public long getSortKey() {
        return sortKey;
    }

    public void setSortKey(long sortKey) {
        this.sortKey = sortKey;
    }

    public long getTop() {
        return top;
    }

    public void setTop(long top) {
        this.top = top;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // Writes every field except readId. Under org.json, putting a null String removes the key,
        // so a null chatId or moId is simply absent. If a put throws, the stack trace is printed
        // and the keys added before the failure are still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("chatId", chatId);
            json.put("moId", moId);
            json.put("chatType", chatType);
            json.put("unreadCount", unreadCount);
            json.put("sortKey", sortKey);
            json.put("top", top);
            json.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}

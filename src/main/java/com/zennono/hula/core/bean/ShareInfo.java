package com.zennono.hula.core.bean;

import com.zennono.hula.core.db.model.DyExtend;
import com.zennono.hula.core.db.model.IMExtendS;
import com.zennono.hula.core.db.model.IMMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a share carries to the chat picker or the post screens: by type a link, media, or chat
 * messages. A single media item or message is kept as a one-item list.
 */
public class ShareInfo implements Serializable {

    private String id;
    private int type;
    private int subclass;
    private String title;
    private String content;
    private int userId;
    private String forward;
    private ArrayList<MediaInfo> mediaList;
    private List<IMMessage> messages;
    private DyExtend dyExtend;
    private IMExtendS imExtend;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubclass() {
        return subclass;
    }

    public void setSubclass(int subclass) {
        this.subclass = subclass;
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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * The did of the dynamic being forwarded.
     */
    public String getForward() {
        return forward;
    }

    public void setForward(String forward) {
        this.forward = forward;
    }

    public boolean isForward() {
        // Null and empty both mean the share is not a forward.
        return forward != null && forward.length() > 0;
    }

    public ArrayList<MediaInfo> getMediaList() {
        return mediaList;
    }

    /**
     * Kept as given, so later addMediaInfo calls add into the caller's own list.
     */
    public void setMediaList(ArrayList<MediaInfo> mediaList) {
        this.mediaList = mediaList;
    }

    public void resetMediaList() {
        // A fresh list rather than a clear, so a list handed to setMediaList is left untouched
        // while the items held here are dropped.
        mediaList = new ArrayList<>();
    }

    public void addMediaInfo(MediaInfo info) {
        // Made on first add, so adding works whether or not a list was set.
        if (mediaList == null) {
            resetMediaList();
        }
        mediaList.add(info);
    }

    /**
     * The first media item, or null.
     */
    public MediaInfo getMediaInfo() {
        return mediaList == null || mediaList.isEmpty() ? null : mediaList.get(0);
    }

    public void setMediaInfo(MediaInfo info) {
        // Replaces the whole list; items added earlier are lost.
        resetMediaList();
        mediaList.add(info);
    }

    /**
     * The local file of the first media item, or null.
     */
    public String getMediaFile() {
        MediaInfo info = getMediaInfo();
        return info == null ? null : info.getFile();
    }

    public List<IMMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<IMMessage> messages) {
        this.messages = messages;
    }

    public void setMessage(IMMessage message) {
        // Like setMediaInfo, this replaces any earlier list instead of adding to it; a list from
        // setMessages is not altered.
        messages = new ArrayList<>();
        messages.add(message);
    }

    public DyExtend getDyExtend() {
        return dyExtend;
    }

    public void setDyExtend(DyExtend dyExtend) {
        this.dyExtend = dyExtend;
    }

    public IMExtendS getIMExtend() {
        return imExtend;
    }

    public void setIMExtend(IMExtendS imExtend) {
        this.imExtend = imExtend;
    }
}

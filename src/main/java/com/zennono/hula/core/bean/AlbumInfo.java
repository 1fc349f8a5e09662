package com.zennono.hula.core.bean;

/**
 * One picture of an album page: the dynamic it belongs to (did, its index in the list of
 * dynamics, its permission) and where its pictures start in the flat picture list.
 */
public class AlbumInfo {

    private String did;
    /**
     * index counts dynamics and start counts pictures, so the two differ once any dynamic holds
     * more than one picture.
     */
    private int index;
    private int start;
    private int permission;
    /**
     * Null until setMediaInfo is called.
     */
    private MediaInfo mediaInfo;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }
}

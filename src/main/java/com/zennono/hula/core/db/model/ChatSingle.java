/*
 * Serializable bean for a one-to-one chat. It holds an sid, a free flag and a background, each
 * read and written through plain accessors.
 */
package com.zennono.hula.core.db.model;

public class ChatSingle extends DBModel {
    private static final long serialVersionUID = -1171655099906573500L;
    private String sid;
    private boolean free;
    private String background;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }
}

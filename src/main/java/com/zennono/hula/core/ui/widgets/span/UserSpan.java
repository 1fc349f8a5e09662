/*
 * A LinkSpan carrying an integer user id that its click listener reads through getUserId.
 */
package com.zennono.hula.core.ui.widgets.span;

public class UserSpan extends LinkSpan {
    private int mUserId;

    public UserSpan(int linkType, final int userId, LinkSpanClickListener listener) {
        super(linkType, listener);
        mUserId = userId;
    }

    public int getUserId() {
        return mUserId;
    }

}

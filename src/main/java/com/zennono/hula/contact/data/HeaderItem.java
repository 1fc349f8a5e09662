package com.zennono.hula.contact.data;

import java.util.List;

/**
 * The contact list's header row: the pending applications, and whether it needs a rebind.
 */
public class HeaderItem {
    /**
     * Only stored here; callers set it to ask for a rebind and clear it after.
     */
    private boolean changed;
    /**
     * Null until setApplyList is called; the list is kept as given, not copied.
     */
    private List<ApplyItem> applyList;

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public List<ApplyItem> getApplyList() {
        return applyList;
    }

    public void setApplyList(List<ApplyItem> applyList) {
        this.applyList = applyList;
    }
}

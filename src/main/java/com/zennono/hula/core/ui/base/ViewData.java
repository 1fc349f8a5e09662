/*
 * Wraps one list row. It holds a payload of the generic type, an int type that BaseViewAdapter
 * returns as the RecyclerView view type, a subclass int, and a group id that the adapter's group
 * lookups and deletions match on.
 */
package com.zennono.hula.core.ui.base;

public class ViewData<Data> {
    private Data data;
    private int type;
    private int subclass;
    private String groupId;

    /**
     * Leaves type and subclass at 0, and data and groupId null, until the setters are called.
     */
    public ViewData() {
    }

    public ViewData(Data data, int type, String groupId) {
        this.data = data;
        this.groupId = groupId;
        this.type = type;
    }

    public ViewData(Data data, int type, int subclass, String groupId) {
        this.data = data;
        this.groupId = groupId;
        this.type = type;
        this.subclass = subclass;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setViewType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getSubclass() {
        return subclass;
    }

    public void setSubclass(int subclass) {
        this.subclass = subclass;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static String holder() {
        return null;
    }
}

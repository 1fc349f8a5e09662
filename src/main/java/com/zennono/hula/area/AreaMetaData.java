package com.zennono.hula.area;

import android.util.SparseArray;

/**
 * One area of area.json: a country (with its ISO code and dialling prefix "ap") or one of its
 * child regions, keyed by id.
 */
public class AreaMetaData {

    private int id;
    private int pid;
    private String code;
    private String ap;
    private String name;
    private SparseArray<AreaMetaData> children;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAp() {
        return ap;
    }

    public void setAp(String ap) {
        this.ap = ap;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This is null for a leaf area, so check hasChildren first.
     */
    public SparseArray<AreaMetaData> getChildren() {
        return children;
    }

    public void setChildren(SparseArray<AreaMetaData> children) {
        this.children = children;
    }

    /**
     * A leaf has null children, not an empty array; an empty SparseArray set on an area still
     * counts as having children.
     */
    public boolean hasChildren() {
        return children != null;
    }
}

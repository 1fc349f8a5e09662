/*
 * Holds the data that places one grid page: its zero-based index within its smilies set, its
 * column count and its set type.
 */
package com.zennono.hula.smilies.data;

public class SmiliesPage {

    private int pageIndex;
    private int pageColumns;
    /**
     * Holds Smilies.TYPE_STATIC or Smilies.TYPE_COMMON. SmiliesFactory uses this value to look up
     * the set that supplies the page's items.
     */
    private int pageType;

    public int getPageIndex() {

        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {

        this.pageIndex = pageIndex;
    }

    public int getPageColumns() {

        return pageColumns;
    }

    public void setPageColumns(int pageColumns) {

        this.pageColumns = pageColumns;
    }

    public int getPageType() {

        return pageType;
    }

    public void setPageType(int pageType) {

        this.pageType = pageType;
    }
}

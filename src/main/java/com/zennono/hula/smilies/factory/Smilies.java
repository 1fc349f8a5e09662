/*
 * Defines what each smilies set provides: page and item lists, name lookup, a tab icon and a
 * pattern for matching names in text.
 */
package com.zennono.hula.smilies.factory;

import com.zennono.hula.smilies.data.SmiliesItem;
import com.zennono.hula.smilies.data.SmiliesPage;

import java.util.List;
import java.util.regex.Pattern;

public interface Smilies {

    /**
     * BTN_DELETE is the id of the delete cell that StaticSmilies adds to the end of every page.
     */
    String BTN_ADD = "s_btn_add";
    String BTN_DELETE = "s_btn_delete";

    /**
     * These type values are the keys SmiliesFactory registers sets under, and the values
     * SmiliesPage stores as its type.
     */
    int TYPE_STATIC = 1;
    int TYPE_COMMON = 2;

    void initData();

    boolean contains(String name);

    int getPages();

    void getPageList(List<SmiliesPage> pages);

    List<SmiliesItem> getItemList(int pageIndex);

    String getSmilie(String name);

    String getIcon();

    Pattern getPattern();
}

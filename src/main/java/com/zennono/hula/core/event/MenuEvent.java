/*
 * Holds the single menu bar event id, 1501, for a click on the global menu.
 */
package com.zennono.hula.core.event;

/**
 *  菜单栏事件
 *  范围: 1500 ~ 1599
 */
public class MenuEvent extends Event
{
    private static final int BASE = 1500;

    /**
     *  点击菜单栏
     */
    public static final int GLOBAL_MENU_CLICK = BASE + 1;

}

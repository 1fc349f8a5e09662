package com.zennono.hula.core.ui.widgets.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * The type X menu action.
 */
public class XMenuAction {

    /**
     * The M drawable.菜单图标
     */
    public Drawable mDrawable;
    /**
     * The Title res id.标题字符串Id
     */
    public int titleId;
    /**
     * The M title.标题
     */
    public CharSequence mTitle;

    /**
     * Instantiates a new X menu action.
     *
     * @param drawable the drawable
     * @param title    the title
     */
    public XMenuAction(Drawable drawable, CharSequence title) {
        mDrawable = drawable;
        mTitle = title;
    }

    /**
     * Instantiates a new X menu action.
     *
     * @param context   the context
     * @param titleId   the title id
     * @param drawOnsId the draw onsId
     */
    public XMenuAction(Context context, int titleId, int drawOnsId) {
        // titleId stays 0 in the constructors that take a CharSequence title.
        this.titleId = titleId;
        // getText keeps any styling in the string resource, which getString would drop.
        this.mTitle = context.getResources().getText(titleId);
        // The ID must name an existing drawable; the icon stays null only in the constructors that
        // take no icon ID.
        mDrawable = ContextCompat.getDrawable(context, drawOnsId);
    }

    /**
     * Instantiates a new X menu action.
     *
     * @param context   the context
     * @param title     the title
     * @param drawOnsId the draw onsId
     */
    public XMenuAction(Context context, CharSequence title, int drawOnsId) {
        this.mTitle = title;
        mDrawable = ContextCompat.getDrawable(context, drawOnsId);
    }

    /**
     * Instantiates a new X menu action.
     *
     * @param context the context
     * @param titleId the title id
     */
    public XMenuAction(Context context, int titleId) {
        this.titleId = titleId;
        this.mTitle = context.getResources().getText(titleId);
        mDrawable = null;
    }

    /**
     * Instantiates a new X menu action.
     *
     * @param context the context
     * @param title   the title
     */
    public XMenuAction(Context context, CharSequence title) {
        this.mTitle = title;
        // With no icon the menu row keeps its layout's default icon visibility.
        mDrawable = null;
    }
}

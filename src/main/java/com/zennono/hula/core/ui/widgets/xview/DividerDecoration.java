/*
 * A RecyclerView divider decoration whose drawable can be set from a resource id. The context
 * given at construction is kept so the resource can be resolved later.
 */
package com.zennono.hula.core.ui.widgets.xview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;

public class DividerDecoration extends DividerItemDecoration {
    private Context mContext;

    public DividerDecoration(Context context) {
        // This constructor always uses vertical orientation.
        super(context, DividerItemDecoration.VERTICAL);
        this.mContext = context;
    }

    public DividerDecoration(Context context, int orientation) {
        super(context, orientation);
        this.mContext = context;
    }

    public void setResource(@DrawableRes int resId) {
        Drawable drawable = ContextCompat.getDrawable(mContext, resId);
        // If the resource gives no drawable, the current divider is left in place.
        if (drawable != null) {
            setDrawable(drawable);
        }
    }
}

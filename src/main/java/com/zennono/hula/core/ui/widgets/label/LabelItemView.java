/*
 * Abstract base for one label cell in a LabelGroupView. The group stores the cell's index and its
 * LabelItemInfo here, then calls onInitData so the subclass can draw from getLabelInfo. getText
 * returns null while no info is bound.
 */
package com.zennono.hula.core.ui.widgets.label;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class LabelItemView extends RelativeLayout {

    private int mPosition;

    private LabelItemInfo mLabelInfo;

    public LabelItemView(Context context) {
        super(context);
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public void setLabelInfo(LabelItemInfo labelInfo) {
        this.mLabelInfo = labelInfo;
    }

    public LabelItemInfo getLabelInfo(){
        return mLabelInfo;
    }

    public String getText() {
        if (mLabelInfo != null) {
            return mLabelInfo.getText();
        }
        return null;
    }

    public abstract void onInitData();

    public abstract void onSetChecked(boolean checked);
}

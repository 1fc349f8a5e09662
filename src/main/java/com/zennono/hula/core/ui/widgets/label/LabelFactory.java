/*
 * Turns a LabelViewType constant into a new label view: GAME_LABEL yields a GameLabelView, and any
 * other value yields null.
 */
package com.zennono.hula.core.ui.widgets.label;

import android.content.Context;

public class LabelFactory {

    public static LabelItemView createLabel(Context context, int labelType) {
        switch (labelType) {
            case LabelViewType.GAME_LABEL:
                return new GameLabelView(context);
        }
        return null;
    }

}

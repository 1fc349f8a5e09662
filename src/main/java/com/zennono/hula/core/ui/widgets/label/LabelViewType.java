/*
 * Integer constants naming label view styles, passed to LabelFactory.createLabel to choose the
 * view class.
 */
package com.zennono.hula.core.ui.widgets.label;

public class LabelViewType {

    public static final int GAME_LABEL = 1;

}

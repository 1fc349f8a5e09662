package com.zennono.hula.discover.core.widgets;

import com.zennono.hula.core.ui.widgets.adapter.CommonAdapter;
import com.zennono.hula.core.ui.widgets.adapter.CommonViewHolder;

/**
 * 九宫格适配器基类
 */
public abstract class NineGridAdapter extends CommonAdapter<CommonViewHolder> {

    /**
     * 返回第一项尺寸
     *
     * @return int[]
     */
    public abstract int[] getFirstSize();
}

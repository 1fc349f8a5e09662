package com.zennono.hula.core.ui.widgets.circulator;

import android.support.v4.view.ViewPager;

/**
 * Data source for ViewCirculator. Positions passed in are data indexes from 0 to getCount()-1, not
 * pager indexes.
 */
public interface CirculatorAdapter<T extends CViewHolder> {

    /**
     * 获取可显示个数
     * */
    int getCount();

    /**
     * 创建View
     *
     * @param viewPager ViewPager
     * */
    T onCreateView(ViewPager viewPager);

    /**
     * 绑定View
     *
     * @param holder ViewHolder
     * @param position 位置
     * */
    void onBindView(T holder, int position);

    /**
     * 页面切换滑动监听
     *
     * @param position 位置
     * @param offset 偏移量
     * */
    void onPageSelected(int position, float offset);

}

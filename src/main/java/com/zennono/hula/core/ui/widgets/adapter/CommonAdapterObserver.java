/*
 * Keeps a ViewGroup's children in step with a CommonAdapter whenever the data changes. It trims
 * surplus children and reuses the remaining ones through the holder stored in each view's tag. It
 * creates views for new items and binds every item.
 */
package com.zennono.hula.core.ui.widgets.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.R;

/**
 * 通用Adapter监听器
 * */
public class CommonAdapterObserver extends DataSetObserver {

    /** 父控件 */
    private ViewGroup mParent;

    /** Adapter */
    private CommonAdapter mAdapter;

    public CommonAdapterObserver(ViewGroup parent, CommonAdapter adapter) {
        this.mParent = parent;
        this.mAdapter = adapter;
    }

    @Override
    public void onChanged() {
        int childCount = mParent.getChildCount();
        int dataCount = mAdapter.getCount();
        // Example: 5 children and 3 items removes 2 views starting at index 3.
        if (childCount > dataCount) { //当前有View个数 大于 可显示的个数
            mParent.removeViews(dataCount, childCount - dataCount);
        }

        View convertView;
        CommonViewHolder holder;
        for (int i = 0; i < dataCount; i++) {
            convertView = mParent.getChildAt(i);
            // getChildAt returns null past the last child, which marks items that still need a
            // view.
            if (convertView == null) { //当前Parent的adapterView 小于 可显示的个数 重新添加
                holder = mAdapter.onCreateViewHolder(mParent);
                convertView = holder.mItemView;
                mParent.addView(convertView);
            } else {//填充数据
                // Relies on the tag set by the CommonViewHolder constructor; a child added by
                // other code would yield null here.
                holder = (CommonViewHolder) convertView.getTag(R.id.view_holder);
            }

            mAdapter.onBindViewHolder(holder, i);
        }

        mParent.requestLayout();
    }
}

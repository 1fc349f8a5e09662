/*
 * Shows the text-row menu in a wrap-content popup over a semi-transparent background and reports
 * the tapped row. The constructor only builds the empty window. Callers fill mDataList with a
 * set…Data method, then call refreshItem to build one index-tagged row per entry. They show it
 * through PopupWindow's own show methods, since no show helper or animation style is set here. A
 * tap passes the row index and text to the listener and dismisses the popup.
 */
package com.zennono.hula.core.ui.widgets.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 弹出菜单。
 */
public class CommonMenuWindow extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private LinearLayout mContentView;
    // 菜单数据。
    private List<String> mDataList;
    // 菜单选项点击事件监听。
    private OnMenuItemClickListener mListener;

    public CommonMenuWindow(Context context) {
        mContext = context;
        mDataList = new ArrayList<>();
        // Size is set before initView, and initView leaves width and height alone.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    private void initView() {
        // Focusable and outside-touchable, with the background drawable below, let a touch outside
        // the popup dismiss it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        int mask = ContextCompat.getColor(mContext, R.color.black_50);
        setBackgroundDrawable(new ColorDrawable(mask));
        // Inflated with no parent, so the wrap-content size set in the constructor decides the
        // popup size.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_common_menu_layout, null);
        mContentView = view.findViewById(R.id.common_menu_content_view);
        setContentView(view);
    }

    /**
     * 设置显示数据。
     *
     * @param item 数据项。
     * @return 自身。
     */
    public CommonMenuWindow setData(String item) {
        mDataList.clear();
        mDataList.add(item);
        return this;
    }

    /**
     * 设置显示数据。
     *
     * @param sources 数据集。
     * @return 自身。
     */
    public CommonMenuWindow setIntData(List<Integer> sources) {
        mDataList.clear();
        // sources must not be null; each ID is resolved to its string once, here.
        int count = sources.size();
        for (int i = 0; i < count; i++) {
            mDataList.add(mContext.getString(sources.get(i)));
        }
        return this;
    }

    /**
     * 设置显示数据。
     *
     * @param items 数据集。
     * @return 自身。
     */
    public CommonMenuWindow setStringData(List<String> items) {
        mDataList.clear();
        mDataList.addAll(items);
        return this;
    }

    /**
     * 设置显示数据。
     *
     * @param items 数据集。
     * @return 自身。
     */
    public CommonMenuWindow setIntData(int[] items) {
        mDataList.clear();
        // A null array leaves the list empty.
        if (items != null) {
            for (int item : items) {
                mDataList.add(mContext.getString(item));
            }
        }
        return this;
    }

    /**
     * 设置显示数据。
     *
     * @param items 数据集。
     * @return 自身。
     */
    public CommonMenuWindow setStringData(String[] items) {
        mDataList.clear();
        // items must not be null, because Collections.addAll reads its length.
        Collections.addAll(mDataList, items);
        return this;
    }

    /**
     * 清除选项。
     */
    private void clearItem() {
        if (mContentView.getChildCount() > 0) {
            mContentView.removeAllViews();
        }
    }

    /**
     * 刷新选项列表显示状态。
     *
     * @return 自身。
     */
    public CommonMenuWindow refreshItem() {
        // All rows share one params object: full width and a fixed 48 dp height converted by
        // ScreenUtils.dipToPx.
        int height = ScreenUtils.dipToPx(mContext, 48f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        int count = mDataList.size();
        // Clears existing rows first, so each call shows the current items once.
        clearItem();
        for (int i = 0; i < count; i++) {
            // Inflated against mContentView without attaching; the lp passed to addView then
            // replaces the XML layout params.
            View itemView = inflater.inflate(
                    R.layout.item_common_menu_item_layout, mContentView, false);
            TextView textView = itemView.findViewById(R.id.common_menu_item_text_tv);
            textView.setText(mDataList.get(i));
            // Index into mDataList, read back in onClick.
            itemView.setTag(i);
            itemView.setOnClickListener(this);
            mContentView.addView(itemView, lp);
        }
        return this;
    }

    /**
     * Unlike the data setters this returns nothing, so it cannot be chained; null is allowed
     * because onClick checks for it.
     */
    public void setListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        // The position is valid only while the data matches the last refreshItem.
        String item = mDataList.get(position);
        if (mListener != null) {
            mListener.onItemClick(position, item);
        }
        // Dismissed after the listener runs.
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}

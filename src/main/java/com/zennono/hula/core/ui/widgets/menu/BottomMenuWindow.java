/*
 * Shows a full-width popup at the bottom of the screen that lists text rows and reports which row
 * was tapped. The set…Data methods only replace mDataList, either with plain strings or with the
 * strings for resource IDs. refreshItem then builds one row view per entry and tags each row with
 * its index. onClick reads that tag back, passes the index and text to the listener, and dismisses
 * the popup. The array constructor sets the data and refreshes by itself; after any later setter,
 * refreshItem must be called before the rows match the data.
 */
package com.zennono.hula.core.ui.widgets.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 底部弹出菜单。
 */
public class BottomMenuWindow extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    /**
     * Row container found inside the inflated layout; refreshItem makes the menu rows its only
     * children.
     */
    private LinearLayout mContentView;
    // 菜单数据。
    private List<String> mDataList;
    // 菜单选项点击事件监听。
    private OnMenuItemClickListener mListener;

    /**
     * Creates an empty menu with no listener; rows appear only after a setter and refreshItem.
     */
    public BottomMenuWindow(Context context) {
        this(context, null);
    }

    public BottomMenuWindow(Context context, OnMenuItemClickListener listener) {
        this(context, null, listener);
    }

    /**
     * A null array leaves the list empty, so the window then starts with no rows.
     */
    public BottomMenuWindow(Context context, int[] lists, OnMenuItemClickListener listener) {
        mContext = context;
        mDataList = new ArrayList<>();
        mListener = listener;
        // initView must run first because it assigns mContentView, which clearItem and refreshItem
        // use.
        initView();
        setIntData(lists);
        // The content view was just inflated, so there is nothing to clear here; refreshItem
        // also clears before adding rows.
        clearItem();
        refreshItem();
    }

    private void initView() {
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        // Being focusable and outside-touchable, with the background drawable set below, lets a
        // touch outside the popup dismiss it.
        setOutsideTouchable(true);
        int mask = ContextCompat.getColor(mContext, R.color.black_50);
        setBackgroundDrawable(new ColorDrawable(mask));
        // Inflated with no parent; the popup's own width and height settings above decide its
        // size.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_common_menu_layout, null);
        mContentView = view.findViewById(R.id.common_menu_content_view);
        setContentView(view);
        setAnimationStyle(R.style.BottomMenuAnim);
    }

    /**
     * 设置显示数据。
     *
     * @param item 数据项。
     * @return 自身。
     */
    public BottomMenuWindow setData(String item) {
        // Replaces all entries with this one item, which gives a single-row menu after
        // refreshItem.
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
    public BottomMenuWindow setIntData(List<Integer> sources) {
        mDataList.clear();
        // sources must not be null; each ID is resolved to its string once, here, through
        // mContext.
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
    public BottomMenuWindow setStringData(List<String> items) {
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
    public BottomMenuWindow setIntData(int[] items) {
        mDataList.clear();
        // A null array clears the list and adds nothing, which leaves an empty menu.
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
    public BottomMenuWindow setStringData(String[] items) {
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
    public BottomMenuWindow refreshItem() {
        // Every row gets the same fixed 48 dp height, converted to pixels by ScreenUtils.dipToPx,
        // and all rows share one params object.
        int height = ScreenUtils.dipToPx(mContext, 48f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        int count = mDataList.size();
        // Clears old rows first, so the tag indexes always point into the current data list.
        clearItem();
        for (int i = 0; i < count; i++) {
            // Inflated without a parent, so the row's XML layout params are dropped and the lp
            // passed to addView sets its size.
            View itemView = inflater.inflate(R.layout.item_common_menu_item_layout, null);
            TextView textView = itemView.findViewById(R.id.common_menu_item_text_tv);
            textView.setText(mDataList.get(i));
            // The tag is the row's index into mDataList, stored as an Integer and unboxed in
            // onClick.
            itemView.setTag(i);
            itemView.setOnClickListener(this);
            mContentView.addView(itemView, lp);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        // The index comes from the last refreshItem, so the data must not change or shrink between
        // that refresh and a tap.
        String item = mDataList.get(position);
        if (mListener != null) {
            mListener.onItemClick(position, item);
        }
        // The listener runs before dismissal, while the popup is still showing.
        dismiss();
    }

    public void show(View root) {
        try {
            // Anchored to the bottom and centred horizontally, with no offset; any exception is
            // printed and swallowed, so the caller gets no error when showing fails.
            showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Replaces the listener; null is allowed because onClick checks for it.
     */
    public BottomMenuWindow setListener(OnMenuItemClickListener listener) {
        mListener = listener;
        return this;
    }
}

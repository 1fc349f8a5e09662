/*
 * Shows the same text-row menu inside a dialog with the CommonDialog style and reports which row
 * was tapped. Setters replace mDataList with strings, with the strings for resource IDs, or with a
 * string-array resource. refreshItem rebuilds one row per entry and tags each with its index, and
 * onClick sends that index and text to the listener before dismissing. The constructors refresh
 * once at the end, so data set afterwards appears only after another refreshItem call.
 */
package com.zennono.hula.core.ui.widgets.menu;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CenterMenuDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private LinearLayout mMenuPanel;
    private List<String> mDataList;
    private OnMenuItemClickListener mListener;

    /**
     * Builds an empty dialog with no listener; the refresh here adds no rows.
     */
    public CenterMenuDialog(Context context) {
        super(context, R.style.CommonDialog);
        mContext = context;
        mDataList = new ArrayList<>();
        initView();
        refreshItem();
    }

    public CenterMenuDialog(Context context, OnMenuItemClickListener listener) {
        this(context, null, listener);
    }

    public CenterMenuDialog(Context context, int[] lists) {
        this(context, lists, null);
    }

    /**
     * initView must come before refreshItem because it looks up mMenuPanel.
     */
    public CenterMenuDialog(Context context, int[] lists, OnMenuItemClickListener listener) {
        super(context, R.style.CommonDialog);
        mContext = context;
        mDataList = new ArrayList<>();
        mListener = listener;
        initView();
        // A null array leaves the list empty, because this setIntData skips null.
        setIntData(lists);
        refreshItem();
    }

    private void initView() {
        // The no-title feature has to be requested before setContentView adds content, or the
        // window rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_menu_layout);
        mMenuPanel = findViewById(R.id.common_menu_content_view);
    }

    /**
     * 设置显示数据。
     *
     * @param item 数据项。
     * @return 自身。
     */
    public CenterMenuDialog setData(String item) {
        mDataList.clear();
        mDataList.add(item);
        return this;
    }

    /**
     * 设置显示数据。sources资源须为string-array
     *
     * @param sourceId 数据资源ID。
     * @return 自身。
     */
    public CenterMenuDialog setArrData(int sourceId) {
        // sourceId must name a string-array resource; its strings are read once and copied in
        // through setStringData.
        String[] data = getContext().getResources().getStringArray(sourceId);
        setStringData(data);
        return this;
    }

    /**
     * 设置显示数据。
     *
     * @param sources 数据集。
     * @return 自身。
     */
    public CenterMenuDialog setIntData(List<Integer> sources) {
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
    public CenterMenuDialog setStringData(List<String> items) {
        mDataList.clear();
        mDataList.addAll(items);
        return this;
    }

    /**
     * 设置显示数据。
     *
     * @param sources 数据资源ID的数组。
     * @return 自身。
     */
    public CenterMenuDialog setIntData(int[] sources) {
        // A null array returns without clearing, so the previous entries stay; the
        // BottomMenuWindow and CommonMenuWindow overloads clear first instead.
        if (sources != null) {
            mDataList.clear();
            for (int source : sources) {
                mDataList.add(mContext.getString(source));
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
    public CenterMenuDialog setStringData(String[] items) {
        mDataList.clear();
        // items must not be null, because Collections.addAll reads its length.
        Collections.addAll(mDataList, items);
        return this;
    }

    /**
     * 清除选项。
     */
    private void clearItem() {
        if (mMenuPanel.getChildCount() > 0) {
            mMenuPanel.removeAllViews();
        }
    }

    /**
     * 刷新选项列表显示状态。
     *
     * @return 自身。
     */
    public CenterMenuDialog refreshItem() {
        // Clearing first makes repeated refreshes safe.
        clearItem();
        int count = mDataList.size();
        for (int i = 0; i < count; i++) {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            // Inflated against mMenuPanel without attaching, so the row keeps the layout params
            // from its XML, and addView then uses them.
            View itemView = inflater.inflate(R.layout.item_common_menu_item_layout,
                    mMenuPanel, false);
            TextView textView = itemView.findViewById(R.id.common_menu_item_text_tv);
            textView.setText(mDataList.get(i));
            // Index into mDataList, read back in onClick.
            itemView.setTag(i);
            itemView.setOnClickListener(this);
            mMenuPanel.addView(itemView);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        // The tag index only matches the data from the last refreshItem, so data changes and
        // refreshes must go together.
        String item = mDataList.get(position);
        if (mListener != null) {
            mListener.onItemClick(position, item);
        }
        // Dismissed after the listener returns.
        dismiss();
    }


    /**
     * Replaces the listener; with null, a tap only dismisses the dialog.
     */
    public CenterMenuDialog setListener(OnMenuItemClickListener listener) {
        mListener = listener;
        return this;
    }


}

/*
 * Shows a list of XMenuAction entries, each a title with an optional icon, in a small dialog
 * pinned near a top corner of the screen. addAction and cleanAction change mActionItems and mark
 * the menu dirty. show positions and sizes the window every time, but rebuilds the ListView
 * adapter only when the menu is dirty, so list changes appear on the next show. A tap dismisses
 * the dialog and then passes the action and its position to the listener.
 */
package com.zennono.hula.core.ui.widgets.menu;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The type X menu window.
 */
public class XMenuWindow extends Dialog {

    private Context mContext;

    private List<XMenuAction> mActionItems;
    private ListView mListView;

    private OnPopupItemOnClickListener mListener;
    /**
     * True after addAction or cleanAction until the next show; it starts false, so a menu shown
     * with no actions gets no adapter.
     */
    private boolean mDirty;

    /**
     * Instantiates a new X menu window.
     *
     * @param context the context
     */
    public XMenuWindow(@NonNull Context context) {
        super(context, R.style.MenuWindow);
        this.mContext = context;
        mActionItems = new ArrayList<>();

        // Must come before setContentView, because a window accepts feature requests only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the dialog cancels it.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.widget_top_menu_dialog_layout);

        initView();
    }

    private void initView() {
        mListView = findViewById(R.id.popup_window_item_lv);
        // Dismisses first, then calls the listener; position indexes mActionItems directly because
        // the adapter reads that same list.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (mListener != null) {
                mListener.onMenuItemClick(mActionItems.get(position), position);
            }
        });
    }

    private void initWindowSize() {
        Window window = getWindow();
        if (window != null) {

            setWindowGravity(window);

            WindowManager.LayoutParams lp = window.getAttributes();
            // Fixed 154 dp width; x and y are offsets of 12 dp and 50 dp from the edges named by
            // the gravity, which insets the menu from the top corner.
            lp.width = ScreenUtils.dipToPx(mContext, 154f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.x = ScreenUtils.dipToPx(mContext, 12f);
            lp.y = ScreenUtils.dipToPx(mContext, 50f);

            window.setAttributes(lp);
        }
    }

    private void setWindowGravity(Window window) {
        // When ApolloUtils.isRtl() is true the menu is pinned to the top-start corner, otherwise
        // to the top-end corner.
        if (ApolloUtils.isRtl()) {
            window.setGravity(Gravity.START | Gravity.TOP);
        } else {
            window.setGravity(Gravity.END | Gravity.TOP);
        }
    }

    @Override
    public void show() {
        // Window position and size are applied on every show, before the dialog appears.
        initWindowSize();
        if (mDirty) {
            refreshActions();
        }
        super.show();
    }

    private void refreshActions() {
        mDirty = false;
        // A new adapter is built on each refresh; it reads mActionItems directly, so getCount
        // follows the current list size.
        mListView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView supplies one.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.widget_top_menu_item_layout, parent, false);
                }

                ImageView iconIv = convertView.findViewById(R.id.widget_popup_item_icon_iv);
                TextView titleTv = convertView.findViewById(R.id.widget_popup_item_title_tv);
                XMenuAction item = mActionItems.get(position);
                titleTv.setText(item.mTitle);
                // The icon is made visible and filled only for actions that carry a drawable.
                if (item.mDrawable != null) {
                    iconIv.setVisibility(View.VISIBLE);
                    iconIv.setImageDrawable(item.mDrawable);
                }
                return convertView;
            }

            @Override
            public Object getItem(int position) {
                return mActionItems.get(position);
            }

            @Override
            public int getCount() {
                return mActionItems.size();
            }

            @Override
            public long getItemId(int position) {
                // The item ID is simply the position.
                return position;
            }
        });
    }

    /**
     * Add action.
     *
     * @param action the action
     */
    public void addAction(XMenuAction action) {
        // Null actions are ignored and do not mark the menu dirty.
        if (action != null) {
            mActionItems.add(action);
            mDirty = true;
        }
    }

    /**
     * Clean action.
     */
    public void cleanAction() {
        // Marks the menu dirty, so the next show installs an adapter with no rows.
        mActionItems.clear();
        mDirty = true;
    }

    /**
     * Gets action.
     *
     * @param index the index
     * @return the action
     */
    public XMenuAction getAction(int index) {
        // Out-of-range indexes return null instead of throwing.
        if (index < 0 || index >= mActionItems.size()) {
            return null;
        }
        return mActionItems.get(index);
    }

    /**
     * Sets item on click listener.
     *
     * @param listener the listener
     */
    public void setItemOnClickListener(OnPopupItemOnClickListener listener) {
        // Replaces the listener; with null, a tap only dismisses the dialog.
        this.mListener = listener;
    }

    /**
     * 菜单选项点击回调
     */
    public interface OnPopupItemOnClickListener {
        /**
         * On menu item click.
         *
         * @param action the action
         * @param index  the index
         */
        public void onMenuItemClick(XMenuAction action, int index);
    }
}

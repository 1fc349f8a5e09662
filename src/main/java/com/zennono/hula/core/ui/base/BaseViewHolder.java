/*
 * Base RecyclerView holder that keeps its item view and an optional listener. Subclasses fill the
 * row in bind and report user actions through onViewAction, which passes the action id, the
 * current adapter position, the item view and any extras to the listener.
 */
package com.zennono.hula.core.ui.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.core.simple.SimpleViewListener;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    private View mItemView;
    private SimpleViewListener mListener;

    public BaseViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;
    }

    public BaseViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView);
        mItemView = itemView;
        mListener = listener;
    }

    protected int getHeight() {
        return mItemView.getHeight();
    }

    protected Context getContext() {
        return mItemView.getContext();
    }

    protected View getItemView() {
        return mItemView;
    }

    protected void onViewAction() {
        onViewAction(0);
    }

    /**
     * Does nothing when no listener was given. The position is read at call time, so it reflects
     * moves made since binding and can be NO_POSITION for a detached holder.
     */
    protected void onViewAction(int id, Object... extras) {
        if (mListener != null) {
            mListener.onAction(id, getAdapterPosition(), mItemView, extras);
        }
    }

    public abstract void bind(T data, int pos);

    public void bindLastItem(T data) {

    }
}

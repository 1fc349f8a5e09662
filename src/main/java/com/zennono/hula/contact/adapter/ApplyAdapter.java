/*
 * Shows a row of avatar images for ApplyItem entries, where each item view is itself the
 * ImageView. updateList swaps in the data, binding loads each avatar through ImageLoader, and
 * every image shares the one click listener given to the constructor.
 */
package com.zennono.hula.contact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennono.hula.contact.R;
import com.zennono.hula.contact.data.ApplyItem;
import com.zennono.hula.core.tools.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ApplyAdapter extends RecyclerView.Adapter<ApplyAdapter.ApplyHolder> {

    private Context mContext;

    private View.OnClickListener mListener;

    private List<ApplyItem> mDataList;

    public ApplyAdapter(Context context, View.OnClickListener listener) {
        mContext = context;
        mDataList = new ArrayList<>();
        mListener = listener;
    }

    /**
     * Keeps the caller's list by reference rather than copying it, so later edits to that list
     * appear on the next bind; passing null makes getItemCount report 0.
     */
    public void updateList(List<ApplyItem> list) {
        mDataList = list;
    }

    @Override
    public ApplyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_new_apply_layout, parent, false);
        return new ApplyHolder(view);
    }

    @Override
    public void onBindViewHolder(ApplyHolder holder, int position) {
        holder.bind(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    class ApplyHolder extends RecyclerView.ViewHolder {

        private ImageView icon_iv;

        ApplyHolder(View itemView) {
            super(itemView);
            // The inflated layout root is cast straight to ImageView, so the item layout must be a
            // bare ImageView.
            icon_iv = (ImageView) itemView;
            icon_iv.setOnClickListener(mListener);
        }

        public void bind(ApplyItem item) {
            ImageLoader.loadNormal(mContext, item.getAvatar(), icon_iv);
        }
    }
}

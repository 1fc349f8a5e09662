/*
 * Shows a SparseArray of AreaMetaData as a RecyclerView list with one row per entry. Each row
 * shows the entry's name, plus an arrow only when the entry has children. Row clicks reach the
 * listener as adapter positions, and callers turn those back into entries through getItem.
 */
package com.zennono.hula.area;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleOnItemClickListener;

class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaViewHolder> {

    private SimpleOnItemClickListener mListener;
    private SparseArray<AreaMetaData> mDataArr;
    private Context mContext;

    AreaAdapter(Context context, SimpleOnItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * Stores the array as given, with no copy and no change notification. Call it before the
     * adapter is attached, because getItemCount reads this field directly.
     */
    void setData(SparseArray<AreaMetaData> data) {
        this.mDataArr = data;
    }

    /**
     * The position is an index into the array's ascending key order, not a key: with keys 86 and
     * 1, position 0 returns the entry stored under 1.
     */
    public AreaMetaData getItem(int position) {
        return mDataArr.valueAt(position);
    }

    @NonNull
    @Override
    public AreaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_area_layout, parent, false);
        return new AreaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AreaViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mDataArr.size();
    }

    public class AreaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView area_arrow_iv;
        private TextView area_name_tv;

        AreaViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            area_name_tv = view.findViewById(R.id.area_name_tv);
            area_arrow_iv = view.findViewById(R.id.area_arrow_iv);
        }

        public void bind(AreaMetaData metaData) {
            area_name_tv.setText(metaData.getName());
            // GONE rather than INVISIBLE, so the arrow takes no layout space on rows without
            // children.
            area_arrow_iv.setVisibility(metaData.hasChildren() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Passes the holder's current adapter position, which is NO_POSITION (-1) while
                // the row is being removed.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}

/*
 * Turns the area SparseArray into a flat, name-sorted list that holds only entries with a
 * non-empty ap. Rows show the name and the ap with a leading plus. Clicks report the row's
 * position in this list back to the listener.
 */
package com.zennono.hula.area;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AreaCodeAdapter extends RecyclerView.Adapter<AreaCodeAdapter.AreaCodeViewHolder> {

    private SimpleOnItemClickListener mListener;
    private List<AreaMetaData> mList;
    private Context mContext;

    AreaCodeAdapter(Context context, SimpleOnItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mList = new ArrayList<>();
    }

    /**
     * Rebuilds the list on every call. A null array yields an empty list. Nothing notifies the
     * RecyclerView, so call this before setAdapter.
     */
    void setData(SparseArray<AreaMetaData> data) {
        mList.clear();
        if (data != null) {
            int size = data.size();
            for (int i = 0; i < size; i++) {
                AreaMetaData metaData = data.valueAt(i);
                // An entry whose ap is empty is dropped here and never shown.
                if (!StringUtils.isEmpty(metaData.getAp())) {
                    mList.add(metaData);
                }
            }
        }
        // String.compareTo orders by UTF-16 code unit, not by locale, so upper case sorts before
        // lower case: "Zeta" comes before "alpha".
        Collections.sort(mList, (data1, data2) -> data1.getName().compareTo(data2.getName()));
    }

    public AreaMetaData getItem(int position) {
        return mList.get(position);
    }

    @NonNull
    @Override
    public AreaCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_area_code_layout, parent, false);
        return new AreaCodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AreaCodeViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class AreaCodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView area_name_tv;
        private TextView area_code_tv;

        AreaCodeViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            area_name_tv = view.findViewById(R.id.area_name_tv);
            area_code_tv = view.findViewById(R.id.area_code_tv);
        }

        public void bind(AreaMetaData metaData) {
            area_name_tv.setText(metaData.getName());
            // An ap of "86" is shown as "+86".
            area_code_tv.setText("+".concat(metaData.getAp()));
        }

        @Override
        public void onClick(View v) {
            if (null != mListener) {
                // Reports the row's current adapter position, which is NO_POSITION (-1) while the
                // row is being removed.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}

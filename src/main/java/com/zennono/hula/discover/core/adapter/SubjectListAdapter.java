/*
 * Shows subjects in a RecyclerView list: initData loads them from SubjectDBManager, updateList
 * replaces the list, addList appends to it, and sortList orders it by index. Each row shows an
 * icon, a title and a formatted post count, and a tap reports the adapter position to the
 * listener. The list-changing methods here do not call any RecyclerView notify method themselves.
 */
package com.zennono.hula.discover.core.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.db.mgt.SubjectDBManager;
import com.zennono.hula.core.db.model.Subject;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description: 话题专题列表适配器
 */

public class SubjectListAdapter extends RecyclerView.Adapter<SubjectListAdapter.SubjectItemViewHolder> {

    private SimpleOnItemClickListener mListener;
    private List<Subject> mDataList;
    private Context mContext;

    public SubjectListAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mDataList = new ArrayList<>();
    }

    public void initData() {
        updateList(SubjectDBManager.getInstance().getList());
    }

    /**
     * Clears the list first, so a null or empty list leaves the adapter empty.
     */
    public void updateList(List<Subject> list) {
        mDataList.clear();
        addList(list);
    }


    /**
     * Null or empty input is ignored.
     */
    public void addList(List<Subject> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        mDataList.addAll(list);
    }

    /**
     * Sorts ascending by getIndex with Integer.compare; for example, indexes 3, 1, 2 become 1, 2,
     * 3. Collections.sort is stable, so subjects with equal indexes keep their order.
     */
    public void sortList() {
        Collections.sort(mDataList, (o1, o2) -> Integer.compare(o1.getIndex(), o2.getIndex()));

    }

    public Subject getItem(int position) {
        return mDataList.get(position);
    }

    @NonNull
    @Override
    public SubjectItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_topic_subject_layout, parent, false);
        return new SubjectItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubjectItemViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class SubjectItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView topic_subject_icon_iv;
        private TextView topic_subject_title_tv;
        private TextView topic_subject_content_iv;

        SubjectItemViewHolder(View itemView) {
            super(itemView);
            topic_subject_icon_iv = (ImageView) itemView.findViewById(R.id.topic_subject_icon_iv);
            topic_subject_title_tv = (TextView) itemView.findViewById(R.id.topic_subject_title_tv);
            topic_subject_content_iv = (TextView) itemView.findViewById(R.id.topic_subject_content_iv);
            itemView.setOnClickListener(this);
        }

        public void bind(Subject data) {
            // Requests the icon with the _128x128 suffix.
            ImageLoader.loadImage(mContext, data.getIcon(), "_128x128", topic_subject_icon_iv);
            topic_subject_title_tv.setText(data.getTitle());
            // The post count is filled into the topic_subject_content string resource.
            topic_subject_content_iv.setText(StringUtils.format(R.string.topic_subject_content, data.getPosts()));

        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition gives the row's current position, which can differ from the
                // one it was bound at after the list changes.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}

/*
 * Shows a conversation's picture and video messages as date header rows followed by thumbnails,
 * with a select mode that tracks chosen records. updateData rebuilds mRecordList from the database
 * and empties the selection, and setSelectMode flips the mode and also empties it. When binding,
 * the thumbnail holder reads the mode and mSelectedList to draw a checkbox. On a tap it reports
 * either action 1 with its record or action 2 without one. The holder itself never changes the
 * selection; addSelected and removeSelected do.
 */
package com.zennono.hula.message.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.item.MediaRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看聊天记录适配器
 */
public class ChatRecordMediaAdapter extends RecyclerView.Adapter<BaseViewHolder<MediaRecord>> {

    /**
     * Headers and media records in query order, with one header before the first record of each
     * short date.
     */
    private List<MediaRecord> mRecordList;

    /**
     * Chosen media records. They are checked with List.contains and removed with List.remove, both
     * of which rely on MediaRecord equality.
     */
    private List<MediaRecord> mSelectedList;

    private boolean mSelectMode;

    /**
     * Action codes sent to the listener: 1 carries the tapped record, 2 carries none.
     */
    public static final int ON_PICTURE_STATE_CHANGED = 1;

    public static final int ON_START_PICTURE_BROWSER = 2;

    private SimpleViewListener mListener;

    public ChatRecordMediaAdapter(SimpleViewListener listener) {
        mListener = listener;
        mRecordList = new ArrayList<>();
        mSelectedList = new ArrayList<>();
    }

    /**
     * 初始化聊天记录
     */
    public void updateData(String groupId) {
        // Both lists are cleared, so any records selected before a reload are dropped with it.
        mRecordList.clear();
        mSelectedList.clear();

        Map<String, Integer> dateMap = new HashMap<>();
        // The loop below dereferences this result directly, so a null result would throw.
        List<IMMessage> imMessageList = IMMessageDBManager.getInstance().searchMedia(AppData.getUid(), groupId);

        String dateStr;
        MediaRecord record;
        for (IMMessage message : imMessageList) {
            // Short date strings group the records. A header is added only the first time a string
            // is seen, so dates A, A, B give [A header, A, A, B header, B].
            dateStr = DateTime.getShortDate(message.getTime());
            if (dateMap.get(dateStr) == null) {
                dateMap.put(dateStr, 1);
                record = new MediaRecord();
                record.setTitle(true);
                record.setTime(dateStr);
                mRecordList.add(record);
            }

            record = new MediaRecord(message);
            record.setTime(dateStr);
            mRecordList.add(record);
        }
    }

    /**
     * 判断是否选中
     */
    public boolean isSelected(MediaRecord record) {
        return mSelectedList.contains(record);
    }

    /**
     * 选中图片添加到选择列表
     */
    public void addSelected(MediaRecord record) {
        // There is no duplicate check. Adding a record twice stores it twice, removeSelected then
        // removes one copy, and getSelectCount counts both.
        mSelectedList.add(record);
    }

    /**
     * 移除图片选择状态
     */
    public void removeSelected(MediaRecord record) {
        mSelectedList.remove(record);
    }

    /**
     * Returns the field itself, so changes made by the caller show up in isSelected and
     * getSelectCount.
     */
    public List<MediaRecord> getSelectedList() {
        return mSelectedList;
    }

    /**
     * 切换选择模式并清空已选
     */
    public void setSelectMode() {
        // Entering and leaving select mode both start from an empty selection. Rows already on
        // screen keep their checkbox until they are rebound.
        mSelectMode = !mSelectMode;
        mSelectedList.clear();
    }

    public boolean isSelectMode() {
        return mSelectMode;
    }

    /**
     * 获取选择数量
     */
    public int getSelectCount() {
        return mSelectedList.size();
    }

    public MediaRecord getRecord(int position) {
        return mRecordList.get(position);
    }

    /**
     * The live list including header rows, so its indices match adapter positions.
     */
    public List<MediaRecord> getDataList() {
        return mRecordList;
    }

    @NonNull
    @Override
    public BaseViewHolder<MediaRecord> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                View to = inflater.inflate(R.layout.item_chat_record_picture_title_layout, parent, false);
                holder = new ChatRecordTitleViewHolder(to, mListener);
                break;
            // Every type other than 1, including 2, gets a thumbnail holder.
            default:
                View fo = inflater.inflate(R.layout.item_chat_record_picture_layout, parent, false);
                holder = new ChatRecordPictureViewHolder(fo, mListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<MediaRecord> holder, int position) {
        holder.bind(mRecordList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mRecordList.size();
    }

    @Override
    public int getItemViewType(int position) {
        MediaRecord record = getRecord(position);
        // 1: 日期标题, 2: 图片/视频
        if (record.isTitle()) {
            return 1;
        } else {
            return 2;
        }
    }


    /**
     * 用户聊天图片
     */
    class ChatRecordPictureViewHolder extends BaseViewHolder<MediaRecord> implements View.OnClickListener {

        /**
         * The last bound record, which the click handler reports. The holder keeps no position of
         * its own.
         */
        private MediaRecord mRecord;

        private ImageView mImageView;

        private ImageView mCheckView;

        private ImageView mVideoView;

        private TextView mTimeView;

        ChatRecordPictureViewHolder(View itemView, SimpleViewListener listener) {
            super(itemView, listener);

            mImageView = itemView.findViewById(R.id.chat_record_picture_iv);
            mCheckView = itemView.findViewById(R.id.chat_record_check_iv);
            mVideoView = itemView.findViewById(R.id.chat_record_video_view);
            mTimeView = itemView.findViewById(R.id.chat_record_time_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(MediaRecord item, int position) {
            mRecord = item;

            // 选择框
            if (isSelectMode()) {
                mCheckView.setVisibility(View.VISIBLE);
                if (mSelectedList.contains(mRecord)) {
                    mCheckView.setImageResource(R.drawable.item_checkbox_checked);
                } else {
                    mCheckView.setImageResource(R.drawable.item_checkbox_normal);
                }
            } else {
                mCheckView.setVisibility(View.GONE);
            }

            // 视频标识
            if (item.getType() == 2) {
                mVideoView.setVisibility(View.VISIBLE);
                mTimeView.setVisibility(View.VISIBLE);
                mTimeView.setText(TimeUtils.format(item.getDuration()));
            } else {
                mVideoView.setVisibility(View.GONE);
                mTimeView.setVisibility(View.GONE);
            }

            String imageUrl = item.getUrl();
            // A locally cached copy of the URL is tried first. Only when LocalCache returns no
            // path does the holder load by URL.
            String imagePath = LocalCache.image(imageUrl);
            if (!StringUtils.isEmpty(imagePath)) {
                ImageLoader.loadLocal(getContext(), imagePath, mImageView);
                return;
            }
            ImageLoader.loadChatRecordImage(getContext(), imageUrl, mImageView);
        }

        @Override
        public void onClick(View v) {
            // In select mode the tap hands its record to the listener. Otherwise action 2 is sent
            // without a record.
            if (mSelectMode) {
                onViewAction(ON_PICTURE_STATE_CHANGED, mRecord);
            } else {
                onViewAction(ON_START_PICTURE_BROWSER);
            }
        }
    }


    /**
     * 聊天总标题
     */
    class ChatRecordTitleViewHolder extends BaseViewHolder<MediaRecord> {

        private TextView tv;


        ChatRecordTitleViewHolder(View itemView, SimpleViewListener listener) {
            super(itemView, listener);

            // The root of the title layout is the TextView itself, so any other root would fail
            // this cast.
            tv = (TextView) itemView;
        }

        @Override
        public void bind(MediaRecord item, int position) {
            tv.setText(item.getTime());
        }
    }

}

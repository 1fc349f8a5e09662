/*
 * Horizontal list of voice rooms, backed by the caller's list held by reference rather than
 * copied. A room whose rid is -1 becomes a fixed "more" tile with no text, tag or people marker.
 * Other rooms show cover, head count, title and the translated first tag. Tapping a row sends
 * ACTION_ENTER_VOICE_ROOM with the position and room object to the SimpleViewListener.
 */
package com.zennono.hula.lobby.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.lobby.R;
import com.zennono.hula.lobby.core.Lobby;

import java.util.List;

public class RoomListAdapter extends RecyclerView.Adapter<RoomListAdapter.VoiceRoomViewHolder> {

    private Context mContext;

    /**
     * Null until updateList is called, and getItemCount treats null as zero rows.
     */
    private List<RoomObject> mDataList;

    private SimpleViewListener mListener;

    public RoomListAdapter(Context context, SimpleViewListener listener){
        mContext = context;
        mListener = listener;
    }

    /**
     * Stores the reference without copying, and null means empty. The caller must notify the
     * adapter afterwards.
     */
    public void updateList(List<RoomObject> dataList){
        mDataList = dataList;
    }

    @NonNull
    @Override
    public VoiceRoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_lobby_voice_room_layout, parent, false);
        return new VoiceRoomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceRoomViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    /**
     * When the list is set, the index must be within it, or List.get throws.
     */
    public RoomObject getItem(int index) {
        if (mDataList != null) {
            return mDataList.get(index);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    class VoiceRoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageView;

        private TextView mNameView;

        private TextView mTagView;

        private TextView mMemberView; //房间人数

        private ImageView mPeopleView; //单人标记符

        VoiceRoomViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mImageView = itemView.findViewById(R.id.voice_room_image_iv);
            mNameView = itemView.findViewById(R.id.voice_room_name_tv);
            mTagView = itemView.findViewById(R.id.voice_room_tag_tv);
            mMemberView = itemView.findViewById(R.id.voice_room_member_tv);
            mPeopleView = itemView.findViewById(R.id.voice_room_people_iv);
        }

        public void bind(RoomObject room) {
            // Holders are reused between both kinds of rows. This branch therefore resets every
            // view the other branch sets: it clears the image, blanks both texts and hides the tag
            // and marker.
            if (room.getRid() == -1) {
                ImageLoader.clear(mContext, mImageView);
                ImageLoader.loadRes(mContext, R.drawable.voice_room_live_more, mImageView);
                mMemberView.setText("");
                mNameView.setText("");
                mTagView.setVisibility(View.GONE);
                mPeopleView.setVisibility(View.GONE);
            } else {
                //加载直播背景图，固定大小
                ImageLoader.loadLive(mContext, room.getIcon(), "_512x512", mImageView);

                //房间人数
                mMemberView.setText(String.valueOf(room.getPeople()));
                // Shown again because a -1 "more" tile bound earlier to this holder may have
                // hidden it.
                mPeopleView.setVisibility(View.VISIBLE);

                //房间Title
                mNameView.setText(room.getTitle());
                //Tag加载
                int[] tag = room.getTag();
                // Only the first tag is shown. For tag {3, 7}, key "3" is looked up in the tag
                // config and 7 is ignored.
                if(tag != null && tag.length > 0){
                    mTagView.setVisibility(View.VISIBLE);
                    String key = String.valueOf(tag[0]);
                    mTagView.setText(LanguageManager.getValue(LanguageManager.CONFIG_TAG, key));
                } else {
                    mTagView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives -1 while the holder has no current adapter position, and
            // such clicks are ignored.
            int position = getAdapterPosition();
            if (position >= 0) {
                RoomObject data = getItem(position);
                // getItem returns null only when no list has been set.
                if (data == null) return;
                if (mListener != null) {
                    mListener.onAction(Lobby.ACTION_ENTER_VOICE_ROOM, getAdapterPosition(), null, data);
                }
            }
        }
    }
}

/*
 * Displays the message list of the current voice live room, using one view holder type per message
 * type. updateData takes the list returned by the room's getMessageList through VoiceLiveManager.
 * Until that happens, the adapter reports zero items. getItemViewType returns each message's own
 * type, and onCreateViewHolder switches on it.
 */
package com.zennono.hula.live.voiceLive.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.VoiceLiveMessage;
import com.zennono.hula.live.voiceLive.msg.VoiceMessageEmptyViewHolder;
import com.zennono.hula.live.voiceLive.msg.VoiceMessageGiftViewHolder;
import com.zennono.hula.live.voiceLive.msg.VoiceMessageImageViewHolder;
import com.zennono.hula.live.voiceLive.msg.VoiceMessageTextViewHolder;
import com.zennono.hula.live.voiceLive.msg.VoiceMessageTipViewHolder;

import java.util.List;

public class VoiceRoomMessageAdapter extends RecyclerView.Adapter<BaseViewHolder<VoiceLiveMessage>> {

    private Context mContext;
    private SimpleViewListener mListener;
    /**
     * Null until updateData finds a live room. getItemCount treats null as empty, so getItem is
     * only reached for positions below a nonzero count.
     */
    private List<VoiceLiveMessage> mDataList;

    public VoiceRoomMessageAdapter(Context context, SimpleViewListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * When no live room exists, the previous list is kept rather than cleared.
     */
    public void updateData() {
        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
        if (liveRoom != null) {
            mDataList = liveRoom.getMessageList();
        }
    }

    @NonNull
    @Override
    public BaseViewHolder<VoiceLiveMessage> onCreateViewHolder(@NonNull ViewGroup parent, int pos) {
        BaseViewHolder<VoiceLiveMessage> holder;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView;

        // pos is the view type: 1 tip, 2 text, 3 image, 4 gift. Any other type falls through to
        // the empty holder, which reuses the tip layout.
        switch (pos) {
            case 1:
                itemView = inflater.inflate(R.layout.item_voice_room_msg_tip_layout, parent, false);
                holder = new VoiceMessageTipViewHolder(itemView, mListener);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.item_voice_room_msg_text_layout, parent, false);
                holder = new VoiceMessageTextViewHolder(itemView, mListener);
                break;
            case 3:
                itemView = inflater.inflate(R.layout.item_voice_room_msg_image_layout, parent, false);
                holder = new VoiceMessageImageViewHolder(itemView, mListener);
                break;
            case 4:
                itemView = inflater.inflate(R.layout.item_voice_room_msg_gift_layout, parent, false);
                holder = new VoiceMessageGiftViewHolder(itemView, mListener);
                break;
            default:
                itemView = inflater.inflate(R.layout.item_voice_room_msg_tip_layout, parent, false);
                holder = new VoiceMessageEmptyViewHolder(itemView, mListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<VoiceLiveMessage> holder, int position) {
        holder.bind(getItem(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    public VoiceLiveMessage getFirst() {
        // Returns null for an empty or not-yet-loaded list instead of throwing.
        if (getItemCount() > 0) {
            return getItem(0);
        }
        return null;
    }

    public VoiceLiveMessage getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }
}

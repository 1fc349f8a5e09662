/*
 * Renders a live-room invitation the user sent. When isChanged flags the message id, bindData sets
 * the title from the content and the description from the IMExtendS payload. For a positive room
 * id it loads the room icon from the room cache, or shows a placeholder and asks the cache to
 * update that room. Send markers are refreshed on every bind, and a twinkling effect is started
 * once when the holder is built.
 */
package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.cache.RoomRepository;
import com.zennono.hula.core.db.model.IMExtendS;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.TwinklingView;
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatRightLiveRoomViewHolder extends ChatMessageViewHolder {
    private View mFailedView;
    private View mSendingView;
    private ImageView mImageView;
    /**
     * This field hides the repository the superclass keeps, so inside this class mRepository
     * always means the room cache from Cache.getRoomRepository.
     */
    private RoomRepository mRepository;
    private TextView mTitleView;
    private TextView mDescView;

    public ChatRightLiveRoomViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);
        mFailedView = itemView.findViewById(R.id.chat_item_message_fail_iv);
        mSendingView = itemView.findViewById(R.id.chat_item_message_sending_pb);
        View liveRoomView = itemView.findViewById(R.id.chat_item_right_live_room_view);
        mTitleView = (TextView) itemView.findViewById(R.id.chat_item_right_live_title_tv);
        mDescView = (TextView) itemView.findViewById(R.id.chat_item_right_live_content_tv);
        mImageView = (ImageView) itemView.findViewById(R.id.chat_item_right_live_image_iv);
        mFailedView.setOnClickListener(this);
        liveRoomView.setOnClickListener(this);
        liveRoomView.setOnLongClickListener(this);
        TwinklingView twinklingView = (TwinklingView) itemView.findViewById(R.id.chat_item_right_live_twinkling_view);
        // Started once at construction; later binds do not touch the effect.
        twinklingView.startTwinkling(1.0F, 0.0F);
        mRepository = Cache.getRoomRepository();
    }

    @Override
    public void bindData(int position, IMMessage data) {
        if (isChanged("moId", data.getMoid())) {
            mTitleView.setText(data.getContent());
            IMExtendS extendS = data.getIMExtend(IMExtendS.class);
            if (extendS != null) {
                mDescView.setText(extendS.getDesc());
                // Room ids of 0 or below skip the image entirely, leaving whatever image was
                // there.
                if (extendS.getRoomId() > 0) {
                    RoomObject room = mRepository.get(extendS.getRoomId());
                    if (room != null) {
                        ImageLoader.loadChatLiveRoom(getContext(), room.getIcon(), "_512x512", mImageView);
                    } else {
                        // On a cache miss the placeholder appears now, and an update is requested
                        // for that room id.
                        ImageLoader.loadPlaceHolder(getContext(), mImageView);
                        mRepository.update(extendS.getRoomId());
                    }
                }
            }
        }
        // Outside the guard, so markers follow every bind even when the message id is the same.
        setState(data);
    }

    private void setState(IMMessage message) {
        // Once not sending, the failed marker shows for any state other than 6; both markers are
        // set in every branch.
        if (IM.isSendingOrUploading(message.getMoid())) {
            mSendingView.setVisibility(View.VISIBLE);
            mFailedView.setVisibility(View.GONE);
        } else {
            if (message.getState() != 6) {
                mSendingView.setVisibility(View.GONE);
                mFailedView.setVisibility(View.VISIBLE);
            } else {
                mSendingView.setVisibility(View.GONE);
                mFailedView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The room card raises action 6 and the failed marker action 8. Any other view except
        // chat_item_icon_iv raises action 5.
        if (v.getId() == R.id.chat_item_right_live_room_view) {
            onViewAction(6);
        } else if (v.getId() == R.id.chat_item_message_fail_iv) {
            onViewAction(8);
        } else if (v.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.chat_item_right_live_room_view) {
            onViewAction(7);
        }
        return super.onLongClick(v);
    }
}

/*
 * Shows an incoming live-room card. The title comes from the message content, and the description
 * and room id come from the IMExtendS extension. The room icon is looked up in the shared room
 * repository. When the room is missing, a placeholder is shown and a fetch is requested. Clicks on
 * the card become action 6 and long clicks become action 7. Other taps fall through to the base
 * handler or to action 5.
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
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatLeftLiveRoomViewHolder extends ChatMessageViewHolder implements View.OnClickListener {

    private TextView mTitleView;
    private TextView mDescView;
    private ImageView mImageView;
    private RoomRepository mRepository;

    public ChatLeftLiveRoomViewHolder(View itemView,
                                      IChatDataRepository repository,
                                      SimpleViewListener listener) {
        super(itemView, repository, listener);

        View roomView = itemView.findViewById(R.id.chat_item_left_live_room_view);
        mTitleView = (TextView) itemView.findViewById(R.id.chat_item_left_live_title_tv);
        mDescView = (TextView) itemView.findViewById(R.id.chat_item_left_live_content_tv);
        mImageView = (ImageView) itemView.findViewById(R.id.chat_item_left_live_image_iv);
        TwinklingView twinklingView = (TwinklingView) itemView.findViewById(R.id.chat_item_left_live_twinkling_view);

        roomView.setOnClickListener(this);
        roomView.setOnLongClickListener(this);
        // The twinkling animation starts once per holder at construction and is not touched by
        // binding.
        twinklingView.startTwinkling(1.0f, 0.0f);

        mRepository = Cache.getRoomRepository();
    }

    @Override
    public void bindData(int position, IMMessage message) {
        // The card is rebuilt only when a message with a different moId is bound, so rebinding the
        // same message costs nothing.
        if (!isChanged("moId", message.getMoid())) return;

        //Title
        mTitleView.setText(message.getContent());

        IMExtendS extendS = message.getIMExtend(IMExtendS.class);
        if (extendS != null) {
            //Desc
            mDescView.setText(extendS.getDesc());

            //Image
            if (extendS.getRoomId() > 0) {
                RoomObject object = mRepository.get(extendS.getRoomId());
                if (object != null) {
                    ImageLoader.loadChatLiveRoom(getContext(), object.getIcon(), "_512x512", mImageView);
                } else {
                    // On a cache miss the placeholder fills the slot while the repository is asked
                    // to fetch this room id.
                    ImageLoader.loadPlaceHolder(getContext(), mImageView);
                    mRepository.update(extendS.getRoomId());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first so avatar taps still become its own actions; the card gives
        // 6, and any view except the avatar gives 5.
        super.onClick(v);
        if (v.getId() == R.id.chat_item_left_live_room_view) {
            onViewAction(6);

        } else if (v.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.chat_item_left_live_room_view) {
            onViewAction(7);
        }
        // The base implementation returns true for every view, so each long click is consumed.
        return super.onLongClick(v);
    }
}

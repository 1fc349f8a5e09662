/*
 * Renders an image chat message. The row shows the sender's avatar, VIP name, medal and in-room
 * ranking above a picture loaded from the message content. Sender data comes from the shared user
 * cache, and the ranking from VoiceLiveManager's current live room. Clicks are mapped to
 * VoiceMessageContract codes in onClick: the avatar opens the user dialog, the picture asks to
 * view the image, and the rest of the row hides the chat panel.
 */
package com.zennono.hula.live.voiceLive.msg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.VoiceLiveMessage;
import com.zennono.hula.live.voiceLive.contract.VoiceMessageContract;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

public class VoiceMessageImageViewHolder extends BaseViewHolder<VoiceLiveMessage> implements View.OnClickListener {

    private ImageView mAvatarView;
    private TextView mTitleView;

    private ImageView mMedalView;

    private View mRankView;
    private TextView mRankTextView;

    /**
     * The message picture; it is both the click target for viewing and the view passed along with
     * that action.
     */
    private ImageView mImageView;

    public VoiceMessageImageViewHolder(View itemView, SimpleViewListener viewListener) {
        super(itemView, viewListener);
        mAvatarView = (ImageView) itemView.findViewById(R.id.voice_room_msg_avatar_view);
        mTitleView = (TextView) itemView.findViewById(R.id.voice_room_msg_title_view);
        mMedalView = (ImageView) itemView.findViewById(R.id.voice_room_msg_medal_view);

        mRankView = itemView.findViewById(R.id.voice_room_msg_ranking_view);
        mRankTextView = (TextView) itemView.findViewById(R.id.voice_room_msg_ranking_tv);

        mImageView = (ImageView) itemView.findViewById(R.id.voice_room_msg_image_view);
        mAvatarView.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(VoiceLiveMessage msg, int position) {
        UserRepository repository = Cache.getUserRepository();
        // A cache miss selects the placeholder branch, which also passes the sender id to
        // repository.update.
        UserObject user = repository.get(msg.getFrom());
        if (user != null) {
            ImageLoader.loadNormal(getContext(), user.getAvatarUrl(), mAvatarView);

            VoiceRoomViews.setVoiceRoomUserVipName(mTitleView, user);
            VoiceRoomViews.setVoiceRoomUserMedal(mMedalView, user.getVip());

            IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
            // Without a current live room the ranking is 0, and the badge shows only for a ranking
            // greater than 0.
            int ranking = room == null ? 0 : room.getUserRanking(msg.getFrom());
            mRankTextView.setText(String.valueOf(ranking));
            mRankView.setVisibility(ranking > 0 ? View.VISIBLE : View.GONE);
        } else {
            // Unlike the text and gift rows, this branch clears the avatar instead of loading a
            // default one; name, medal and rank are also reset from any earlier bind.
            ImageLoader.clear(getContext(), mAvatarView);
            mTitleView.setText("");
            mMedalView.setVisibility(View.GONE);
            mRankView.setVisibility(View.GONE);

            repository.update(msg.getFrom());
        }

        // The message content is handed unchanged to the live-message image loader as the image
        // source.
        ImageLoader.loadLiveMsgImage(getContext(), msg.getContent(), mImageView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voice_room_msg_avatar_view) {
            onViewAction(VoiceMessageContract.ACTION_SHOW_USER_DIALOG);
        } else if (v.getId() == R.id.voice_room_msg_image_view) {
            // Passes mImageView along with the action code so the listener receives the view that
            // was tapped.
            onViewAction(VoiceMessageContract.ACTION_VIEW_MESSAGE_IMAGE, mImageView);
        } else {
            onViewAction(VoiceMessageContract.ACTION_HIDE_CHAT_PANEL);
        }
    }
}

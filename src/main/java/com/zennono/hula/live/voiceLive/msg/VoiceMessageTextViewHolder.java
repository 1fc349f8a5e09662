/*
 * Renders a text chat message. The row shows the sender's avatar, VIP name, medal and in-room
 * ranking, and the body text with smilies expanded. Sender data comes from the shared user cache,
 * and the ranking from VoiceLiveManager's current live room. Long-pressing the name or the body
 * requests copying the text. A click on the avatar opens the user dialog, and a click elsewhere on
 * the row hides the chat panel. All of these requests are sent as VoiceMessageContract codes
 * through onViewAction.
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
import com.zennono.hula.smilies.factory.SmiliesFactory;

public class VoiceMessageTextViewHolder extends BaseViewHolder<VoiceLiveMessage> implements View.OnClickListener, View.OnLongClickListener {

    private ImageView mAvatarView;
    private TextView mTitleView;

    private ImageView mMedalView;

    private View mRankView;
    private TextView mRankTextView;

    private TextView mTextView;

    public VoiceMessageTextViewHolder(View itemView, SimpleViewListener viewListener) {
        super(itemView, viewListener);

        mAvatarView = (ImageView) itemView.findViewById(R.id.voice_room_msg_avatar_view);
        mTitleView = (TextView) itemView.findViewById(R.id.voice_room_msg_title_view);
        mMedalView = (ImageView) itemView.findViewById(R.id.voice_room_msg_medal_view);

        mRankView = itemView.findViewById(R.id.voice_room_msg_ranking_view);
        mRankTextView = (TextView) itemView.findViewById(R.id.voice_room_msg_ranking_tv);

        mTextView = (TextView) itemView.findViewById(R.id.voice_room_msg_text_view);

        // Only the name and the body take long clicks; a long press on the avatar or the empty row
        // space does not trigger copying.
        mTitleView.setOnLongClickListener(this);
        mTextView.setOnLongClickListener(this);

        mAvatarView.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(VoiceLiveMessage msg, int position) {
        UserRepository repository = Cache.getUserRepository();
        // When the sender is not cached, placeholders are shown and the sender id is passed to
        // repository.update.
        UserObject user = repository.get(msg.getFrom());
        if (user != null) {
            ImageLoader.loadNormal(getContext(), user.getAvatarUrl(), mAvatarView);

            VoiceRoomViews.setVoiceRoomUserVipName(mTitleView, user);
            VoiceRoomViews.setVoiceRoomUserMedal(mMedalView, user.getVip());

            IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
            // Without a current live room the ranking is 0, which hides the badge; a ranking of 5
            // shows "5".
            int ranking = room == null ? 0 : room.getUserRanking(msg.getFrom());
            mRankTextView.setText(String.valueOf(ranking));
            mRankView.setVisibility(ranking > 0 ? View.VISIBLE : View.GONE);
        } else {
            // Resets the avatar, name, medal and rank so values from an earlier bind of this
            // holder are not shown for an unknown sender.
            ImageLoader.loadDefaultAvatar(getContext(), mAvatarView);
            mTitleView.setText("");
            mMedalView.setVisibility(View.GONE);
            mRankView.setVisibility(View.GONE);

            repository.update(msg.getFrom());
        }

        // SmiliesFactory builds the body from the raw content, using the body view's text size,
        // truncated from float pixels to int, to scale the smilies.
        mTextView.setText(SmiliesFactory.build(getContext(), (int) mTextView.getTextSize(), msg.getContent()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voice_room_msg_avatar_view) {
            onViewAction(VoiceMessageContract.ACTION_SHOW_USER_DIALOG);
        } else {
            onViewAction(VoiceMessageContract.ACTION_HIDE_CHAT_PANEL);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        onViewAction(VoiceMessageContract.ACTION_COPY_MESSAGE_TEXT);
        return true;
    }
}

/*
 * Renders a gift message row. The row shows the sender's avatar, VIP name, medal and in-room
 * ranking, plus the recipient's name, the gift icon and the gift count. Sender data comes from the
 * shared user cache. Recipient and gift data are read from the message's extend and content JSON.
 * The ranking comes from the current live room held by VoiceLiveManager. Clicks become
 * VoiceMessageContract action codes through onViewAction: the avatar opens the user dialog, and
 * any other click on the row hides the chat panel.
 */
package com.zennono.hula.live.voiceLive.msg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.VoiceLiveMessage;
import com.zennono.hula.live.voiceLive.contract.VoiceMessageContract;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

import org.json.JSONObject;

public class VoiceMessageGiftViewHolder extends BaseViewHolder<VoiceLiveMessage> implements View.OnClickListener {

    private ImageView mAvatarView;
    private TextView mTitleView;

    private ImageView mMedalView;

    /**
     * Container for the ranking badge; it is shown only when the ranking is positive.
     */
    private View mRankView;
    private TextView mRankTextView;


    /**
     * Shows the gift recipient's name, taken from the "target" id in the message's extend JSON.
     */
    private TextView mTargetView;
    private ImageView mGiftView;
    private TextView mNumberView;


    public VoiceMessageGiftViewHolder(View itemView, SimpleViewListener viewListener) {
        super(itemView, viewListener);
        mAvatarView = (ImageView) itemView.findViewById(R.id.voice_room_msg_avatar_view);
        mTitleView = (TextView) itemView.findViewById(R.id.voice_room_msg_title_view);
        mMedalView = (ImageView) itemView.findViewById(R.id.voice_room_msg_medal_view);

        mRankView = itemView.findViewById(R.id.voice_room_msg_ranking_view);
        mRankTextView = (TextView) itemView.findViewById(R.id.voice_room_msg_ranking_tv);

        mTargetView = (TextView) itemView.findViewById(R.id.voice_room_gift_msg_target_tv);
        mGiftView = (ImageView) itemView.findViewById(R.id.voice_room_gift_msg_image_iv);
        mNumberView = (TextView) itemView.findViewById(R.id.voice_room_gift_msg_number_iv);

        mAvatarView.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(VoiceLiveMessage msg, int position) {
        // Looks up the sender by id in the cached user repository. A null result selects the
        // placeholder branch below.
        UserRepository repository = Cache.getUserRepository();
        UserObject user = repository.get(msg.getFrom());
        if (user != null) {
            ImageLoader.loadNormal(getContext(), user.getAvatarUrl(), mAvatarView);

            VoiceRoomViews.setVoiceRoomUserVipName(mTitleView, user);
            VoiceRoomViews.setVoiceRoomUserMedal(mMedalView, user.getVip());

            IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
            // Without a current live room the ranking is 0. Only a positive ranking shows the
            // badge: a ranking of 3 displays "3", while 0 hides it.
            int ranking = room == null ? 0 : room.getUserRanking(msg.getFrom());
            mRankTextView.setText(String.valueOf(ranking));
            mRankView.setVisibility(ranking > 0 ? View.VISIBLE : View.GONE);
        } else {
            // This holder can be bound again with another message, so the default avatar and the
            // cleared name, medal and rank replace whatever an earlier bind left behind.
            ImageLoader.loadDefaultAvatar(getContext(), mAvatarView);
            mTitleView.setText("");
            mMedalView.setVisibility(View.GONE);
            mRankView.setVisibility(View.GONE);

            // Passes the unknown sender's id to repository.update while the placeholders are
            // shown.
            repository.update(msg.getFrom());
        }

        // If "target" is missing or 0, the target text view is not written, so it keeps its
        // current text.
        int target = JsonUtils.getInt(msg.getExtend(), "target");
        if (target > 0) {
            mTargetView.setText(Users.getName(target));
        }

        // If the content is not valid JSON, an empty object is used instead, so optInt returns 0
        // for both fields. For example, {"iid":12,"count":3} looks up item 12 and formats the
        // count 3.
        JSONObject obj = JsonUtils.toJsonObj(msg.getContent());
        if (obj == null) {
            obj = new JSONObject();
        }
        int iid = obj.optInt("iid");
        int count = obj.optInt("count");

        Item item = ItemDBManager.getInstance().getItem(iid);
        // The gift icon loads only if the item id is found in the local item database; the "icon1"
        // image is requested with the "_256x256" size suffix.
        if (item != null) {
            ImageLoader.load(getContext(), item.getIcon("icon1"), "_256x256", mGiftView);
        }
        mNumberView.setText(StringUtils.format(R.string.number_content, count));
    }

    @Override
    public void onClick(View v) {
        // A click on the avatar opens the user dialog; every other click lands on the row itself
        // and hides the chat panel.
        if (v.getId() == R.id.voice_room_msg_avatar_view) {
            onViewAction(VoiceMessageContract.ACTION_SHOW_USER_DIALOG);
        } else {
            onViewAction(VoiceMessageContract.ACTION_HIDE_CHAT_PANEL);
        }
    }
}

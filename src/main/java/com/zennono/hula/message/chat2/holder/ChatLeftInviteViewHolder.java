/*
 * Binds a group invitation card with a fixed title, a line naming the inviter and the group's
 * icon. The inviter's nickname is fetched from the repository by the extension's uid. The icon
 * comes from a ChatGroup kept in mGroup across binds. A tap on the card passes the tapped view
 * along with action 6.
 */
package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.IMExtendI;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatLeftInviteViewHolder extends ChatMessageViewHolder {

    private TextView mTitleView;
    private TextView mDescView;
    private GroupImageView mImageView;

    /**
     * Holds only an icon; no other ChatGroup field is set in this holder.
     */
    private ChatGroup mGroup;

    public ChatLeftInviteViewHolder(View convertView, IChatDataRepository repository,
                                    SimpleViewListener listener) {
        super(convertView, repository, listener);

        View contentView = convertView.findViewById(R.id.chat_item_left_invite_view);
        mTitleView = (TextView) convertView.findViewById(R.id.chat_item_left_invite_title_tv);
        mDescView = (TextView) convertView.findViewById(R.id.chat_item_left_invite_desc_tv);
        mImageView = (GroupImageView) convertView.findViewById(R.id.chat_item_left_invite_image_iv);

        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage msg) {
        mTitleView.setText(R.string.chat_group_invite_title);

        IMExtendI ex = msg.getIMExtend(IMExtendI.class);
        if (ex != null) {
            String nickName = "";
            // The nickname stays the empty string when the uid is zero or negative, the user is
            // unknown, or the nickname is null.
            if (ex.getUid() > 0) {
                UserObject u = mRepository.getUserInfo(ex.getUid());
                if (u != null && u.getNickName() != null) {
                    nickName = u.getNickName();
                }
            }

            String tip = StringUtils.format(R.string.chat_group_invite_content, nickName);
            mDescView.setText(tip);

            // The ChatGroup is created again when a bind brings another group's icon; binds of
            // the same icon reuse it.
            if (mGroup == null || !StringUtils.equals(mGroup.getIcon(), ex.getIcon())) {
                mGroup = new ChatGroup();
                mGroup.setIcon(ex.getIcon());
            }

            // update(true) runs on every bind, reused groups included, before the group icon is
            // read for loading.
            mGroup.update(true);
            mImageView.load(mGroup.getGroupIcon(), true);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.chat_item_left_invite_view) {
            // Card taps send action 6 with the view; other taps, except on the avatar icon, send
            // 5.
            onViewAction(6, view);
        } else if (view.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.chat_item_left_invite_view) {
            onViewAction(7);
        }

        return super.onLongClick(view);
    }

}

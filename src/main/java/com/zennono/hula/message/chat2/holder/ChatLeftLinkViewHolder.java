/*
 * Binds a received share card for a game. The title and description are parsed with GameText, and
 * the game looked up in the repository by the extension's game id supplies an icon and a localized
 * name. All of this runs only when isChanged reports a new message id for the "moId" key, so
 * rebinding the same message leaves the card as it is. Taps and long presses on the card become
 * numbered actions.
 */
package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.GameIcon;
import com.zennono.hula.core.db.model.IMExtendS;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.game.GameText;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatLeftLinkViewHolder extends ChatMessageViewHolder {

    private TextView mTitleView;
    private TextView mDescView;
    private ImageView mImageView;
    private ImageView mIcoView;
    private TextView mNameView;

    public ChatLeftLinkViewHolder(View convertView, IChatDataRepository repository,
                                  SimpleViewListener listener) {
        super(convertView, repository, listener);
        View contentView = convertView.findViewById(R.id.chat_item_left_share_view);

        mTitleView = (TextView) convertView.findViewById(R.id.chat_item_left_share_title_tv);
        mDescView = (TextView) convertView.findViewById(R.id.chat_item_left_share_desc_tv);
        mImageView = (ImageView) convertView.findViewById(R.id.chat_item_left_share_image_iv);
        mIcoView = (ImageView) convertView.findViewById(R.id.chat_item_left_share_ico_iv);
        mNameView = (TextView) convertView.findViewById(R.id.chat_item_left_share_name_tv);

        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage msg) {
        if (isChanged("moId", msg.getMoid())) {
            mTitleView.setText(GameText.parse(msg.getContent()));

            IMExtendS ex = msg.getIMExtend(IMExtendS.class);
            if (ex != null) {
                // An unknown game leaves both images and the name as they were, but the
                // description is still set.
                Game g = mRepository.getGameInfo(ex.getGameId());
                if (g != null) {
                    GameIcon icon = g.getIcon();
                    if (icon != null) {
                        // The same icon fills two views at different sizes: "_128x128" for the
                        // large image and "_64x64" for the small one.
                        ImageLoader.loadGameIcon(getContext(), icon.getIcon(), "_128x128", mImageView);
                        ImageLoader.loadGameIcon(getContext(), icon.getIcon(), "_64x64", mIcoView);
                    }

                    mNameView.setText(LanguageManager.getValue(LanguageManager.CONFIG_GAME, g.getName()));
                }

                mDescView.setText(GameText.parse(ex.getDesc()));
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Card taps give action 6; other views, except the avatar icon, give 5.
        if (view.getId() == R.id.chat_item_left_share_view) {
            onViewAction(6);
        } else if (view.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.chat_item_left_share_view) {
            onViewAction(7);
        }

        return super.onLongClick(view);
    }

}

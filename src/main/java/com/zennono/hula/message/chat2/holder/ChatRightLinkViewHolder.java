/*
 * Renders a shared game link the user sent. When isChanged flags the message id, bindData parses
 * the content into the title and reads the IMExtendS payload. It fetches the game through the
 * repository inherited from ChatMessageViewHolder, loads the game icon at two sizes, and shows the
 * localized name and parsed description. The send markers are refreshed afterwards on every call.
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
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatRightLinkViewHolder extends ChatMessageViewHolder {
    private View mFailedView;
    private View mSendingView;
    private ImageView mIcoView;
    private ImageView mImageView;
    private TextView mNameView;
    private TextView mTitleView;
    private TextView mDescView;

    public ChatRightLinkViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);
        mFailedView = itemView.findViewById(R.id.chat_item_message_fail_iv);
        mSendingView = itemView.findViewById(R.id.chat_item_message_sending_pb);
        View shareView = itemView.findViewById(R.id.chat_item_right_share_view);
        mTitleView = (TextView) itemView.findViewById(R.id.chat_item_right_share_title_tv);
        mDescView = (TextView) itemView.findViewById(R.id.chat_item_right_share_desc_tv);
        mImageView = (ImageView) itemView.findViewById(R.id.chat_item_right_share_image_iv);
        mIcoView = (ImageView) itemView.findViewById(R.id.chat_item_right_share_ico_iv);
        mNameView = (TextView) itemView.findViewById(R.id.chat_item_right_share_name_tv);
        mFailedView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        shareView.setOnLongClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage data) {
        // Keyed on the message id, so a changed content or payload under the same id does not
        // redraw these views.
        if (isChanged("moId", data.getMoid())) {
            mTitleView.setText(GameText.parse(data.getContent()));
            IMExtendS extendS = data.getIMExtend(IMExtendS.class);
            if (extendS != null) {
                // mRepository is not declared here; it is the field inherited from
                // ChatMessageViewHolder.
                Game game = mRepository.getGameInfo(extendS.getGameId());
                if (game != null) {
                    GameIcon icon = game.getIcon();
                    if (icon != null) {
                        // One icon is requested with two size suffixes: 128x128 for the card image
                        // and 64x64 for the small icon.
                        ImageLoader.loadGameIcon(getContext(), icon.getIcon(), "_128x128", mImageView);
                        ImageLoader.loadGameIcon(getContext(), icon.getIcon(), "_64x64", mIcoView);
                    }
                    // The name is only set when the game is found. A missing game leaves the
                    // previous name and both icons untouched.
                    mNameView.setText(LanguageManager.getValue(LanguageManager.CONFIG_GAME, game.getName()));
                }
                // The description is set whenever the payload exists, whether or not the game
                // lookup succeeded.
                mDescView.setText(GameText.parse(extendS.getDesc()));
            }
        }
        // Kept outside the guard so the progress and failure markers track every rebind.
        setState(data);
    }

    private void setState(IMMessage message) {
        // Every branch writes both markers. Once sending is over, the failed marker shows for any
        // state other than 6.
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
        // The share card raises action 6 and the failed marker action 8. Any other view except
        // chat_item_icon_iv raises action 5.
        if (v.getId() == R.id.chat_item_right_share_view) {
            onViewAction(6);
        } else if (v.getId() == R.id.chat_item_message_fail_iv) {
            onViewAction(8);
        } else if (v.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.chat_item_right_share_view) {
            onViewAction(7);
        }
        return super.onLongClick(v);
    }
}

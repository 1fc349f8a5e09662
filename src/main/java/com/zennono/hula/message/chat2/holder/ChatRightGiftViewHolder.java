/*
 * Renders a gift the user sent. bindData refreshes the sending and failed markers on every call.
 * When isChanged flags the extend string, it decodes the IMExtendA payload into recipient, item id
 * and count, and looks the item up in ItemDBManager to fill the score, icon, count and
 * description. It then loads the recipient's avatar from the user cache. The recipient id stays in
 * mTarget so a later avatar tap can report it through onViewAction(3, mTarget).
 */
package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.IMExtendA;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatRightGiftViewHolder extends ChatMessageViewHolder {
    private View mSendingView;
    private View mFailedView;
    private ImageView mIconView;
    private TextView mCountView;
    private ImageView mTargetView;
    private TextView mScoreView;
    private TextView mDescView;

    /**
     * Recipient user id from the last payload decoded; onClick reads it when the avatar is tapped.
     */
    private int mTarget;

    public ChatRightGiftViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);
        View giftView = itemView.findViewById(R.id.chat_item_right_gift_view);
        mSendingView = itemView.findViewById(R.id.chat_item_message_sending_pb);
        mFailedView = itemView.findViewById(R.id.chat_item_message_fail_iv);
        mIconView = (ImageView) itemView.findViewById(R.id.chat_item_right_gift_icon_iv);
        mCountView = (TextView) itemView.findViewById(R.id.chat_item_right_gift_count_tv);
        mTargetView = (ImageView) itemView.findViewById(R.id.chat_item_right_gift_target_iv);
        mScoreView = (TextView) itemView.findViewById(R.id.chat_item_right_gift_score_tv);
        mDescView = (TextView) itemView.findViewById(R.id.chat_item_right_gift_desc_tv);
        mTargetView.setOnClickListener(this);
        mFailedView.setOnClickListener(this);
        giftView.setOnClickListener(this);
        giftView.setOnLongClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage data) {
        // Runs before the change check, so the progress and failure markers follow every rebind
        // even when the payload is the same.
        setState(data);
        if (isChanged("extend", data.getExtend())) {
            IMExtendA extend = data.getIMExtend(IMExtendA.class);
            // Returning here leaves mTarget and every gift view holding values from the previous
            // bind.
            if (extend == null) return;
            mTarget = extend.getInt0();// 礼物接收人
            int item = extend.getInt1();// 礼物 item
            int count = extend.getInt2();// 礼物数量
            Item giftItem = ItemDBManager.getInstance().getItem(item);
            if (giftItem != null) {
                // The score shown is count times the item's hits; for example, 3 gifts of an item
                // with 10 hits give 30.
                int increase = count * giftItem.getHits();
                mScoreView.setText(StringUtils.format(R.string.increase_content, increase));
                ImageLoader.load(getContext(), giftItem.getIcon("icon1"), "_128x128", mIconView);
                mCountView.setText(StringUtils.format(R.string.number_content, count));
                mDescView.setText(LanguageManager.optValue(LanguageManager.CONFIG_ITEM, giftItem.getDescription(), "code"));
            }
            // Runs even when the item lookup failed. A user missing from the cache passes a null
            // URL to loadNormal.
            UserObject userObject = Cache.getUserRepository().get(mTarget);
            ImageLoader.loadNormal(getContext(), userObject == null ? null : userObject.getAvatarUrl(), mTargetView);
        }
    }

    private void setState(IMMessage data) {
        // While the message id is still sending or uploading, only the progress view shows. After
        // that, the failed marker shows for any state other than 6.
        if (IM.isSendingOrUploading(data.getMoid())) {
            mSendingView.setVisibility(View.VISIBLE);
            mFailedView.setVisibility(View.GONE);
        } else {
            mSendingView.setVisibility(View.GONE);
            if (data.getState() != 6) {
                mFailedView.setVisibility(View.VISIBLE);
            } else {
                mFailedView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs first for every view. The avatar then reports the stored recipient as
        // action 3, and the failed marker raises action 8.
        if (v.getId() == R.id.chat_item_right_gift_target_iv) {
            onViewAction(3, mTarget);
        } else if (v.getId() == R.id.chat_item_message_fail_iv) {
            onViewAction(8);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.chat_item_right_gift_view) {
            onViewAction(7);
        }
        return super.onLongClick(v);
    }
}

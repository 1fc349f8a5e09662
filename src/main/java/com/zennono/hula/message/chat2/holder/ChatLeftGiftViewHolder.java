/*
 * Binds a received gift row by reading three ints from the IMExtendA extension: the target user
 * id, the item id and the count. The item, looked up in ItemDBManager, supplies the icon, the
 * description and a score equal to its hits times the count. The target's avatar comes from the
 * user cache. The target id is kept in mTarget so that a tap on the avatar can pass it to
 * onViewAction.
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
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatLeftGiftViewHolder extends ChatMessageViewHolder {

    private ImageView mIconView;
    private TextView mCountView;
    private ImageView mTargetView;
    private TextView mScoreView;
    private TextView mDescView;

    /**
     * Target user id from the last bind that carried an extension; onClick reads it.
     */
    private int mTarget;

    public ChatLeftGiftViewHolder(View convertView, IChatDataRepository repository,
                                  SimpleViewListener listener) {
        super(convertView, repository, listener);
        View contentView = convertView.findViewById(R.id.chat_item_left_gift_view);

        mIconView = (ImageView) convertView.findViewById(R.id.chat_item_left_gift_icon_iv);
        mCountView = (TextView) convertView.findViewById(R.id.chat_item_left_gift_count_tv);
        mTargetView = (ImageView) convertView.findViewById(R.id.chat_item_left_gift_target_iv);
        mScoreView = (TextView) convertView.findViewById(R.id.chat_item_left_gift_score_tv);
        mDescView = (TextView) convertView.findViewById(R.id.chat_item_left_gift_desc_tv);

        mTargetView.setOnClickListener(this);
        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage msg) {
        IMExtendA ex = msg.getIMExtend(IMExtendA.class);
        if (ex != null) {
            mTarget = ex.getInt0();
            int id = ex.getInt1();
            int count = ex.getInt2();

            Item item = ItemDBManager.getInstance().getItem(id);
            // An unknown item id leaves the score, icon, count and description as they were.
            if (item != null) {
                // For example, an item with 10 hits sent 3 times shows a score of 30.
                int score = item.getHits() * count;
                mScoreView.setText(StringUtils.format(R.string.increase_content, score));
                ImageLoader.load(getContext(), item.getIcon("icon1"), "_128x128", mIconView);

                mCountView.setText(StringUtils.format(R.string.number_content, count));
                mDescView.setText(LanguageManager.optValue(LanguageManager.CONFIG_ITEM,
                        item.getDescription(), "code"));
            }

            UserObject u = Cache.getUserRepository().get(mTarget);
            // A user missing from the cache passes a null URL to the loader.
            ImageLoader.loadNormal(getContext(), u == null ? null : u.getAvatarUrl(), mTargetView);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.chat_item_left_gift_target_iv) {
            // Avatar taps send action 3 with the target id; other taps, except on the avatar icon,
            // send 6 with the tapped view.
            onViewAction(3, mTarget);
        } else if (view.getId() != R.id.chat_item_icon_iv) {
            onViewAction(6, view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.chat_item_left_gift_view) {
            onViewAction(7);
        }

        return super.onLongClick(view);
    }

}

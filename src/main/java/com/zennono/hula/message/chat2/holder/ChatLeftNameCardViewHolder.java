/*
 * Shows an incoming name card. The icon and name come from the IMExtendN extension. The id line is
 * built from the message content through the user_union_id string format. Taps on the card become
 * action 6 and long clicks become action 7, while other non-avatar taps become action 5.
 */
package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMExtendN;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatLeftNameCardViewHolder extends ChatMessageViewHolder {
    private TextView mIdView;
    private TextView mTitleView;
    private ImageView mIconView;

    public ChatLeftNameCardViewHolder(View itemView,
                                      IChatDataRepository repository,
                                      SimpleViewListener listener) {
        super(itemView, repository, listener);

        View cardView = itemView.findViewById(R.id.chat_item_left_name_card_view);
        mIconView = (ImageView) itemView.findViewById(R.id.chat_item_left_name_card_icon_iv);
        mTitleView = (TextView) itemView.findViewById(R.id.chat_item_left_name_card_title_tv);
        mIdView = (TextView) itemView.findViewById(R.id.chat_item_left_name_card_id_tv);

        cardView.setOnClickListener(this);
        cardView.setOnLongClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        // Keyed on moId, so the same message bound again leaves the views as they are.
        if (!isChanged("moId", message.getMoid())) return;

        IMExtendN extendN = message.getIMExtend(IMExtendN.class);
        // Without the extension, the icon and name keep whatever this recycled holder last showed;
        // only the id line below is still refreshed.
        if (extendN != null) {
            //Icon
            ImageLoader.loadNormal(getContext(), extendN.getIcon(), mIconView);

            //Name
            mTitleView.setText(extendN.getName());
        }

        //UnionId
        mIdView.setText(StringUtils.format(R.string.user_union_id, message.getContent()));
    }

    @Override
    public void onClick(View v) {
        // The base class handles avatar taps first, then the card view is told apart from other
        // views.
        super.onClick(v);
        if (v.getId() == R.id.chat_item_left_name_card_view) {
            onViewAction(6);

        } else if (v.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.chat_item_left_name_card_view) {
            onViewAction(7);
        }
        // Action 7 fires only for the card, and the base still consumes the event by returning
        // true.
        return super.onLongClick(v);
    }
}

/*
 * Binds a received event card: the title comes from the message content, a short date-time from
 * its timestamp, an image loaded at the "_512x512" size, and a description from the IMExtendE
 * extension. The image is reloaded only when isChanged reports a new URL for the "url" key, while
 * the title and time are rewritten on every bind. Clicks and long clicks on the card become
 * numbered actions through onViewAction.
 */
package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMExtendE;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatLeftEventViewHolder extends ChatMessageViewHolder implements View.OnClickListener {

    private TextView mTitleView;
    private TextView mTimeView;
    private ImageView mImageView;
    private TextView mDescView;
    private TextView mMoreView;

    public ChatLeftEventViewHolder(View convertView, IChatDataRepository repository,
                                   SimpleViewListener listener) {
        super(convertView, repository, listener);
        View contentView = convertView.findViewById(R.id.chat_item_left_event_view);

        mTitleView = (TextView) convertView.findViewById(R.id.chat_item_left_event_title_tv);
        mTimeView = (TextView) convertView.findViewById(R.id.chat_item_left_event_time_tv);
        mImageView = (ImageView) convertView.findViewById(R.id.chat_item_left_event_image_iv);
        mDescView = (TextView) convertView.findViewById(R.id.chat_item_left_event_desc_tv);
        contentView.setOnClickListener(this);
        // Only the card is registered here, unlike the holders that also register the whole row.
        contentView.setOnLongClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage msg) {
        mTitleView.setText(msg.getContent());
        mTimeView.setText(DateTime.getShortDateTime(msg.getTime()));

        if (isChanged("url", msg.getUrl())) {
            ImageLoader.load(getContext(), msg.getUrl(), "_512x512", mImageView);
        }

        IMExtendE e = msg.getIMExtend(IMExtendE.class);
        // Without an extension, the description keeps its previous text.
        if (e != null) {
            mDescView.setText(e.getDesc());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Card taps give action 6; other views routed here, except the avatar icon, give 5.
        if (view.getId() == R.id.chat_item_left_event_view) {
            onViewAction(6);
        } else if (view.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.chat_item_left_event_view) {
            onViewAction(7);
        }

        return super.onLongClick(view);
    }
}

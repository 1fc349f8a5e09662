/*
 * Renders a system tip row with a ChatTextParser that uses this holder as its span factory. User
 * links in the tip therefore become UserSpans whose clicks come back to this holder. Span clicks
 * with link type 1 or 2 become actions 3 or 4 and carry the user id, and a tap anywhere on the row
 * becomes action 5.
 */
package com.zennono.hula.message.chat2.holder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.SpanLinkMovementMethod;
import com.zennono.hula.core.ui.widgets.span.UserSpan;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;
import com.zennono.hula.message.utils.ChatSpanBuilder;
import com.zennono.hula.message.utils.ChatTextParser;

public class ChatSystemTipViewHolder extends ChatMessageViewHolder implements ChatSpanBuilder, LinkSpan.LinkSpanClickListener<UserSpan> {

    private TextView mTipView;

    private ChatTextParser mParser;

    public ChatSystemTipViewHolder(@NonNull View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);
        mTipView = itemView.findViewById(R.id.chat_item_system_tip_tv);
        // Needed so that taps on the UserSpans are dispatched to onLinkSpanClick.
        mTipView.setMovementMethod(SpanLinkMovementMethod.getInstance());
        itemView.setOnClickListener(this);
        mParser = new ChatTextParser();
        // Set before any bind, so parse builds its spans through getSpan.
        mParser.setSpanBuilder(this);
    }

    @Override
    public void bindData(int position, IMMessage msg) {
        mTipView.setText(mParser.parse(msg));
    }

    @Override
    public void onLinkSpanClick(UserSpan span, View view) {
        // Link types other than 1 and 2 are ignored.
        switch (span.getLinkType()) {
            case 1:
                onViewAction(3, span.getUserId());
                break;
            case 2:
                onViewAction(4, span.getUserId());
                break;
            default:
                break;
        }
    }

    @Override
    public Object getSpan(int linkType, String text, int uid) {
        // The text argument is unused; the span keeps only the link type, the user id and this
        // holder as its click listener.
        return new UserSpan(linkType, uid, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click raises action 5 after the base handler, with no check of the view id.
        onViewAction(5);
    }
}

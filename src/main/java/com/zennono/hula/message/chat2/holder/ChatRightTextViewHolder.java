/*
 * Binds an outgoing text message into a chat list row. The content is copied into a reused span
 * builder, link spans and a background highlight of the repository's keyword are added, and the
 * result goes through SmiliesFactory before it is set on the text view. A progress indicator and a
 * failure icon are toggled from the IM sending state and the message state. Taps, long presses and
 * taps on URL link spans become numbered actions through onViewAction, and the URL is passed along
 * for link type 3.
 */
package com.zennono.hula.message.chat2.holder;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.SpanLinkMovementMethod;
import com.zennono.hula.core.ui.widgets.span.UrlSpan;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.link.Links;
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;
import com.zennono.hula.smilies.factory.SmiliesFactory;

public class ChatRightTextViewHolder extends ChatMessageViewHolder implements LinkSpan.LinkSpanClickListener<UrlSpan> {

    private TextView mTextView;

    private View mSendingView;

    private View mFailedView;

    /**
     * Reused for every bind of this holder; getBuilder empties it first, so text and spans from
     * the previously bound message do not carry over.
     */
    private SpannableStringBuilder mBuilder = new SpannableStringBuilder();

    public ChatRightTextViewHolder(@NonNull View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);
        mSendingView = itemView.findViewById(R.id.chat_item_message_sending_pb);
        mFailedView = itemView.findViewById(R.id.chat_item_message_fail_iv);
        mTextView = itemView.findViewById(R.id.chat_item_right_text_content_tv);
        mFailedView.setOnClickListener(this);
        mTextView.setOnLongClickListener(this);
        mTextView.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.colorLightLink));
        // The span movement method lets taps on the link spans added in getBuilder reach
        // onLinkSpanClick.
        mTextView.setMovementMethod(SpanLinkMovementMethod.getInstance());
    }

    @Override
    public void bindData(int position, IMMessage msg) {
        SpannableStringBuilder stringBuilder = getBuilder(msg.getContent());
        // Emoji size in pixels, derived from 18sp for the current screen density.
        int size = ScreenUtils.sp2px(getContext(), 18);
        CharSequence string = SmiliesFactory.build(getContext(), stringBuilder, size, msg.getContent());
        mTextView.setText(string);
        setState(msg);
    }

    private void setState(IMMessage msg) {
        // A message that is still sending or uploading shows only the progress view; otherwise the
        // progress view is hidden and the failure icon is shown for every state except 6.
        if (IM.isSendingOrUploading(msg.getMoid())) {
            mSendingView.setVisibility(View.VISIBLE);
            mFailedView.setVisibility(View.GONE);
        } else {
            mSendingView.setVisibility(View.GONE);
            if (msg.getState() != 6) {
                mFailedView.setVisibility(View.VISIBLE);
            } else {
                mFailedView.setVisibility(View.GONE);
            }
        }
    }

    private SpannableStringBuilder getBuilder(String content) {
        mBuilder.delete(0, mBuilder.length());
        mBuilder.append(content);
        // Passes this holder as the listener for the link spans, so URL taps arrive in
        // onLinkSpanClick.
        Links.addLinks(mBuilder, this);
        String light = mRepository.getLightKeyword();
        if (!StringUtils.isEmpty(light)) {
            // Only the first occurrence is highlighted. For content "see you at noon" and keyword
            // "noon", begin is 11 and the span covers 11 to 15.
            int begin = content.indexOf(light);
            if (begin >= 0) {
                int color = ContextCompat.getColor(getContext(), R.color.colorMessageLightBack);
                BackgroundColorSpan span = new BackgroundColorSpan(color);
                // Exclusive-exclusive bounds keep text inserted at either edge of the match from
                // being highlighted too.
                mBuilder.setSpan(span, begin, begin + light.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return mBuilder;
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; then the failure icon yields action 8, and any other view
        // except the avatar yields action 5.
        super.onClick(v);
        if (v.getId() == R.id.chat_item_message_fail_iv) {
            onViewAction(8);
        } else if (v.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.chat_item_right_text_content_tv) {
            onViewAction(7);
        }
        // Action 7 is raised only for the text view, and the return value is whatever the base
        // handler decides.
        return super.onLongClick(v);
    }

    @Override
    public void onLinkSpanClick(UrlSpan span, View view) {
        // Only link type 3 is forwarded, and its URL is normalized through Links.getUrl before it
        // is sent with action 9; other link types are ignored.
        if (span.getLinkType() == 3) {
            String url = Links.getUrl(span.getUrl());
            onViewAction(9, url);
        }
    }
}

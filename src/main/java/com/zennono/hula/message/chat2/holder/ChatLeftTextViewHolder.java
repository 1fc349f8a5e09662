/*
 * Renders incoming text. Content type 14 goes to a lazily created ChatTextParser. Other messages
 * are built in a reused SpannableStringBuilder with link spans, an optional background highlight
 * for the repository's light keyword, and smilie images at 18sp. URL links of type 3 report action
 * 9 with the resolved URL through onLinkSpanClick.
 */
package com.zennono.hula.message.chat2.holder;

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
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;
import com.zennono.hula.message.utils.ChatTextParser;
import com.zennono.hula.smilies.factory.SmiliesFactory;

public class ChatLeftTextViewHolder extends ChatMessageViewHolder
        implements LinkSpan.LinkSpanClickListener<UrlSpan> {

    private TextView mTextView;
    /**
     * Created only on the first type-14 message, so holders that never see that type never
     * allocate it.
     */
    private ChatTextParser mParser;
    /**
     * Shared across binds and emptied at the start of getBuilder; the TextView receives whatever
     * SmiliesFactory builds from it.
     */
    private SpannableStringBuilder mBuilder;

    public ChatLeftTextViewHolder(View itemView,
                                  IChatDataRepository repository,
                                  SimpleViewListener listener) {
        super(itemView, repository, listener);
        mBuilder = new SpannableStringBuilder();
        mTextView = (TextView) itemView.findViewById(R.id.chat_item_left_text_content_tv);
        mTextView.setOnLongClickListener(this);
        // This movement method is what routes taps on link spans to onLinkSpanClick instead of
        // plain view clicks.
        mTextView.setMovementMethod(SpanLinkMovementMethod.getInstance());
    }

    @Override
    public void bindData(int position, IMMessage message) {
        // There is no isChanged guard here, so the text is rebuilt on every bind.
        if (message.getContentType() == 14) {
            if (mParser == null) {
                mParser = new ChatTextParser();
            }
            mTextView.setText(mParser.parse(message));
        } else {
            SpannableStringBuilder builder = getBuilder(message.getContent());
            // The smilie image size is 18sp converted to pixels for the current screen.
            int size = ScreenUtils.sp2px(getContext(), 18.0f);
            Spannable spannable = SmiliesFactory.build(getContext(), builder, size, message.getContent());
            mTextView.setText(spannable);
        }
    }

    private SpannableStringBuilder getBuilder(String content) {
        // The builder is emptied first so text from the previously bound message does not remain.
        mBuilder.delete(0, mBuilder.length());
        mBuilder.append(content);

        // Passing this as the listener is how link taps reach onLinkSpanClick.
        Links.addLinks(mBuilder, this);

        String light = mRepository.getLightKeyword();
        if (StringUtils.isEmpty(light)) {
            return mBuilder;
        }

        // Only the first match is highlighted; for content "abcab" and keyword "ab" the index is 0
        // and the end is 2, so characters 0–1 are highlighted. Offsets in the content match the
        // builder, which holds exactly the content.
        int index = content.indexOf(light);
        if (index >= 0) {
            int backColor = ContextCompat.getColor(getContext(), R.color.colorMessageLightBack);
            BackgroundColorSpan backSpan = new BackgroundColorSpan(backColor);
            int end = index + light.length();
            mBuilder.setSpan(backSpan, index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return mBuilder;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.chat_item_left_text_content_tv) {
            onViewAction(7);
        }
        return super.onLongClick(v);
    }

    @Override
    public void onLinkSpanClick(UrlSpan span, View view) {
        // Other link types do nothing here; type 3 passes the URL, resolved by Links.getUrl, as
        // the action 9 payload.
        if (span.getLinkType() == 3) {
            onViewAction(9, Links.getUrl(span.getUrl()));
        }
    }
}

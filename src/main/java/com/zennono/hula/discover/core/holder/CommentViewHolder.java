/*
 * Shows a single comment in a TextView that is the item view itself. One SpannableStringBuilder is
 * reused: bind clears it, and DynamicCompat.getComment fills it from the comment with this holder
 * as the user-span listener. Clicks and long clicks report the comment, and a tapped user span
 * reports that user's id.
 */
package com.zennono.hula.discover.core.holder;

import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.SpanLinkMovementMethod;
import com.zennono.hula.core.ui.widgets.span.UserSpan;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.DynamicCompat;

public class CommentViewHolder extends BaseViewHolder<ViewData> implements LinkSpan.LinkSpanClickListener<UserSpan>, View.OnClickListener, View.OnLongClickListener {

    private TextView mTextView;
    private int mTextSize;
    private CommentData mComment;
    private SpannableStringBuilder mBuilder;

    public CommentViewHolder(View v, SimpleViewListener listener) {
        super(v, listener);

        // The item view must itself be a TextView, or this cast fails.
        mTextView = (TextView) v;
        // Sets the highlight colour that shows while a span in the text is pressed.
        mTextView.setHighlightColor(ContextCompat.getColor(getContext(), R.color.black_15));
        mBuilder = new SpannableStringBuilder();
        mTextSize = ScreenUtils.dipToPx(getContext(), 16.0F);
        mTextView.setOnClickListener(this);
        mTextView.setOnLongClickListener(this);
        mTextView.setMovementMethod(SpanLinkMovementMethod.getInstance());
    }

    @Override
    public void bind(ViewData data, int position) {

        mComment = (CommentData) data.getData();
        // The builder is shared across binds, so it is emptied first; otherwise the previous
        // comment's text would be appended to.
        mBuilder.delete(0, mBuilder.length());

        CharSequence text = DynamicCompat.getComment(getContext(), mBuilder, mComment, mTextSize, this);
        mTextView.setText(text);

    }

    @Override
    public void onClick(View view) {

        onViewAction(110, mComment);
    }

    @Override
    public boolean onLongClick(View view) {
        onViewAction(111, mComment);
        // Returning true consumes the long press, so onClick does not also fire.
        return true;
    }

    @Override
    public void onLinkSpanClick(UserSpan span, View view) {

        onViewAction(102, span.getUserId());
    }
}

/*
 * Fills up to four comments into the TextView children of the item view group and hides the rest.
 * Each shown child is tagged with its index, so the click and long-click handlers can look up the
 * matching comment in mComments, the list from the latest bind.
 */
package com.zennono.hula.discover.core.holder;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.SpanLinkMovementMethod;
import com.zennono.hula.core.ui.widgets.span.UserSpan;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.discover.core.DynamicCompat;

import java.util.List;

public class CommentsViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener, View.OnLongClickListener, LinkSpan.LinkSpanClickListener<UserSpan> {

    private ViewGroup mView;
    private List<CommentData> mComments;
    private int mTextSize;

    public CommentsViewHolder(View v, SimpleViewListener listener) {
        super(v, listener);
        // The item view must be a ViewGroup whose children are all TextViews, because bind casts
        // each child.
        mView = (ViewGroup) v;
        mTextSize = ScreenUtils.dipToPx(getContext(), 16.0F);
    }

    @Override
    public void bind(ViewData data, int position) {

        mComments = (List<CommentData>) data.getData();
        // With a null list all children are hidden.
        if (mComments != null) {

            // At most four comments are shown; the remaining child views are hidden
            int len = Math.min(4, mComments.size());
            // Example: 6 comments and 5 children show children 0–3 and hide child 4; 2 comments
            // show 0–1 and hide 2–4. With fewer than four children, only that many comments
            // appear.
            final int len2 = mView.getChildCount();
            for (int i = 0; i < len2; i++) {
                TextView view = (TextView) mView.getChildAt(i);
                if (i < len) {
                    // A fresh builder per child, since each TextView keeps its own text.
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    CommentData comment = mComments.get(i);
                    view.setVisibility(View.VISIBLE);
                    view.setMovementMethod(SpanLinkMovementMethod.getInstance());
                    CharSequence text = DynamicCompat.getComment(getContext(), builder, comment, mTextSize, this);
                    view.setText(text);
                    // The index stored here is what onClick and onLongClick use to pick the
                    // comment.
                    view.setTag(i);
                    view.setOnClickListener(this);
                    view.setOnLongClickListener(this);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        } else {
            for (int i = 0; i < mView.getChildCount(); i++) {
                mView.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {

        // A missing tag falls back to index 0.
        int i = view.getTag() == null ? 0 : ((Integer) view.getTag()).intValue();
        CommentData comment = mComments.get(i);
        onViewAction(110, comment);
    }

    @Override
    public boolean onLongClick(View view) {
        int i = view.getTag() == null ? 0 : ((Integer) view.getTag()).intValue();
        CommentData comment = mComments.get(i);
        onViewAction(111, comment);
        // true consumes the long press, so no click follows.
        return true;
    }

    @Override
    public void onLinkSpanClick(UserSpan span, View view) {
        onViewAction(102, span.getUserId());
    }
}

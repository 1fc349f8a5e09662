/*
 * Renders one comment with the author's avatar, name, relative time and content, plus a comment
 * icon whose visibility depends on the neighbouring item stored by bindLastItem. Author details
 * come from the user cache. On a miss the holder shows a default avatar and a blank name and asks
 * the repository to update that user, so a later bind can fill them in. Taps on the avatar, the
 * name or a user span in the content report a user id, and row taps and long presses report the
 * comment itself.
 */
package com.zennono.hula.discover.core.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.SpanLinkMovementMethod;
import com.zennono.hula.core.ui.widgets.span.UserSpan;
import com.zennono.hula.core.ui.widgets.ximage.XImageView;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.DynamicCompat;

public class CommentItemViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener, View.OnLongClickListener, LinkSpan.LinkSpanClickListener<UserSpan> {


    private ImageView mCommentView;
    private XImageView mAvatarView;
    private TextView mTimeView;
    private TextView mContentView;
    private TextView mNameView;
    private CommentData mComment;
    private int mTextSize;
    private ViewData mLastItem;

    public CommentItemViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mCommentView = (ImageView) itemView.findViewById(R.id.dynamic_comment_item_iv);
        mAvatarView = (XImageView) itemView.findViewById(R.id.dynamic_comment_avatar_iv);
        mTimeView = (TextView) itemView.findViewById(R.id.dynamic_comment_time_tv);
        mContentView = (TextView) itemView.findViewById(R.id.dynamic_comment_content_tv);
        mNameView = (TextView) itemView.findViewById(R.id.dynamic_comment_name_tv);

        mAvatarView.setOnClickListener(this);
        mNameView.setOnClickListener(this);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        // 14dp converted to pixels, passed to DynamicCompat.getComment as the text size for the
        // built content.
        mTextSize = ScreenUtils.dipToPx(getContext(), 14.0F);
        // Without this movement method, link spans in the content would not receive touches and
        // onLinkSpanClick would never fire.
        mContentView.setMovementMethod(SpanLinkMovementMethod.getInstance());
    }

    @Override
    public void bindLastItem(ViewData lastItem) {
        this.mLastItem = lastItem;
    }

    @Override
    public void bind(ViewData item, int position) {
        // Unchecked cast to CommentData; the click handlers read mComment, so they act on the most
        // recent bind.
        this.mComment = (CommentData) item.getData();
        // The comment icon only shows on the first comment item of a run
        if (mLastItem == null || mLastItem.getType() == 6) {
            mCommentView.setVisibility(View.INVISIBLE);
        } else {
            mCommentView.setVisibility(View.VISIBLE);
        }


        UserObject user = Cache.getUserRepository().get(mComment.getOwner());
        if (user != null) {
            ImageLoader.loadNormal(getContext(), user.getAvatarUrl(), mAvatarView);
            mNameView.setText(DynamicCompat.getName(mComment.getOwner()));
        } else {
            ImageLoader.loadDefaultAvatar(getContext(), mAvatarView);
            mNameView.setText("");
            // An update is requested only on a cache miss; the name stays blank until this row is
            // bound again.
            Cache.getUserRepository().update(mComment.getOwner());
        }

        mTimeView.setText(DateTime.getRelativeTime(getContext(), mComment.getTime()));
        // Passes the comment's target and content, with this holder as the listener for the user
        // spans it builds.
        mContentView.setText(DynamicCompat.getComment(getContext(), mComment.getTarget(), mComment.getContent(), mTextSize, this));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dynamic_comment_avatar_iv) {
            onViewAction(102, mComment.getOwner());

        } else if (id == R.id.dynamic_comment_name_tv) {
            onViewAction(102, mComment.getOwner());

        } else {
            // Any other view id, which in practice is the row itself, sends code 110 with the
            // whole comment.
            onViewAction(110, mComment);
        }
    }


    @Override
    public boolean onLongClick(View view) {
        onViewAction(111, mComment);
        // Returning true consumes the long press, so no click fires after it.
        return true;
    }

    @Override
    public void onLinkSpanClick(UserSpan span, View view) {
        onViewAction(102, span.getUserId());
    }
}

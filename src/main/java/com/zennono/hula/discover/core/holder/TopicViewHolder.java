/*
 * Binds one Dynamic into a topic row: subject title, owner avatar and name, friend and menu
 * controls, linkified content, time and counters. Every tap becomes a numbered onViewAction call.
 * bind stores the dynamic in mDynamic, which the click, long-click and link-span handlers all
 * read, so bind must run before any interaction; the subclasses call super.bind first for this
 * reason. Subject and user data come from Cache repositories. On a miss, the view is blanked and
 * an update is requested, and this method shows the data only when it runs again with the entry
 * cached. The holder listens to its own views and to the link spans built from the content.
 */
package com.zennono.hula.discover.core.holder;

import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.SubjectRepository;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.db.model.Subject;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Relation;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.UrlSpan;
import com.zennono.hula.core.ui.widgets.span.UserSpan;
import com.zennono.hula.core.ui.widgets.ximage.XImageView;
import com.zennono.hula.core.ui.widgets.xtext.ZTextView;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.link.Links;
import com.zennono.hula.discover.R;

/**
 * 话题
 */
public class TopicViewHolder extends BaseViewHolder<ViewData> implements
        View.OnClickListener, View.OnLongClickListener, LinkSpan.LinkSpanClickListener {

    // 专题
    private View mSubjectView;
    private TextView mTitleView;

    // 基础信息
    private XImageView mAvatarView;
    private TextView mNameTextView;
    private TextView mAddFriendView;
    private ImageView mMenuView;

    // 内容信息
    private TextView mTimeView;
    private ZTextView mContentView;

    // 按钮
    private TextView mFlowerView;
    private TextView mCommentView;
    private TextView mTransferView;

    // 动态
    private Dynamic mDynamic;

    /**
     * Returns the dynamic from the last bind, so subclasses can report it in their own click
     * actions. It is null before the first bind.
     */
    public Dynamic getDynamic() {
        return mDynamic;
    }

    public TopicViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);

        mSubjectView = itemView.findViewById(R.id.topic_item_subject_view);
        mTitleView = (TextView) itemView.findViewById(R.id.topic_item_subject_title_tv);
        mAvatarView = (XImageView) itemView.findViewById(R.id.topic_item_avatar_iv);
        mNameTextView = (TextView) itemView.findViewById(R.id.topic_item_name_tv);
        mAddFriendView = (TextView) itemView.findViewById(R.id.topic_item_add_friend_tv);
        mMenuView = (ImageView) itemView.findViewById(R.id.topic_item_menu_iv);
        mTimeView = (TextView) itemView.findViewById(R.id.topic_item_time_tv);
        mContentView = (ZTextView) itemView.findViewById(R.id.topic_item_content_tv);
        mFlowerView = (TextView) itemView.findViewById(R.id.topic_item_flower_btn);
        mCommentView = (TextView) itemView.findViewById(R.id.topic_item_comment_btn);
        mTransferView = (TextView) itemView.findViewById(R.id.topic_item_transfer_btn);

        // Each view below sends its click to onClick, which dispatches on the view id.
        mSubjectView.setOnClickListener(this);
        mAvatarView.setOnClickListener(this);
        mNameTextView.setOnClickListener(this);
        mAddFriendView.setOnClickListener(this);
        mMenuView.setOnClickListener(this);
        mContentView.setOnClickListener(this);
        mFlowerView.setOnClickListener(this);
        mCommentView.setOnClickListener(this);
        mTransferView.setOnClickListener(this);

        // Both long-click views share one handler, which reports the content text whether the name
        // or the content was pressed.
        mNameTextView.setOnLongClickListener(this);
        mContentView.setOnLongClickListener(this);

        // The row itself also routes clicks to onClick. There it counts as a content tap only if
        // the item view carries the id topic_item_root_view; unmatched ids do nothing.
        itemView.setOnClickListener(this);

    }

    @Override
    public void bind(ViewData data, int position) {
        // The cast is unchecked, so the ViewData passed here must wrap a Dynamic.
        mDynamic = (Dynamic) data.getData();

        // Hidden labels skip the subject lookup entirely, so no subject update is requested for
        // those rows.
        if (mDynamic.isHideLabel()) {
            // 隐藏起来
            mSubjectView.setVisibility(View.GONE);
        } else {
            mSubjectView.setVisibility(View.VISIBLE);

            SubjectRepository subjectRepository = Cache.getSubjectRepository();

            Subject subject = subjectRepository.get(mDynamic.getTid());
            // On a cache miss, the title is cleared rather than left over from the previously
            // bound row, and an update is requested for the topic id.
            if (subject == null) {
                // 设置信息为空
                mTitleView.setText("");
                // 触发更新
                subjectRepository.update(mDynamic.getTid());
            } else {
                mTitleView.setText(subject.getTitle());
            }
        }

        // <editor-fold defaultstate="collapsed" desc="用户信息">
        UserRepository userRepository = Cache.getUserRepository();

        // The owner id is boxed for both the lookup and the update call.
        UserObject user = userRepository.get(Integer.valueOf(mDynamic.getOwner()));
        // The else branch resets the avatar and name, so a reused holder does not keep the
        // previous row's user.
        if (user != null) {
            // 头像
            ImageLoader.loadNormal(getContext(), user.getAvatarUrl(), mAvatarView);

            // 昵称
            mNameTextView.setText(Users.getName(user));
        } else {
            // 头像
            ImageLoader.loadDefaultAvatar(getContext(), mAvatarView);

            // 昵称
            mNameTextView.setText("");

            // 触发更新
            userRepository.update(Integer.valueOf(mDynamic.getOwner()));
        }

        // The owner sees the menu and never the add-friend button. Other users never see the menu,
        // and see add-friend only while Relation says they are not already a friend.
        if (mDynamic.getOwner() == AppData.getUid().intValue()) {// 用户本人
            mAddFriendView.setVisibility(View.GONE);
            mMenuView.setVisibility(View.VISIBLE);
        } else { // 其他用户
            if (Relation.isFriend(mDynamic.getOwner())) {
                mAddFriendView.setVisibility(View.GONE);
            } else {
                mAddFriendView.setVisibility(View.VISIBLE);
            }
            mMenuView.setVisibility(View.GONE);
        }

        // The text is cleared as well as hidden, so spans from a previously bound row are not
        // kept.
        if (StringUtils.isEmpty(mDynamic.getContent())) {
            mContentView.setVisibility(View.GONE);
            mContentView.setText("");
        } else {
            mContentView.setVisibility(View.VISIBLE);
            // 内容
            SpannableString text = new SpannableString(mDynamic.getContent());
            // Links.addLinks is given this holder as the span listener, which is why taps on a
            // mention or URL arrive in onLinkSpanClick.
            Links.addLinks(text, this);
            mContentView.setText(text, TextView.BufferType.SPANNABLE);
        }
        // </editor-fold>

        // 时间
        mTimeView.setText(DateTime.getDateTime(Math.round(mDynamic.getTime())));

        // 转评
        mCommentView.setText(String.valueOf(mDynamic.getComment()));
        // Counts are shown as plain decimal strings, so zero appears as "0" rather than hiding the
        // button.
        mTransferView.setText(String.valueOf(mDynamic.getForward()));

        // 花
        mFlowerView.setText(String.valueOf(mDynamic.getFlower()));

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Avatar and name both send 102 with the owner id, and the content and root view both send
        // 105 with the dynamic id. The menu, flower and transfer actions carry the whole dynamic,
        // and the flower action also carries the button's rectangle.
        if (vId == R.id.topic_item_subject_view) {
            // 话题点击
            onViewAction(101, mDynamic.getTid());
        } else if (vId == R.id.topic_item_avatar_iv) {
            // 用户点击
            onViewAction(102, Integer.valueOf(mDynamic.getOwner()));
        } else if (vId == R.id.topic_item_name_tv) {
            // 用户点击
            onViewAction(102, Integer.valueOf(mDynamic.getOwner()));
        } else if (vId == R.id.topic_item_add_friend_tv) {
            // 加好友点击
            onViewAction(103, Integer.valueOf(mDynamic.getOwner()));
        } else if (vId == R.id.topic_item_menu_iv) {
            // 菜单点击
            onViewAction(121, mDynamic);
        } else if (vId == R.id.topic_item_content_tv) {
            // 内容点击
            onViewAction(105, mDynamic.getDid());
        } else if (vId == R.id.topic_item_flower_btn) {
            // 鲜花点击
            onViewAction(119, ViewTools.getViewRect(v), mDynamic);
        } else if (vId == R.id.topic_item_comment_btn) {
            // 评论点击
            onViewAction(107, mDynamic.getDid());
        } else if (vId == R.id.topic_item_transfer_btn) {
            // 转发点击
            onViewAction(108, mDynamic);
        } else if (vId == R.id.topic_item_root_view) {
            // 内容点击
            onViewAction(105, mDynamic.getDid());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // 内容长点击
        onViewAction(109, mDynamic.getContent());
        // Returning true consumes the long press, so the view's ordinary click is not fired after
        // it.
        return true;
    }

    @Override
    public void onLinkSpanClick(LinkSpan span, View view) {
        // Type 1 spans are cast to UserSpan and open the mentioned user with the same 102 action
        // as an avatar tap. Type 3 spans are cast to UrlSpan and report the URL from Links.getUrl
        // as 120. Any other type does nothing.
        switch (span.getLinkType()) {
            case 1://@
                UserSpan userSpan = (UserSpan) span;
                onViewAction(102, Integer.valueOf(userSpan.getUserId()));
                break;
            case 3://URL
                // 链接点击
                UrlSpan urlSpan = (UrlSpan) span;
                onViewAction(120, Links.getUrl(urlSpan.getUrl()));
                break;
        }
    }
}

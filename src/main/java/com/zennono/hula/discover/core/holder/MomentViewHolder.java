/*
 * Base holder for a moment row. bind reads a Dynamic from the row data, stores it in mDynamic, and
 * fills the avatar, owner name, body text, delete button, time, counters, lock and privacy tips,
 * plus an optional source block. The click, long-click and link-span callbacks read that stored
 * moment to emit view actions carrying ids or content. Subclasses add their media views, call this
 * bind first, and reach the moment through getDynamic. Each view whose state depends on the moment
 * is set in both directions of its branch, because a recycled holder keeps whatever the previous
 * row left.
 */
package com.zennono.hula.discover.core.holder;

import android.text.SpannableString;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.db.model.DyExtend;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.UrlSpan;
import com.zennono.hula.core.ui.widgets.span.UserSpan;
import com.zennono.hula.core.ui.widgets.ximage.XImageView;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.link.Links;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.DMMemory;
import com.zennono.hula.discover.core.DynamicCompat;
import com.zennono.hula.discover.core.widgets.ExpandableLayout;
import com.zennono.hula.smilies.factory.SmiliesFactory;

public class MomentViewHolder extends BaseViewHolder<ViewData>
        implements View.OnClickListener, View.OnLongClickListener,
        ExpandableLayout.OnExpandableListener, LinkSpan.LinkSpanClickListener {

    private XImageView mAvatarView;
    private TextView mOwnerView;
    private ExpandableLayout mExpandableView;
    private TextView mContentView;
    private View mMatterView;
    private ViewStub mSourceStub;
    private TextView mSouceContentView, mSouceTitleView;
    private ViewStub mLockStub;
    private TextView mTimeView;
    private TextView mDeleteView;
    private View mOptionsView;
    private TextView mCommentBtn;
    private TextView mLikeButton;
    private ViewStub mPrivacyStub;
    private Dynamic mDynamic;

    public Dynamic getDynamic(){
    	return mDynamic;
    }
    public MomentViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mAvatarView = itemView.findViewById(R.id.moment_item_avatar_iv);
        mOwnerView = itemView.findViewById(R.id.moment_item_owner_tv);
        mExpandableView = itemView.findViewById(R.id.moment_item_expandable_view);
        mContentView = itemView.findViewById(R.id.moment_item_content_tv);
        mMatterView = itemView.findViewById(R.id.moment_item_matter_info_view);
        mSourceStub = itemView.findViewById(R.id.moment_item_source_info_stub);
        // Views inside the stub do not exist until it is inflated. The listener looks them up and
        // wires the title's click at that point, so both fields are null before the first
        // inflation.
        mSourceStub.setOnInflateListener((viewStub, view) -> {
            mSouceTitleView = view.findViewById(R.id.moment_item_source_title_tv);
            mSouceContentView = view.findViewById(R.id.moment_item_source_content_tv);
            mSouceTitleView.setOnClickListener(this);
        });
        mLockStub = itemView.findViewById(R.id.moment_item_lock_vs);
        mTimeView = itemView.findViewById(R.id.moment_item_time_tv);
        mDeleteView = itemView.findViewById(R.id.moment_item_delete_tv);
        mOptionsView = itemView.findViewById(R.id.moment_item_options_view);
        mCommentBtn = itemView.findViewById(R.id.moment_item_comment_btn);
        mLikeButton = itemView.findViewById(R.id.moment_item_like_btn);
        mPrivacyStub = itemView.findViewById(R.id.moment_item_privacy_tip_vs);
        mAvatarView.setOnClickListener(this);
        mOwnerView.setOnClickListener(this);
        mMatterView.setOnClickListener(this);
        mContentView.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        mCommentBtn.setOnClickListener(this);
        mLikeButton.setOnClickListener(this);
        // The owner name, the plain content view and the expandable layout all long-click into the
        // same handler.
        mOwnerView.setOnLongClickListener(this);
        mContentView.setOnLongClickListener(this);
        mAvatarView.setShowMask(true);
        mExpandableView.setListener(this);
        mExpandableView.setOnLongClickListener(this);
    }

    @Override
    public void bind(ViewData data, int position) {
        mDynamic = (Dynamic) data.getData();
        UserRepository ur = Cache.getUserRepository();
        // This is a cached lookup; a null result means the user is not in the repository yet.
        UserObject owner = ur.get(mDynamic.getOwner());
        if (owner != null) {
            ImageLoader.loadNormal(getContext(), owner.getAvatarUrl(), mAvatarView);
            mOwnerView.setText(Users.getName(owner));
        } else {
            ImageLoader.loadDefaultAvatar(getContext(), mAvatarView);
            mOwnerView.setText("");
            // Asks the repository to update this owner id; this bind itself still shows the
            // placeholder avatar and an empty name.
            ur.update(mDynamic.getOwner());
        }
        if (StringUtils.isEmpty(mDynamic.getContent())) {
            mExpandableView.setVisibility(View.GONE);
            mContentView.setVisibility(View.GONE);
            mContentView.setText("");
        } else {
            String content = mDynamic.getContent();
            // Text longer than 200 characters goes to the plain text view, without link spans or
            // expand state. Text of 200 characters or fewer (say 150) goes through the expandable
            // layout with links added.
            if(content.length() > 200){
                mExpandableView.setVisibility(View.GONE);
                mContentView.setVisibility(View.VISIBLE);
                mContentView.setText(content);
            }else{
                mContentView.setVisibility(View.GONE);
                mExpandableView.setVisibility(View.VISIBLE);
                // Expand state is remembered per moment id in DMMemory, so a row that scrolls away
                // and is rebound reopens as the user left it.
                boolean expanded = DMMemory.expanded(mDynamic.getDid());

                SpannableString ss = new SpannableString(content);
                // Registers this holder as the span click listener, so mentions and urls in the
                // text end up in onLinkSpanClick.
                Links.addLinks(ss, this);
                mExpandableView.setText(mDynamic.getDid(),ss , expanded);
            }
        }
        // Delete is offered only when the moment's owner equals the signed-in uid.
        if(mDynamic.getOwner() == AppData.getUid().intValue()){
            mDeleteView.setVisibility(View.VISIBLE);
        }else{
            mDeleteView.setVisibility(View.GONE);
        }
        mTimeView.setText(DateTime.getDateTime(Math.round(mDynamic.getTime())));
        // Permission 0 shows the comment and like counters. Any other value hides them behind the
        // lock stub, and the privacy tip then appears only when the moment is flagged as details.
        if (mDynamic.getPermission() == 0) {
            mLockStub.setVisibility(View.GONE);
            mOptionsView.setVisibility(View.VISIBLE);
            mCommentBtn.setText(String.valueOf(mDynamic.getComment()));
            mLikeButton.setText(String.valueOf(mDynamic.getLike()));
            mPrivacyStub.setVisibility(View.GONE);
        } else {
            mLockStub.setVisibility(View.VISIBLE);
            mOptionsView.setVisibility(View.GONE);
            mPrivacyStub.setVisibility(mDynamic.isDetails() ? View.VISIBLE : View.GONE);
        }
        // Both drawables are set explicitly so a recycled holder does not carry the previous row's
        // like state.
        if (mDynamic.isLike()) {
            CompatUtils.setDrawableStart(getContext(), R.drawable.icon_dynamic_like_checked, mLikeButton);
        } else {
            CompatUtils.setDrawableStart(getContext(), R.drawable.icon_dynamic_like_normal, mLikeButton);
        }
        DyExtend dyExtend = mDynamic.getDyExtend();
        if (dyExtend != null && dyExtend.fromSource()) {
            mMatterView.setBackgroundResource(R.color.black_05);
            // Making the stub visible inflates it on first use. That runs the inflate listener and
            // assigns mSouceTitleView and mSouceContentView before the next line reads them; later
            // calls only toggle the inflated view.
            mSourceStub.setVisibility(View.VISIBLE);
            mSouceTitleView.setText(DynamicCompat.getSourceTitle(dyExtend));
            if (!StringUtils.isEmpty(dyExtend.getSource())) {
                mSouceContentView.setVisibility(View.VISIBLE);
                // The view's current text size in pixels is handed to SmiliesFactory.build along
                // with the source text.
                int size = (int) mSouceContentView.getTextSize();
                CharSequence sb = SmiliesFactory.build(getContext(), size, dyExtend.getSource());
                mSouceContentView.setText(sb);
            } else {
                mSouceContentView.setVisibility(View.GONE);
            }
        } else {
            mMatterView.setBackgroundResource(R.color.transparent);
            mSourceStub.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each action code is paired with the argument its receiver gets: the owner id, the
        // content text, the moment id, the like flag or the whole moment. The avatar and the owner
        // name send the same action.
        int id = v.getId();
        if (id == R.id.moment_item_avatar_iv) {
            onViewAction(102, mDynamic.getOwner());
        } else if (id == R.id.moment_item_owner_tv) {
            onViewAction(102, mDynamic.getOwner());
        } else if (id == R.id.moment_item_content_tv) {
            onViewAction(113, mDynamic.getContent());
        } else if (id == R.id.moment_item_delete_tv) {
            onViewAction(104, mDynamic.getDid());
        } else if (id == R.id.moment_item_comment_btn) {
            onViewAction(107, mDynamic.getDid());
        } else if (id == R.id.moment_item_like_btn) {
            onViewAction(112, mDynamic.getDid(), mDynamic.isLike());
        } else if (id == R.id.moment_item_matter_info_view) {
            onViewAction(123, mDynamic);
        } else if (id == R.id.moment_item_source_title_tv) {
            DyExtend dyExtend = mDynamic.getDyExtend();
            // A source owner of zero or less produces no action at all.
            if(dyExtend != null && dyExtend.getSourceOwner() > 0){
                onViewAction(102, dyExtend.getSourceOwner());
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click is delivered for the same touch.
        onViewAction(109, mDynamic.getContent());
        return true;
    }

    @Override
    public void onExpandStateChanged(String id, boolean state) {
    	// Stores the state under the moment id that bind passed to setText; bind later reads it
    	// back through DMMemory.expanded.
    	DMMemory.setExpanded(id, state);
    }

    @Override
    public void onLinkSpanClick(LinkSpan s, View widget) {
        // link type 1 is a user mention, 3 is a web url
        switch (s.getLinkType()){
            case 1:
                onViewAction(102, ((UserSpan)s).getUserId());
                break;
            case 3:
                // The raw span url goes through Links.getUrl before it is sent. Link types other
                // than 1 and 3 are ignored.
                String url=Links.getUrl(((UrlSpan)s).getUrl());
                onViewAction(120, url);
                break;
        }
    }
}

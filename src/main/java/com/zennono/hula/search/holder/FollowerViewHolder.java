/*
 * Shows one follower row by resolving the result's uid through the user cache. bind fills the
 * avatar and display name from the cached UserObject, or a default avatar and the default nickname
 * when the uid is not cached. Clicking the row reports ON_FOLLOWER_ITEM_CLICK through
 * onViewAction.
 */
package com.zennono.hula.search.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.SearchResultData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.search.R;
import com.zennono.hula.search.adapter.SearchAction;

public class FollowerViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {
    private ImageView mIconView;
    private TextView mNameView;

    public FollowerViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mIconView = itemView.findViewById(R.id.search_follower_icon_iv);
        mNameView = itemView.findViewById(R.id.search_follower_name_tv);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData viewData, int position) {
        SearchResultData data = (SearchResultData) viewData.getData();
        // Only the cache is read: a user missing from it is shown with placeholders, and bind does
        // not fetch it.
        UserObject user = Cache.getUserRepository().get(data.getUid());
        if (user != null) {
            ImageLoader.loadNormal(getContext(), user.getAvatarUrl(), mIconView);
            mNameView.setText(Users.getName(user));
        } else {
            // Both branches set both the icon and the name, so a recycled row never shows the
            // previous follower.
            ImageLoader.loadDefaultAvatar(getContext(), mIconView);
            mNameView.setText(R.string.default_nick_name);
        }
    }

    @Override
    public void onClick(View v) {
        onViewAction(SearchAction.ON_FOLLOWER_ITEM_CLICK);
    }
}

/*
 * Shows one user row from a search. bind reads a SearchUserResult from the ViewData and fills the
 * avatar, the name and an optional description. A click anywhere on the row reports
 * ON_USER_ITEM_CLICK through onViewAction.
 */
package com.zennono.hula.search.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.search.R;
import com.zennono.hula.search.adapter.SearchAction;
import com.zennono.hula.search.result.SearchUserResult;

public class ContactViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {
    private ImageView mAvatarView;
    private TextView mNameView;
    private TextView mDescView;

    public ContactViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mAvatarView = itemView.findViewById(R.id.search_user_avatar_iv);
        mNameView = itemView.findViewById(R.id.search_user_name_tv);
        mDescView = itemView.findViewById(R.id.search_user_desc_tv);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onViewAction(SearchAction.ON_USER_ITEM_CLICK);
    }

    @Override
    public void bind(ViewData viewData, int position) {
        // The payload must be a SearchUserResult; any other type throws ClassCastException here.
        SearchUserResult userResult = (SearchUserResult) viewData.getData();
        ImageLoader.loadNormal(mAvatarView.getContext(), userResult.getAvatar(), mAvatarView);
        mNameView.setText(userResult.getTitle());
        // Only null hides the description; an empty string still leaves the line visible with no
        // text. Both branches set visibility, so a recycled row never keeps the previous user's
        // state.
        if (userResult.getContent() != null) {
            mDescView.setText(userResult.getContent());
            mDescView.setVisibility(View.VISIBLE);
        } else {
            mDescView.setVisibility(View.GONE);
        }
    }
}

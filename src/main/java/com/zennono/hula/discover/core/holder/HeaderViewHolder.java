/*
 * Fills a header row from HeaderData: avatar, nickname and signature from the user cache, and a
 * cover image in the background view. On a cache miss it loads the default avatar and asks the
 * repository to update that user. Avatar and cover taps report the header's user id with codes 102
 * and 118; onClick relies on bind having set mHeaderData.
 */
package com.zennono.hula.discover.core.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.ximage.XImageView;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.data.HeaderData;

public class HeaderViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

    private ImageView mSurfaceView;
    private XImageView mAvatarView;
    private TextView mNameView;
    private TextView mSignatureView;
    private HeaderData mHeaderData;

    public HeaderViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mSurfaceView = (ImageView) itemView.findViewById(R.id.dynamic_surface_background_iv);
        mAvatarView = (XImageView) itemView.findViewById(R.id.dynamic_surface_avatar_iv);
        mNameView = (TextView) itemView.findViewById(R.id.dynamic_surface_name_tv);
        mSignatureView = (TextView) itemView.findViewById(R.id.dynamic_surface_signature_tv);
        mAvatarView.setOnClickListener(this);
        mSurfaceView.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData item, int position) {

        mHeaderData = (HeaderData) item.getData();

        setBasicInfo(mHeaderData);
        loadCover(mHeaderData);
    }

    private void setBasicInfo(HeaderData data) {
        UserObject user = Cache.getUserRepository().get(data.getUserId());
        if (user != null) {
            ImageLoader.loadNormal(getContext(), user.getAvatarUrl(), mAvatarView);
            mNameView.setText(user.getNickName());
            mSignatureView.setText(user.getSignature());
        } else {
            // Only the avatar is reset on a miss; the name and signature views keep whatever text
            // they already held.
            ImageLoader.loadDefaultAvatar(getContext(), mAvatarView);
            Cache.getUserRepository().update(data.getUserId());
        }
    }

    private void loadCover(HeaderData data) {
        String cover = data.getCover();
        if (!StringUtils.isEmpty(cover)) {
            // Clearing before loading drops any earlier image request on this view, so a recycled
            // header does not show the previous cover; the cover is then loaded with the
            // "_720x720" suffix.
            ImageLoader.clear(getContext(), mSurfaceView);
            ImageLoader.loadCover(getContext(), cover, "_720x720", mSurfaceView);
        } else {


            // A null or empty cover falls back to the bundled default_image_surface drawable,
            // again after clearing the view.
            ImageLoader.clear(getContext(), mSurfaceView);
            ImageLoader.loadRes(getContext(), R.drawable.default_image_surface, mSurfaceView);

        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.dynamic_surface_avatar_iv) {
            onViewAction(102, mHeaderData.getUserId());

        } else if (view.getId() == R.id.dynamic_surface_background_iv) {
            // Background taps send code 118, and avatar taps send 102, both with the same user id.
            onViewAction(118, mHeaderData.getUserId());
        }
    }
}

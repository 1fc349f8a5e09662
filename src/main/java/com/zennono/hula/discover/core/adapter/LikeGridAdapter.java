/*
 * Supplies one avatar cell per like entry to a grid, reading each liker's profile from the user
 * repository. The list given to setList is kept by reference and used as is; until one is set, the
 * grid is empty.
 */
package com.zennono.hula.discover.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.LikeData;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.ximage.XImageView;
import com.zennono.hula.discover.R;

import java.util.List;

public class LikeGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<LikeData> mList;

    public LikeGridAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<LikeData> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public LikeData getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when given, and the inflated layout's root is cast to XImageView. On a
     * cache miss the default avatar is shown and the repository is asked to update that uid, so a
     * later redraw can show the real avatar.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dynamic_like_icon_layout, parent, false);
        }

        XImageView view = (XImageView) convertView;
        LikeData item = getItem(position);
        if(item != null) {
            UserObject user = Cache.getUserRepository().get(item.getUid());
            if (user == null) {
                ImageLoader.loadDefaultAvatar(mContext, view);
                Cache.getUserRepository().update(item.getUid());
            } else {
                ImageLoader.loadNormal(mContext, user.getAvatarUrl(), view);
            }
        }

        return convertView;
    }
}

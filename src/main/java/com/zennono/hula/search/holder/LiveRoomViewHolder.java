/*
 * Shows one voice room row. The result's room id is resolved through the room cache, and the icon,
 * title, description, flag image, first tag and a level badge are filled from the cached
 * RoomObject. When the room is not cached, every part is reset to a default image, empty text or
 * hidden, so a recycled row never keeps a previous room. A click on the row reports
 * ON_VOICE_ROOM_CLICK through onViewAction.
 */
package com.zennono.hula.search.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.SearchResultData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.search.R;
import com.zennono.hula.search.adapter.SearchAction;

public class LiveRoomViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {
    private ImageView mIconView;
    private ImageView mFlagView;
    private ImageView mLevelView;
    private TextView mTagView;
    private TextView mTitleView;
    private TextView mDescView;

    public LiveRoomViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        itemView.setOnClickListener(this);
        mIconView = itemView.findViewById(R.id.voice_room_item_icon_iv);
        mLevelView = itemView.findViewById(R.id.voice_room_item_level_iv);
        mTitleView = itemView.findViewById(R.id.voice_room_item_title_tv);
        mFlagView = itemView.findViewById(R.id.voice_room_item_flag_tv);
        mTagView = itemView.findViewById(R.id.voice_room_item_tag_tv);
        mDescView = itemView.findViewById(R.id.voice_room_item_desc_tv);
    }

    @Override
    public void bind(ViewData viewData, int position) {
        SearchResultData data = (SearchResultData) viewData.getData();
        // Only cached rooms render. getRid selects the room, and a cache miss takes the reset
        // branch below.
        RoomObject item = Cache.getRoomRepository().get(data.getRid());
        if (item != null) {
            ImageLoader.loadLive(getContext(), item.getIcon(), "_256x256", mIconView);
            mDescView.setText(item.getContent());
            mTitleView.setText(item.getTitle());
            // The flag is shown only when the code is non-empty, and that code is what is passed
            // to loadFlag; otherwise the flag is hidden.
            if (!StringUtils.isEmpty(item.getCode())) {
                ImageLoader.loadFlag(mFlagView.getContext(), item.getCode(), mFlagView);
                mFlagView.setVisibility(View.VISIBLE);
            } else {
                mFlagView.setVisibility(View.GONE);
            }
            int[] tags = item.getTag();
            // Only the first tag is shown. It is turned into a string key and looked up in
            // LanguageManager's CONFIG_TAG table; for example, tags {5, 9} give key "5" and the
            // text stored for it. A null or empty array hides the tag.
            if (tags != null && tags.length > 0) {
                mTagView.setVisibility(View.VISIBLE);
                String key = String.valueOf(tags[0]);
                String tag = LanguageManager.getValue(LanguageManager.CONFIG_TAG, key);
                mTagView.setText(tag);
            } else {
                mTagView.setVisibility(View.GONE);
            }
            // Decor ids 1 to 4 each show their own level drawable. Any other id, including 0 or a
            // negative value, hides the badge through the default case, which may come first
            // because a Java switch matches cases regardless of their order.
            switch (item.getDecorId()) {
                default:
                    mLevelView.setVisibility(View.GONE);
                    break;
                case 1:
                    mLevelView.setVisibility(View.VISIBLE);
                    mLevelView.setImageResource(R.drawable.voice_room_level_1);
                    break;
                case 2:
                    mLevelView.setVisibility(View.VISIBLE);
                    mLevelView.setImageResource(R.drawable.voice_room_level_2);
                    break;
                case 3:
                    mLevelView.setVisibility(View.VISIBLE);
                    mLevelView.setImageResource(R.drawable.voice_room_level_3);
                    break;
                case 4:
                    mLevelView.setVisibility(View.VISIBLE);
                    mLevelView.setImageResource(R.drawable.voice_room_level_4);
                    break;
            }
        } else {
            ImageLoader.loadDefaultImage(getContext(), mIconView);
            mDescView.setText("");
            mTitleView.setText("");
            mTagView.setVisibility(View.GONE);
            mLevelView.setVisibility(View.GONE);
            mFlagView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        onViewAction(SearchAction.ON_VOICE_ROOM_CLICK);
    }
}

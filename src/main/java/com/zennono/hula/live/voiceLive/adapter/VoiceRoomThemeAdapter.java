/*
 * Lists every live theme loaded once from ThemeDBManager and marks each one as selected, owned
 * with days left, or for sale with price and duration. Ownership is a map from theme id to expiry
 * time in milliseconds, filled by updateOwnedList and addTheme, while setSelected stores the
 * chosen theme id. These setters only change state, so items show the change the next time they
 * are bound. Clicks report the adapter position, which getItem maps back to its theme.
 */
package com.zennono.hula.live.voiceLive.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.UserLiveThemeData;
import com.zennono.hula.core.db.mgt.ThemeDBManager;
import com.zennono.hula.core.db.model.LiveTheme;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomThemeAdapter extends RecyclerView.Adapter<VoiceRoomThemeAdapter.VoiceRoomThemeViewHolder> {
    private SimpleOnItemClickListener mListener;
    /**
     * Theme id to expiry time in milliseconds; entries are added or overwritten but never removed
     * by this adapter.
     */
    private SparseArray<Long> mOwnedArr;
    private List<LiveTheme> mDataList;
    /**
     * Holds a theme id, not a position; its default of 0 selects whichever theme, if any, has tid
     * 0.
     */
    private int mSelected;

    public VoiceRoomThemeAdapter(SimpleOnItemClickListener listener) {
        mOwnedArr = new SparseArray<>();
        mDataList = new ArrayList<>();
        // The theme list is copied once here, so later database changes do not reach this adapter.
        mDataList.addAll(ThemeDBManager.getInstance().getList());
        mListener = listener;
    }

    /**
     * Merges rather than replaces: a null or empty list changes nothing, ids missing from the list
     * keep their old entries, and a repeated id keeps its last expiry time.
     */
    public void updateOwnedList(List<UserLiveThemeData> list) {
        if (list != null && !list.isEmpty()) {
            for (UserLiveThemeData liveThemeData : list) {
                mOwnedArr.put(liveThemeData.getThemeId(), liveThemeData.getExpireTime());
            }
        }
    }

    public void addTheme(int tid, long time) {
        mOwnedArr.put(tid, time);
    }

    /**
     * True for any stored id, even one whose expiry time has already passed.
     */
    public boolean isOwner(int tid) {
        return mOwnedArr.indexOfKey(tid) >= 0;
    }

    private long getTime(int tid) {
        // Returns -1 when the id is absent, which makes expireTime - now negative in bind, so the
        // theme shows its price.
        return mOwnedArr.get(tid, -1L);
    }

    public void setSelected(int tid) {
        mSelected = tid;
    }

    @NonNull
    @Override
    public VoiceRoomThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_room_theme_layout, parent, false);
        return new VoiceRoomThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceRoomThemeViewHolder holder, int position) {
        holder.bind(getItem(position), mSelected);
    }

    public LiveTheme getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class VoiceRoomThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImageView;
        private ImageView mSelectedView;
        private TextView mOwnerView;
        private TextView mTitleView;
        private ImageView mPriceIconView;
        private TextView mPriceNumView;
        private TextView mTimeView;

        VoiceRoomThemeViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.voice_room_theme_image_iv);
            mSelectedView = itemView.findViewById(R.id.voice_room_theme_selected_iv);
            mOwnerView = itemView.findViewById(R.id.voice_room_theme_owner_tv);
            mTitleView = itemView.findViewById(R.id.voice_room_theme_title_tv);
            mPriceIconView = itemView.findViewById(R.id.voice_room_theme_price_iv);
            mPriceNumView = itemView.findViewById(R.id.voice_room_theme_price_tv);
            mTimeView = itemView.findViewById(R.id.voice_room_theme_time_tv);

            itemView.setOnClickListener(this);
            // The owner badge is tilted 45 degrees for right-to-left layouts and -45 otherwise, so
            // it leans into the matching corner.
            mOwnerView.setRotation(ApolloUtils.isRtl() ? 45 : -45);
        }

        public void bind(LiveTheme liveTheme, int selected) {
            ImageLoader.loadLiveTheme(mImageView.getContext(), liveTheme.getIcon(), "_720x720", mImageView);
            mSelectedView.setVisibility(selected == liveTheme.getTid() ? View.VISIBLE : View.GONE);
            mTitleView.setText(LanguageManager.getValue(LanguageManager.CONFIG_THEME, liveTheme.getName()));

            // Type 1 themes always show as owned with no price; the time view is INVISIBLE, so it
            // keeps its space in the layout.
            if (liveTheme.getType() == 1) {
                mOwnerView.setVisibility(View.VISIBLE);
                mPriceIconView.setVisibility(View.GONE);
                mPriceNumView.setVisibility(View.GONE);
                mTimeView.setVisibility(View.INVISIBLE);
            } else {
                long expireTime = getTime(liveTheme.getTid());
                long nowTime = System.currentTimeMillis();
                // Owned and not yet expired: e.g. an expiry one hour ahead gives a positive gap,
                // so the days left come from TimeUtils.getDays(now, expire).
                if (expireTime - nowTime > 0) {
                    mOwnerView.setVisibility(View.VISIBLE);
                    mPriceIconView.setVisibility(View.GONE);
                    mPriceNumView.setVisibility(View.GONE);
                    mTimeView.setVisibility(View.VISIBLE);
                    mTimeView.setText(StringUtils.format(R.string.voice_room_theme_expired_time, String.valueOf(TimeUtils.getDays(nowTime, expireTime))));
                } else {
                    // Not owned or expired: the badge is hidden and the theme's price and extend
                    // duration are shown instead.
                    mOwnerView.setVisibility(View.GONE);
                    VoiceRoomViews.setVoiceRoomThemePrice(mPriceIconView, mPriceNumView, liveTheme.getPrice());
                    VoiceRoomViews.setVoiceRoomThemeDuration(mTimeView, liveTheme.getExtend());
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Passes the adapter position, which callers turn into a theme through getItem;
                // RecyclerView gives NO_POSITION (-1) if the holder is not yet laid out.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}

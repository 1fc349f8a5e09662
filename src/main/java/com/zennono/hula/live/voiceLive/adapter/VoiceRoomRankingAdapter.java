/*
 * Shows a voice room ranking. Position 0 is a header with the ranking total, the last update time
 * and the first-placed user, and every later position is a ranked user row. The data list, the
 * total and the time are fixed at construction. User names, avatars, gender and medal are looked
 * up in the user cache by uid at bind time. Clicks from either row type go to the
 * SimpleOnItemClickListener as a position.
 */
package com.zennono.hula.live.voiceLive.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomRankingAdapter extends RecyclerView.Adapter<BaseViewHolder<RankingItemData>> {

    private Context mContext;
    /**
     * Copy of the constructor list, or null when that list is null or empty.
     */
    private List<RankingItemData> mDataList;
    private SimpleOnItemClickListener mListener;

    /**
     * Total shown in the header, formatted with NumUtils.
     */
    private int mRankingHints;
    /**
     * Passed to DateTime.getShortTime to build the header's update-time text.
     */
    private long mUpdateTime;

    public VoiceRoomRankingAdapter(Context context, SimpleOnItemClickListener listener, List<RankingItemData> list, int hints, long updateTime) {
        mContext = context;
        mListener = listener;
        mRankingHints = hints;
        mUpdateTime = updateTime;

        // Copying into a new list means later changes to the caller's list do not alter the rows,
        // though the item objects are shared.
        if (list != null && !list.isEmpty()) {
            mDataList = new ArrayList<>();
            mDataList.addAll(list);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder<RankingItemData> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor context rather than the parent's context.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_voice_room_ranking_header_layout, parent, false);
            return new VoiceRoomRankingHeaderViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_voice_room_ranking_layout, parent, false);
            return new VoiceRoomRankingItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<RankingItemData> holder, int position) {
        holder.bind(getItem(position), position);
    }

    public RankingItemData getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItem is never reached for it.
        return null == mDataList ? 0 : mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row uses the header layout, and it still shows the data of item 0.
        return position == 0 ? 0 : 1;
    }

    /**
     * Row for each ranked user after the first.
     */
    public class VoiceRoomRankingItemViewHolder extends BaseViewHolder<RankingItemData> implements View.OnClickListener {
        private TextView mIndexView;
        private ImageView mAvatarView;
        private ImageView mMedalView;
        private TextView mNameView;
        private ImageView mGenderView;
        private TextView mCharmView;

        VoiceRoomRankingItemViewHolder(View itemView) {
            super(itemView);
            mIndexView = (TextView) itemView.findViewById(R.id.voice_room_ranking_item_index_tv);
            mAvatarView = (ImageView) itemView.findViewById(R.id.voice_room_ranking_item_avatar_iv);
            mMedalView = (ImageView) itemView.findViewById(R.id.voice_room_ranking_item_medal_iv);
            mNameView = (TextView) itemView.findViewById(R.id.voice_room_ranking_item_name_tv);
            mGenderView = (ImageView) itemView.findViewById(R.id.voice_room_ranking_item_gender_iv);
            mCharmView = (TextView) itemView.findViewById(R.id.voice_room_ranking_item_charm_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(RankingItemData data, int position) {
            // The rank number comes from the data, not from the adapter position.
            mIndexView.setText(String.valueOf(data.getRank()));
            mCharmView.setText(NumUtils.getNumber(data.getHits()));

            // User details are read from the cache on each bind. A missing user gets the default
            // avatar and a cleared name, medal and gender, so a recycled row shows nothing stale.
            UserObject user = Cache.getUserRepository().get(data.getUid());
            if (user != null) {
                ImageLoader.loadMedium(mContext, user.getAvatarUrl(), mAvatarView);
                mNameView.setText(Users.getName(user));
                VoiceRoomViews.setVoiceRoomUserGender(mGenderView, user.getSex());
                VoiceRoomViews.setVoiceRoomUserMedal(mMedalView, user.getVip());
            } else {
                ImageLoader.loadDefaultAvatar(mContext, mAvatarView);
                mNameView.setText(null);
                mMedalView.setImageBitmap(null);
                mGenderView.setImageBitmap(null);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION while updates are pending.
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Header for item 0; unlike the user rows it has no rank number or medal view, and only its
     * avatar is clickable.
     */
    public class VoiceRoomRankingHeaderViewHolder extends BaseViewHolder<RankingItemData> implements View.OnClickListener {
        private TextView mTotalView;
        private TextView mTimeView;

        private ImageView mAvatarView;
        private TextView mNameView;
        private ImageView mGenderView;
        private TextView mCharmView;

        VoiceRoomRankingHeaderViewHolder(View itemView) {
            super(itemView);
            mTotalView = (TextView) itemView.findViewById(R.id.voice_room_ranking_total_tv);
            mTimeView = (TextView) itemView.findViewById(R.id.voice_room_ranking_time_tv);
            mAvatarView = (ImageView) itemView.findViewById(R.id.voice_room_ranking_avatar_tv);
            mNameView = (TextView) itemView.findViewById(R.id.voice_room_ranking_item_name_tv);
            mGenderView = (ImageView) itemView.findViewById(R.id.voice_room_ranking_item_gender_iv);
            mCharmView = (TextView) itemView.findViewById(R.id.voice_room_ranking_item_charm_tv);
            mAvatarView.setOnClickListener(this);
        }

        @Override
        public void bind(RankingItemData data, int position) {
            // The total and the time come from adapter fields, not from the bound item.
            mTotalView.setText(NumUtils.getNumber(mRankingHints));
            mTimeView.setText(StringUtils.format(R.string.voice_room_ranking_update_time, DateTime.getShortTime(mUpdateTime)));
            mCharmView.setText(NumUtils.getNumber(data.getHits()));

            UserObject user = Cache.getUserRepository().get(data.getUid());
            if (user != null) {
                ImageLoader.loadMedium(mContext, user.getAvatarUrl(), mAvatarView);
                mNameView.setText(Users.getName(user));
                VoiceRoomViews.setVoiceRoomUserGender(mGenderView, user.getSex());
            } else {
                ImageLoader.loadDefaultAvatar(mContext, mAvatarView);
                mNameView.setText(null);
                mGenderView.setImageBitmap(null);
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Always reports position 0, the header's place in the list.
                mListener.onItemClick(0);
            }
        }

    }

}

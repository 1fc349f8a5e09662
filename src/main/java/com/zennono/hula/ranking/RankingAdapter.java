/*
 * Feeds a RecyclerView with ranking rows and picks one of six holder kinds from the constructor's
 * type and subclass pair and the row position. getItemViewType chooses the kind,
 * onCreateViewHolder inflates one of three shared layouts for it, and onBindViewHolder hands the
 * row's RankingItemData to that holder's bind. Each holder looks up the row's uid or rid through
 * the Cache repositories and fills avatar, name and score, or shows a placeholder and a blank name
 * when the lookup returns null. Rows are replaced in bulk through updateList, and a click on any
 * row goes to the shared listener with the holder's adapter position.
 */
package com.zennono.hula.ranking;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.widgets.ximage.RoundedImageView;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<BaseViewHolder<RankingItemData>> {

    /**
     * Room kinds are 1 to 3 and user kinds 4 to 6; each room kind shares its layout with the
     * matching user kind (header, item, cell), and only the holder class differs.
     */
    private static final int TYPE_ROOM_HEADER = 1;
    private static final int TYPE_ROOM_ITEM = 2;
    private static final int TYPE_ROOM_CELL = 3;

    private static final int TYPE_USER_HEADER = 4;
    private static final int TYPE_USER_ITEM = 5;
    private static final int TYPE_USER_CELL = 6;

    /**
     * Used both for inflating layouts and as the context for every image load in the holders.
     */
    private Context mContext;
    /**
     * Shared by all holders; may be null, and each onClick checks for that before calling it.
     */
    private SimpleOnItemClickListener mListener;
    /**
     * A value of 1 selects room holders, and any other value selects user holders.
     */
    private int mType;
    /**
     * A value of 1 makes every row a cell; any other value gives a header at position 0 and item
     * rows after it.
     */
    private int mSubclass;
    /**
     * Owned by the adapter and never null; only updateList changes its contents.
     */
    private List<RankingItemData> mDataList;

    RankingAdapter(Context context, SimpleOnItemClickListener listener, int type, int subclass) {
        mContext = context;
        mListener = listener;
        mType = type;
        mSubclass = subclass;

        mDataList = new ArrayList<>();
    }

    /**
     * Clears the rows and copies in the new ones, so a null or empty list leaves the adapter with
     * zero rows. No change notification is sent here, so the RecyclerView shows the new rows only
     * after the caller notifies it.
     */
    public void updateList(List<RankingItemData> list) {
        mDataList.clear();
        if (list != null && !list.isEmpty()) {
            mDataList.addAll(list);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder<RankingItemData> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder<RankingItemData> holder;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view;
        // TYPE_USER_CELL shares its branch with default, so any unknown viewType also gets a user
        // cell.
        switch (viewType) {
            case TYPE_ROOM_HEADER:
                // Room and user headers inflate the same header layout; the holders differ only in
                // what they hide and bind.
                view = inflater.inflate(R.layout.item_ranking_style1_header_layout,
                        parent, false);
                holder = new RankingRoomHeaderViewHolder(view);
                break;
            case TYPE_ROOM_ITEM:
                view = inflater.inflate(R.layout.item_ranking_style1_layout, parent, false);
                holder = new RankingRoomItemViewHolder(view);
                break;
            case TYPE_ROOM_CELL:
                view = inflater.inflate(R.layout.item_ranking_style2_layout, parent, false);
                holder = new RankingRoomCellViewHolder(view);
                break;
            case TYPE_USER_HEADER:
                view = inflater.inflate(R.layout.item_ranking_style1_header_layout, parent, false);
                holder = new RankingUserHeaderViewHolder(view);
                break;
            case TYPE_USER_ITEM:
                view = inflater.inflate(R.layout.item_ranking_style1_layout, parent, false);
                holder = new RankingUserItemViewHolder(view);
                break;
            case TYPE_USER_CELL:
            default:
                view = inflater.inflate(R.layout.item_ranking_style2_layout, parent, false);
                holder = new RankingUserCellViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<RankingItemData> holder, int position) {
        // The holders here use only the item; the position argument is passed on but not read by
        // any bind below.
        holder.bind(getItem(position), position);
    }

    /**
     * Relies on ArrayList.get, so a position outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public RankingItemData getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Example: with mType 1 and mSubclass 0, position 0 gives TYPE_ROOM_HEADER (1) and
        // position 5 gives TYPE_ROOM_ITEM (2); with mType 2 and mSubclass 1, every position gives
        // TYPE_USER_CELL (6).
        if (mType == 1) {

            if (mSubclass == 1) {
                type = TYPE_ROOM_CELL;
            } else {
                if (position == 0) {
                    type = TYPE_ROOM_HEADER;
                } else {
                    type = TYPE_ROOM_ITEM;
                }
            }
        } else {
            if (mSubclass == 1) {
                type = TYPE_USER_CELL;
            } else {
                if (position == 0) {
                    type = TYPE_USER_HEADER;
                } else {
                    type = TYPE_USER_ITEM;
                }
            }
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Binds the top row of a user list: avatar, name, gender, VIP medal and hits, with no rank
     * decoration.
     */
    private class RankingUserHeaderViewHolder extends BaseViewHolder<RankingItemData> implements View.OnClickListener {

        private ImageView mAvatarView;
        private TextView mNameView;
        private ImageView mGenderView;
        private ImageView mMedalView;
        private TextView mCharmView;

        RankingUserHeaderViewHolder(View v) {
            super(v);

            mAvatarView = v.findViewById(R.id.ranking_item_avatar_tv);
            mNameView = v.findViewById(R.id.ranking_item_name_tv);
            mGenderView = v.findViewById(R.id.ranking_item_gender_iv);
            mMedalView = v.findViewById(R.id.ranking_item_medal_iv);

            mCharmView = v.findViewById(R.id.ranking_item_charm_tv);
            v.setOnClickListener(this);
        }

        @Override
        public void bind(RankingItemData item, int position) {

            // The score is set before the user lookup, so it shows even when the user is not in
            // the cache.
            mCharmView.setText(NumUtils.getNumber(item.getHits()));

            UserObject user = Cache.getUserRepository().get(item.getUid());
            if (user != null) {
                ImageLoader.loadNormal(mContext, user.getAvatarUrl(), mAvatarView);
                mNameView.setText(Users.getName(user));

                HulaTools.setUserVipMedal(mMedalView, user.getVip());
                HulaTools.setUserGenderImage2(mGenderView, user.getSex());
                // The medal shows only for a VIP level above 0; INVISIBLE keeps its space, so the
                // row layout does not shift.
                mMedalView.setVisibility(user.getVip() > 0 ? View.VISIBLE : View.INVISIBLE);

            } else { // 用户对象没有获取到
                // Gender and medal are set to GONE so a recycled holder does not keep the previous
                // user's icons.
                ImageLoader.loadPlaceHolder(mContext, mAvatarView);
                mGenderView.setVisibility(View.GONE);
                mMedalView.setVisibility(View.GONE);
                mNameView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a layout is
                // pending, and that value is passed to the listener unchanged.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Binds the top row of a room list; rooms have no gender or medal, so both views are hidden
     * once here and never shown by bind.
     */
    private class RankingRoomHeaderViewHolder extends BaseViewHolder<RankingItemData> implements View.OnClickListener {

        private ImageView mAvatarView;
        private TextView mNameView;
        private ImageView mGenderView;
        private ImageView mMedalView;
        private TextView mCharmView;

        RankingRoomHeaderViewHolder(View v) {
            super(v);

            mAvatarView = v.findViewById(R.id.ranking_item_avatar_tv);
            mNameView = v.findViewById(R.id.ranking_item_name_tv);
            mGenderView = v.findViewById(R.id.ranking_item_gender_iv);
            mMedalView = v.findViewById(R.id.ranking_item_medal_iv);

            mCharmView = v.findViewById(R.id.ranking_item_charm_tv);
            mMedalView.setVisibility(View.GONE);
            mGenderView.setVisibility(View.GONE);
            v.setOnClickListener(this);
        }

        @Override
        public void bind(RankingItemData item, int position) {

            mCharmView.setText(NumUtils.getNumber(item.getHits()));

            // Rooms are looked up by rid, while user holders look up by uid.
            RoomObject room = Cache.getRoomRepository().get(item.getRid());
            if (room != null) {
                ImageLoader.loadNormal(mContext, room.getIcon(), mAvatarView);

                mNameView.setText(room.getTitle());
            } else { // 房间对象没有获取到
                ImageLoader.loadPlaceHolder(mContext, mAvatarView);
                mNameView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Binds every row after the header in a user list; setRanking2 receives the avatar and rank
     * views together with the row's rank to draw the rank decoration.
     */
    private class RankingUserItemViewHolder extends BaseViewHolder<RankingItemData> implements View.OnClickListener {

        private RoundedImageView mAvatarView;

        private ImageView mRankMarkView;
        private ImageView mRankTopView;
        private TextView mRankTextView;

        private TextView mNameView;
        private ImageView mGenderView;
        private ImageView mMedalView;
        private TextView mCharmView;

        RankingUserItemViewHolder(View v) {
            super(v);

            mAvatarView = v.findViewById(R.id.ranking_item_avatar_iv);

            mRankMarkView = v.findViewById(R.id.ranking_item_rank_mark_iv);
            mRankTopView = v.findViewById(R.id.ranking_item_rank_title_iv);
            mRankTextView = v.findViewById(R.id.ranking_item_rank_title_tv);

            mNameView = v.findViewById(R.id.ranking_item_name_tv);
            mGenderView = v.findViewById(R.id.ranking_item_gender_iv);
            mMedalView = v.findViewById(R.id.ranking_item_medal_iv);
            mCharmView = v.findViewById(R.id.ranking_item_charm_tv);

            v.setOnClickListener(this);
        }

        @Override
        public void bind(RankingItemData item, int position) {
            // 判断用户或房间的排行显示
            RankingViews.setRanking2(mAvatarView, mRankMarkView, mRankTopView, mRankTextView,
                    item.getRank());
            // Set before the lookup so the score survives a missing user.
            mCharmView.setText(NumUtils.getNumber(item.getHits()));

            // A null result means the user is not cached; the else branch then clears every
            // user-specific view.
            UserObject user = Cache.getUserRepository().get(item.getUid());
            if (user != null) {
                // 加载头像
                ImageLoader.loadNormal(mContext, user.getAvatarUrl(), mAvatarView);

                // 显示名称
                mNameView.setText(Users.getName(user));

                // 显示贵族勋章和性别图标
                HulaTools.setUserVipMedal(mMedalView, user.getVip());
                HulaTools.setUserGenderImage2(mGenderView, user.getSex());

                // 显示贵族图标
                mMedalView.setVisibility(user.getVip() > 0 ? View.VISIBLE : View.INVISIBLE);

            } else { // 用户对象没有获取到
                // Placeholder avatar plus hidden gender and medal and an empty name clear whatever
                // a recycled holder showed before.
                ImageLoader.loadPlaceHolder(mContext, mAvatarView);
                mGenderView.setVisibility(View.GONE);
                mMedalView.setVisibility(View.GONE);
                mNameView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Binds every row after the header in a room list; gender and medal are hidden once in the
     * constructor because rooms have neither.
     */
    private class RankingRoomItemViewHolder extends BaseViewHolder<RankingItemData> implements View.OnClickListener {
        private RoundedImageView mAvatarView;

        private ImageView mRankMarkView;
        private ImageView mRankTopView;
        private TextView mRankTextView;

        private TextView mNameView;
        private ImageView mGenderView;
        private ImageView mMedalView;
        private TextView mCharmView;

        RankingRoomItemViewHolder(View v) {
            super(v);
            mAvatarView = v.findViewById(R.id.ranking_item_avatar_iv);
            mRankMarkView = v.findViewById(R.id.ranking_item_rank_mark_iv);
            mRankTopView = v.findViewById(R.id.ranking_item_rank_title_iv);
            mRankTextView = v.findViewById(R.id.ranking_item_rank_title_tv);
            mNameView = v.findViewById(R.id.ranking_item_name_tv);
            mGenderView = v.findViewById(R.id.ranking_item_gender_iv);
            mMedalView = v.findViewById(R.id.ranking_item_medal_iv);
            mCharmView = v.findViewById(R.id.ranking_item_charm_tv);
            mGenderView.setVisibility(View.GONE);
            mMedalView.setVisibility(View.GONE);
            v.setOnClickListener(this);
        }

        @Override
        public void bind(RankingItemData item, int position) {
            // The icon and title are set first, and the rank decoration and score come after them,
            // both independent of whether the room was found.
            RoomObject room = Cache.getRoomRepository().get(item.getRid());
            if (room != null) {
                ImageLoader.loadNormal(mContext, room.getIcon(), mAvatarView);
                mNameView.setText(room.getTitle());
            } else { // 房间对象没有获取到
                // An empty title and a placeholder icon keep a recycled holder from showing the
                // previous room.
                ImageLoader.loadPlaceHolder(mContext, mAvatarView);
                mNameView.setText("");
            }

            // 判断用户或房间的排行显示
            RankingViews.setRanking2(mAvatarView, mRankMarkView, mRankTopView, mRankTextView,
                    item.getRank());

            mCharmView.setText(NumUtils.getNumber(item.getHits()));
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Used for every row of a room list when the subclass is 1; shows a formatted rank number
     * instead of rank images and has no score view.
     */
    private class RankingRoomCellViewHolder extends BaseViewHolder<RankingItemData> implements View.OnClickListener {

        private ImageView mAvatarView;
        private TextView mRankTextView;

        private TextView mNameView;
        private ImageView mGenderView;
        private ImageView mMedalView;

        RankingRoomCellViewHolder(View v) {
            super(v);

            mRankTextView = v.findViewById(R.id.ranking_item_rank_tv);
            mAvatarView = v.findViewById(R.id.ranking_item_avatar_iv);
            mNameView = v.findViewById(R.id.ranking_item_name_tv);
            mMedalView = v.findViewById(R.id.ranking_item_medal_iv);
            mGenderView = v.findViewById(R.id.ranking_item_gender_iv);

            mMedalView.setVisibility(View.GONE);
            mGenderView.setVisibility(View.GONE);

            v.setOnClickListener(this);
        }

        @Override
        public void bind(RankingItemData item, int position) {

            // The rank is inserted into the ranking_number string resource through
            // StringUtils.format.
            mRankTextView.setText(StringUtils.format(R.string.ranking_number, item.getRank()));

            RoomObject room = Cache.getRoomRepository().get(item.getRid());
            if (room != null) {

                // 按名次加载不同尺寸的图标
                switch (item.getRank()) {
                    case 1:
                        ImageLoader.loadRankingRoom(mContext, room.getIcon(), "_1024x1024", mAvatarView);
                        break;
                    case 2:
                        ImageLoader.loadRankingRoom(mContext, room.getIcon(), "_512x512", mAvatarView);
                        break;
                    case 3:
                        ImageLoader.loadRankingRoom(mContext, room.getIcon(), "_512x512", mAvatarView);
                        break;
                    default:
                        ImageLoader.loadRankingRoom(mContext, room.getIcon(), "_256x256", mAvatarView);
                        break;
                }

                mNameView.setText(room.getTitle());
            } else { // 房间对象没有获取到
                // Without a cached room there is no icon URL, so a placeholder is loaded and the
                // name is cleared.
                ImageLoader.loadPlaceHolder(mContext, mAvatarView);
                mNameView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Used for every row of a user list when the subclass is 1; unlike the room cell, gender and
     * medal are not hidden up front because bind sets them for each user.
     */
    private class RankingUserCellViewHolder extends BaseViewHolder<RankingItemData> implements View.OnClickListener {

        private ImageView mAvatarView;
        private TextView mRankTextView;

        private TextView mNameView;
        private ImageView mGenderView;
        private ImageView mMedalView;

        RankingUserCellViewHolder(View v) {
            super(v);

            mRankTextView = v.findViewById(R.id.ranking_item_rank_tv);
            mAvatarView = v.findViewById(R.id.ranking_item_avatar_iv);
            mNameView = v.findViewById(R.id.ranking_item_name_tv);
            mGenderView = v.findViewById(R.id.ranking_item_gender_iv);
            mMedalView = v.findViewById(R.id.ranking_item_medal_iv);

            v.setOnClickListener(this);
        }

        @Override
        public void bind(RankingItemData item, int position) {

            mRankTextView.setText(StringUtils.format(R.string.ranking_number, item.getRank()));

            UserObject user = Cache.getUserRepository().get(item.getUid());
            if (user != null) {
                // 按名次加载不同尺寸的头像
                switch (item.getRank()) {
                    case 1:
                        ImageLoader.loadRankingUser(mContext, user.getAvatarUrl(), "_1024x1024", mAvatarView);
                        break;
                    case 2:
                        ImageLoader.loadRankingUser(mContext, user.getAvatarUrl(), "_512x512", mAvatarView);
                        break;
                    case 3:
                        ImageLoader.loadRankingUser(mContext, user.getAvatarUrl(), "_512x512", mAvatarView);
                        break;
                    default:
                        ImageLoader.loadRankingUser(mContext, user.getAvatarUrl(), "_256x256", mAvatarView);
                        break;
                }

                mNameView.setText(Users.getName(user));

                // 显示性别图标
                HulaTools.setUserGenderImage2(mGenderView, user.getSex());
                // Unlike the header and item rows, a non-VIP user's medal is set to GONE here
                // rather than INVISIBLE, so it takes no space in the cell.
                HulaTools.setUserVipMedal(mMedalView, user.getVip());
                // 显示贵族图标
                mMedalView.setVisibility(user.getVip() > 0 ? View.VISIBLE : View.GONE);
            } else { // 用户对象没有获取到
                // With no cached user the cell keeps only the rank text, and the avatar falls back
                // to a placeholder.
                ImageLoader.loadPlaceHolder(mContext, mAvatarView);
                mGenderView.setVisibility(View.GONE);
                mMedalView.setVisibility(View.GONE);
                mNameView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Reports the adapter position; the listener resolves the row itself, for example
                // through getItem.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}

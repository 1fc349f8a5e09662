/*
 * Shows the voice-room gift panel: gifts are laid out in swipeable pages of eight, the recipient
 * is picked from the users in seats, and the quantity is picked from a resource array. When Send
 * is pressed, the chosen target, gift id and count go to a WindowListener. The three choices live
 * in mTarget, mItemId and mNumber; the adapters read mItemId to draw the selected gift and report
 * taps back through onGiftItemClick, onTargetItemClick and onNumberItemClick. The target and
 * number lists open as dropdowns over a shared overlay, mAccessView, and every path that closes
 * them goes through hideAccessView. Until updateInfo or a gift tap sets mItemId, Send does
 * nothing, so updateInfo should run before the panel is shown to fill in balances and defaults.
 */
package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.widgets.PageIndicatorLayout;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

import java.util.ArrayList;
import java.util.List;

// 礼物列表窗口
public class VoiceRoomGiftWindow extends VoiceRoomWindow implements View.OnClickListener {

    /**
     * The field initializers below run after the super constructor returns and before this body,
     * so every findView field is already set here even though the fields are declared after the
     * constructor.
     */
    public VoiceRoomGiftWindow(Context context) {
        super(context, R.layout.window_voice_room_gift_layout);

        mAccessView.setOnClickListener(this);
        findView(R.id.voice_room_gift_recharge_tv).setOnClickListener(this);
        findView(R.id.voice_room_gift_target_btn).setOnClickListener(this);
        findView(R.id.voice_room_gift_number_btn).setOnClickListener(this);
        findView(R.id.voice_room_send_gift_btn).setOnClickListener(this);

        mTargetAdapter = new VoiceRoomGiftTargetAdapter();
        mTargetListView.setHasFixedSize(true);
        mTargetListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mTargetListView.setAdapter(mTargetAdapter);

        mNumberAdapter = new VoiceRoomGiftNumberAdapter(getContext());
        mNumberListView.setHasFixedSize(true);
        mNumberListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mNumberListView.setAdapter(mNumberAdapter);

        mPagerAdapter = new VoiceRoomGiftPageAdapter(getContext());
        mGiftViewPager.setAdapter(mPagerAdapter);

        // The page count is read once, from the page adapter's constructor-time item count, so the
        // dots do not change if the gift table grows later.
        mIndicatorView.setPages(mPagerAdapter.getCount());
        mIndicatorView.setStyles(2,
                false, R.color.white, R.color.white_30);
        mIndicatorView.setCellWidth(ScreenUtils.dipToPx(getContext(), 12));
        mIndicatorView.setCurrentIndex(0);
        mIndicatorView.setViewPager(mGiftViewPager);

        // Sizes the pager to hold exactly two rows of gift cells. Each cell is a quarter of the
        // screen width minus 16dp and 12dp of padding, and is 22dp taller than it is wide. For
        // example, with a 1080 px screen and 48, 36, 66 and 18 px for the four dp values, a cell
        // is (1080-48-36)/4 = 249 px wide and 315 px high, so the pager is 2*315+18 = 648 px tall.
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int viewPadding = ScreenUtils.dipToPx(context, 16);
        int itemPadding = ScreenUtils.dipToPx(context, 12);
        int giftItemWidth = (int) ((screenWidth - viewPadding - itemPadding) / 4);
        int verticalSpacing = ScreenUtils.dipToPx(context, 6);
        int giftItemHeight = giftItemWidth + ScreenUtils.dipToPx(context, 22);

        ViewGroup.LayoutParams layoutParams = mGiftViewPager.getLayoutParams();
        layoutParams.height = giftItemHeight * 2 + verticalSpacing;
        mGiftViewPager.setLayoutParams(layoutParams);
    }

    private TextView mGoldTextView = findView(R.id.voice_room_gift_gold_tv);
    private TextView mDiamondTextView = findView(R.id.voice_room_gift_diamond_tv);
    private ViewPager mGiftViewPager = findView(R.id.voice_room_gift_list_vp);
    private PageIndicatorLayout mIndicatorView = findView(R.id.voice_room_gift_index_view);
    private RecyclerView mTargetListView = findView(R.id.voice_room_gift_target_rv);
    private RecyclerView mNumberListView = findView(R.id.voice_room_gift_number_rv);
    private TextView mTargetTextView = findView(R.id.voice_room_gift_target_tv);
    private ImageView mTargetArrowView = findView(R.id.voice_room_gift_target_arrow_iv);
    private TextView mNumberTextView = findView(R.id.voice_room_gift_number_tv);
    private ImageView mNumberArrowView = findView(R.id.voice_room_gift_number_arrow_iv);
    private View mAccessView = findView(R.id.voice_room_gift_access_view);

    private VoiceRoomGiftPageAdapter mPagerAdapter;
    private VoiceRoomGiftTargetAdapter mTargetAdapter;
    private VoiceRoomGiftNumberAdapter mNumberAdapter;

    private WindowListener mListener;

    public void setListener(WindowListener listener) {
        mListener = listener;
    }

    /**
     * Resets the panel to its defaults for a fresh show. It refreshes the gold and diamond
     * balances from AppData, selects the gift id returned by getId(1, 3) and jumps back to the
     * first page. It then reloads the seated users and picks the first one, and picks the first
     * quantity.
     */
    public void updateInfo() {
        // 更新金币和钻石数量
        mGoldTextView.setText(NumUtils.getNumber(AppData.getGold()));
        mDiamondTextView.setText(NumUtils.getNumber(AppData.getDiamond()));

        // 更新默认礼物
        mItemId = ItemDBManager.getInstance().getId(1, 3);
        mGiftViewPager.setCurrentItem(0);
        // Because the page adapter reports POSITION_NONE, this rebuilds every page, so the new
        // default gift is the one drawn with the selected border.
        mPagerAdapter.notifyDataSetChanged();

        // 更新默认对象
        mTargetAdapter.updateList();
        mTargetAdapter.notifyDataSetChanged();
        // updateDefaultTarget reads the item count and first entry, so the seat list must be
        // reloaded before it; otherwise the first user of the old list would be chosen.
        updateDefaultTarget();

        // 更新默认数量
        updateDefaultNumber();
    }

    /**
     * With no seated users the target falls back to 0 and the label shows "--"; the Send check
     * tests only the gift and the number, not the target.
     */
    private void updateDefaultTarget() {
        if (mTargetAdapter.getItemCount() > 0) {
            setGiftTarget(0);
        } else {
            mTarget = 0;
            mTargetTextView.setText("--");
        }
    }

    /**
     * Picks the first entry of the quantity array, or 0 and "--" when the array is empty; a number
     * of 0 keeps Send from firing.
     */
    private void updateDefaultNumber() {
        if (mNumberAdapter.getItemCount() > 0) {
            setGiftNumber(0);
        } else {
            mNumber = 0;
            mNumberTextView.setText("--");
        }
    }

    private int mItemId;
    private int mTarget;
    private int mNumber;

    /**
     * Presets the recipient to any user id, including one not in the seat list, and sets the
     * quantity to 1 rather than the first array entry. It must be called after updateInfo, since
     * updateInfo overwrites both with its defaults.
     */
    public void setSendTarget(int targetId) {
        mTarget = targetId;

        UserObject userObject = Cache.getUserRepository().get(mTarget);
        mTargetTextView.setText(Users.getName(userObject));

        mNumber = 1;
        mNumberTextView.setText(String.valueOf(mNumber));
    }

    /**
     * Only the id is stored. The full page rebuild redraws every cell, so the previous selection
     * loses its border and pulse and the tapped gift gains them.
     */
    private void onGiftItemClick(int itemId) {
        mItemId = itemId;
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no current
     * position, so such taps are ignored and the dropdown stays open.
     */
    private void onTargetItemClick(int position) {
        if (position >= 0) {
            setGiftTarget(position);
            hideAccessView();
        }
    }

    private void onNumberItemClick(int position) {
        if (position >= 0) {
            setGiftNumber(position);
            hideAccessView();
        }
    }

    /**
     * The position indexes the seat list last loaded by updateList, which must hold at least
     * position+1 entries.
     */
    private void setGiftTarget(int position) {
        mTarget = mTargetAdapter.getItem(position);

        UserObject userObject = Cache.getUserRepository().get(mTarget);
        mTargetTextView.setText(Users.getName(userObject));
    }

    private void setGiftNumber(int position) {
        mNumber = mNumberAdapter.getItem(position);
        mNumberTextView.setText(String.valueOf(mNumber));
    }

    /**
     * Reloads the seat list without touching mTarget or its label, so a selected user who leaves
     * their seat stays the target.
     */
    public void updateTargetAdapter() {
        if (mTargetAdapter != null) {
            mTargetAdapter.updateList();
            mTargetAdapter.notifyDataSetChanged();
        }
    }

    /**
     * While a dropdown is open, a tap on the target, number or Send button only closes it, and the
     * next tap performs the action. The target dropdown opens only when there are seated users,
     * and each opening turns its own arrow and resets the other.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.voice_room_gift_target_btn) {
            if (mAccessView.getVisibility() == View.VISIBLE) {
                hideAccessView();
            } else {
                if (mTargetAdapter.getItemCount() > 0) {
                    mAccessView.setVisibility(View.VISIBLE);
                    mTargetListView.setVisibility(View.VISIBLE);
                    mNumberListView.setVisibility(View.INVISIBLE);

                    mTargetArrowView.setRotationX(180);
                    mNumberArrowView.setRotationX(0);
                }
            }
        } else if (id == R.id.voice_room_gift_number_btn) {
            if (mAccessView.getVisibility() == View.VISIBLE) {
                hideAccessView();
            } else {
                mAccessView.setVisibility(View.VISIBLE);
                mTargetListView.setVisibility(View.INVISIBLE);
                mNumberListView.setVisibility(View.VISIBLE);

                mTargetArrowView.setRotationX(0);
                mNumberArrowView.setRotationX(180);
            }
        } else if (id == R.id.voice_room_send_gift_btn) {
            if (mAccessView.getVisibility() == View.VISIBLE) {
                hideAccessView();
            } else {
                // Send is ignored until a gift and a positive quantity are chosen, and the panel
                // stays open after sending.
                if (mItemId > 0 && mNumber > 0) {
                    if (mListener != null) {
                        mListener.onSendButtonClick(mTarget, mItemId, mNumber);
                    }
                }
            }
        } else if (id == R.id.voice_room_gift_recharge_tv) {
            if (mListener != null) {
                mListener.onRechargeButtonClick();
            }
            // The listener is told first, then the panel closes.
            dismiss();
        } else if (id == R.id.voice_room_gift_access_view) {
            hideAccessView();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        hideAccessView();
    }

    /**
     * The lists become INVISIBLE but the overlay becomes GONE, and onClick tests the overlay's
     * visibility to decide whether a dropdown is open.
     */
    private void hideAccessView() {
        mNumberListView.setVisibility(View.INVISIBLE);
        mTargetListView.setVisibility(View.INVISIBLE);
        mAccessView.setVisibility(View.GONE);

        mTargetArrowView.setRotationX(0);
        mNumberArrowView.setRotationX(0);
    }

    private class VoiceRoomGiftTargetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTextView;
        private UserRepository mUserRepository;

        VoiceRoomGiftTargetViewHolder(View view) {
            super(view);

            mTextView = view.findViewById(R.id.voice_room_gift_access_item_tv);
            view.setOnClickListener(this);
            mUserRepository = Cache.getUserRepository();
        }

        /**
         * When the user is not cached yet, an update is requested and the row is still bound with
         * the null object. It keeps whatever Users.getName gives for null until it is bound again.
         */
        public void bind(int userId) {
            if (mUserRepository != null) {
                UserObject userObject = mUserRepository.get(userId);
                if (userObject == null) {
                    mUserRepository.update(userId);
                }
                mTextView.setText(Users.getName(userObject));
            }
        }

        @Override
        public void onClick(View view) {
            onTargetItemClick(getAdapterPosition());
        }
    }

    private class VoiceRoomGiftNumberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTextView;

        VoiceRoomGiftNumberViewHolder(View view) {
            super(view);

            mTextView = view.findViewById(R.id.voice_room_gift_access_item_tv);
            view.setOnClickListener(this);
        }

        public void bind(int number) {
            mTextView.setText(String.valueOf(number));
        }

        @Override
        public void onClick(View view) {
            onNumberItemClick(getAdapterPosition());
        }
    }

    private class VoiceRoomGiftPageAdapter extends PagerAdapter {
        private Context mContext;
        private int mPageSize;

        VoiceRoomGiftPageAdapter(Context context) {
            this.mContext = context;
            // The page count is ceil((n+1)/8), where n is getCount(1, 4) and the extra slot holds
            // the separate first gift. For example, n = 15 gives 16 slots and 2 pages, n = 16
            // gives 17 slots and 3 pages, and n = 0 still gives 1 page. It is computed once, so
            // notifyDataSetChanged never adds pages.
            int itemCount = ItemDBManager.getInstance()
                    .getCount(1, 4) + 1;
            mPageSize = itemCount / 8 + (itemCount % 8 > 0 ? 1 : 0);
        }

        @Override
        public int getCount() {
            return mPageSize;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public View instantiateItem(@NonNull ViewGroup container, int position) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext)
                    .inflate(R.layout.item_voice_room_gift_page_layout, container, false);

            GridView giftList = (GridView) viewGroup.getChildAt(0);
            giftList.setAdapter(new VoiceRoomGiftItemAdapter(mContext, position, 8));

            container.addView(viewGroup);
            return viewGroup;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-create all live pages,
            // which is how a change of selected gift reaches the grids.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    private class VoiceRoomGiftItemAdapter extends BaseAdapter implements View.OnClickListener {
        private Context mContext;
        private List<Item> mDataList;

        /**
         * Fills one page with up to pageSize gifts. Page 0 holds the item from getItem(1, 3) plus
         * 7 list entries starting at 0, so later pages are shifted back by one slot: with pageSize
         * 8, page 1 starts at 7 and page 2 at 15. getCount treats a null list as empty.
         */
        VoiceRoomGiftItemAdapter(Context context, int page, int pageSize) {
            this.mContext = context;

            mDataList = new ArrayList<>();

            // 第一页先放一个单独的礼物，其余位置向后顺延一位
            if (page == 0) {
                mDataList.add(
                        ItemDBManager.getInstance().getItem(1, 3));
                mDataList.addAll(ItemDBManager.getInstance().
                        getList(1, 4,
                                0, 7));
            } else {
                mDataList = ItemDBManager.getInstance().
                        getList(1, 4,
                                page * pageSize - 1, pageSize);
            }
        }

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Item getItem(int i) {
            return mDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // The grid recycles cells, so every branch resets the icon animation and price. The
            // tag stores the position for onClick. A null item, such as a null result from
            // getItem(1, 3) on page 0, clears the icon and the price.
            Item item = getItem(i);

            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_voice_room_gift_layout,
                        viewGroup, false);
            }

            ImageView iconView = view.findViewById(R.id.voice_room_gift_item_icon_iv);
            TextView priceView = view.findViewById(R.id.voice_room_gift_item_price_tv);

            view.setTag(i);
            view.setOnClickListener(this);

            if (item != null) {
                ImageLoader.load(mContext, item.getIcon("icon1"), "_256x256", iconView);

                VoiceRoomViews.setVoiceRoomGiftPrice(priceView, item.getPrice());

                // Selection compares the gift id with the window's mItemId rather than a position,
                // so one gift is highlighted whichever page it sits on.
                if (mItemId == item.getIid()) {
                    // 使用选中状态
                    view.setBackgroundResource(R.drawable.voice_room_gift_border_selected);
                    playAnim(iconView);
                } else {
                    view.setBackgroundResource(R.drawable.voice_room_gift_border);
                    stopAnim(iconView);
                }
            } else {
                ImageLoader.clear(mContext, iconView);
                stopAnim(iconView);
                priceView.setText("");
            }

            return view;
        }

        /**
         * Pulses the icon between full and 80% size around its centre, 500 ms down and 500 ms
         * back, without end. Clearing first stops any earlier animation on a recycled view before
         * the new one is attached.
         */
        private void playAnim(View view) {
            view.clearAnimation();
            Animation offsetAnim = new ScaleAnimation(1, 0.8f, 1, 0.8f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            offsetAnim.setDuration(500);
            offsetAnim.setRepeatMode(Animation.REVERSE);
            offsetAnim.setRepeatCount(Animation.INFINITE);

            view.setAnimation(offsetAnim);
            offsetAnim.startNow();
        }

        private void stopAnim(View view) {
            view.clearAnimation();
        }

        @Override
        public void onClick(View view) {
            // The tag is null only on views that never passed through getView, and the -1 default
            // skips such taps.
            int position = -1;
            if (view.getTag() != null) {
                position = (int) view.getTag();
            }

            if (position >= 0) {
                Item item = getItem(position);
                if (item != null) {
                    onGiftItemClick(item.getIid());
                }
            }
        }
    }

    public class VoiceRoomGiftTargetAdapter extends RecyclerView.Adapter<VoiceRoomGiftTargetViewHolder> {
        private List<Integer> mDataList;

        /**
         * Loads the seated user ids from the current room. With no room the previous list is kept,
         * and before any load getItemCount is 0.
         */
        public void updateList() {
            IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
            if (room != null) {
                mDataList = room.getInSeatList(false);
            }
        }

        @NonNull
        @Override
        public VoiceRoomGiftTargetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_voice_room_access_layout, parent, false);
            return new VoiceRoomGiftTargetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VoiceRoomGiftTargetViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        public int getItem(int i) {
            return mDataList.get(i);
        }

        @Override
        public int getItemCount() {
            return mDataList == null ? 0 : mDataList.size();
        }
    }

    public class VoiceRoomGiftNumberAdapter extends RecyclerView.Adapter<VoiceRoomGiftNumberViewHolder> {
        private int[] mNumbers;

        private VoiceRoomGiftNumberAdapter(Context context) {
            // Quantities come from the voice_room_gift_numbers integer array, read once; the first
            // entry is the default quantity.
            mNumbers = context.getResources().getIntArray(R.array.voice_room_gift_numbers);
        }

        @NonNull
        @Override
        public VoiceRoomGiftNumberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_voice_room_access_layout, parent, false);
            return new VoiceRoomGiftNumberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VoiceRoomGiftNumberViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        public int getItem(int i) {
            return mNumbers[i];
        }

        @Override
        public int getItemCount() {
            return mNumbers == null ? 0 : mNumbers.length;
        }
    }

    public interface WindowListener {
        /**
         * Receives the user id, gift id and count chosen in the panel; it is called only when the
         * gift id and count are both positive.
         */
        void onSendButtonClick(int targetId, int itemId, int number);

        void onRechargeButtonClick();
    }
}

/*
 * Shows a sign-in reward calendar with one row per SignRewardData, ordered by index. Each row is
 * drawn as received, claimable or locked, depending on the shared SignInfoData. The state rule
 * compares each reward's index with the info's count and check-in flag, so the caller must refresh
 * the view after setSignInfo or setCheckIn. Only a row's claim button is clickable, and it reports
 * the row's adapter position to the listener. getItemReward finds the reward whose index equals
 * the current count; after setCheckIn, that is the day just claimed.
 */
package com.zennono.hula.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.data.SignInfoData;
import com.zennono.hula.core.data.SignRewardData;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.home.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SignBonusAdapter extends RecyclerView.Adapter<SignBonusAdapter.SignBonusHolder> {

    /**
     * Row states returned by getItemState and handled by the switch in bind.
     */
    private static final int STATE_RECEIVED = 1;
    private static final int STATE_REWARD = 2;
    private static final int STATE_LOCKED = 3;

    private Context mContext;
    private SimpleOnItemClickListener mListener;

    private List<SignRewardData> mList;
    /**
     * Sign-in progress: the number of days signed and whether today is done. It starts as a new
     * SignInfoData so state checks have an object before setSignInfo is called.
     */
    private SignInfoData mSignInfo;

    public SignBonusAdapter(Context context, SimpleOnItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mList = new ArrayList<>();
        this.mSignInfo = new SignInfoData();
    }

    /**
     * Marks today as checked in and raises the count locally. Example: count 3, not checked in,
     * becomes count 4, checked in. Day 4 then turns from claimable to received, and getItemReward
     * returns day 4.
     */
    public void setCheckIn() {
        if (this.mSignInfo != null) {
            this.mSignInfo.setCheckIn(true);
            this.mSignInfo.setCount(this.mSignInfo.getCount() + 1);
        }
    }

    /**
     * A null argument is ignored and the previous info is kept.
     */
    public void setSignInfo(SignInfoData signInfo) {
        if (signInfo != null) {
            this.mSignInfo = signInfo;
        }
    }

    /**
     * Sorted by index ascending so rows appear in day order. A null list leaves the adapter empty.
     */
    public void updateList(List<SignRewardData> list) {
        this.mList.clear();
        if (list != null) {
            this.mList.addAll(list);
            Collections.sort(this.mList, (o1, o2) -> Integer.compare(o1.getIndex(), o2.getIndex()));
        }
    }

    @NonNull
    @Override
    public SignBonusHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sign_bonus_layout, parent, false);
        return new SignBonusHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SignBonusHolder holder, int position) {
        SignRewardData item = this.mList.get(position);
        holder.bind(item);
    }

    /**
     * Returns the reward whose index equals the count, or null if none matches. Before check-in,
     * that is the last received day, not the claimable one.
     */
    public SignRewardData getItemReward() {
        for (SignRewardData item : this.mList) {
            if (item.getIndex() == this.mSignInfo.getCount()) {
                return item;
            }
        }
        return null;
    }

    /**
     * A row is claimable only when today is not yet checked in and its index is exactly count + 1.
     * Otherwise, days up to the count are received and later days are locked. Example: with count
     * 3 and no check-in, days 1 to 3 are received, day 4 is claimable, and day 5 onward is locked.
     */
    private int getItemState(SignRewardData item) {
        if (this.mSignInfo != null) {
            if (!this.mSignInfo.isCheckIn() && item.getIndex() == this.mSignInfo.getCount() + 1) {
                return STATE_REWARD;
            }
            return item.getIndex() <= this.mSignInfo.getCount() ? STATE_RECEIVED : STATE_LOCKED;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class SignBonusHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView item_id_tv;
        private TextView item_title_tv;
        private TextView item_content_tv;
        private ImageView item_icon_iv;
        private TextView item_receive_tv;
        private ImageView item_lock_iv;
        private ImageView item_received_iv;
        private View item_mask_view;

        SignBonusHolder(View itemView) {
            super(itemView);
            this.item_id_tv = itemView.findViewById(R.id.sign_bonus_item_id_tv);
            this.item_title_tv = itemView.findViewById(R.id.sign_bonus_item_title_tv);
            this.item_content_tv = itemView.findViewById(R.id.sign_bonus_item_content_tv);
            this.item_icon_iv = itemView.findViewById(R.id.sign_bonus_item_icon_iv);
            this.item_receive_tv = itemView.findViewById(R.id.sign_bonus_item_receive_tv);
            this.item_lock_iv = itemView.findViewById(R.id.sign_bonus_item_lock_iv);
            this.item_received_iv = itemView.findViewById(R.id.sign_bonus_item_received_iv);
            this.item_mask_view = itemView.findViewById(R.id.sign_bonus_item_mask_view);

            // Only the claim button listens, and it is visible only in the claimable state, so
            // clicks come from that row alone.
            this.item_receive_tv.setOnClickListener(this);
        }

        public void bind(SignRewardData item) {

            this.item_id_tv.setText(String.valueOf(item.getIndex()));
            this.item_title_tv.setText(StringUtils.format(R.string.sign_day, item.getIndex()));
            this.item_content_tv.setText(NumUtils.getNumber(item.getCount()));

            // Type 1 is shown as gold; every other type is shown as diamond.
            if (item.getType() == 1) {
                this.item_icon_iv.setImageResource(R.drawable.icon_item_gold);
                this.item_content_tv.setTextColor(ContextCompat.getColor(mContext, R.color.colorGold));
            } else {
                this.item_icon_iv.setImageResource(R.drawable.icon_item_diamond);
                this.item_content_tv.setTextColor(ContextCompat.getColor(mContext, R.color.colorDiamond));
            }

            // Each case sets all six views, because holders are recycled and may still show
            // another state.
            switch (getItemState(item)) {
                case STATE_RECEIVED:
                    this.item_id_tv.setVisibility(View.VISIBLE);
                    this.item_title_tv.setVisibility(View.GONE);
                    this.item_receive_tv.setVisibility(View.GONE);
                    this.item_lock_iv.setVisibility(View.GONE);
                    this.item_received_iv.setVisibility(View.VISIBLE);
                    this.item_mask_view.setVisibility(View.GONE);
                    break;
                case STATE_REWARD:
                    this.item_id_tv.setVisibility(View.GONE);
                    this.item_title_tv.setVisibility(View.VISIBLE);
                    this.item_receive_tv.setVisibility(View.VISIBLE);
                    this.item_lock_iv.setVisibility(View.GONE);
                    this.item_received_iv.setVisibility(View.GONE);
                    this.item_mask_view.setVisibility(View.GONE);
                    break;
                case STATE_LOCKED:
                    this.item_id_tv.setVisibility(View.GONE);
                    this.item_title_tv.setVisibility(View.VISIBLE);
                    this.item_receive_tv.setVisibility(View.GONE);
                    this.item_lock_iv.setVisibility(View.VISIBLE);
                    this.item_received_iv.setVisibility(View.GONE);
                    this.item_mask_view.setVisibility(View.VISIBLE);
                    break;
            }

        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(this.getAdapterPosition());
            }
        }
    }

}

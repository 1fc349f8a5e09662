package com.zennono.hula.platform;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.data.ActivityInfoData;
import com.zennono.hula.core.data.SignRewardData;
import com.zennono.hula.core.utils.JsonUtils;

import java.util.List;

/**
 * Offers a rewarded video advert: watching it goes to the listener, and once the advert has ended
 * (setRewordState) the user takes the reward, handed on as {"type", "count"}: the first reward of
 * the video activity given (none without one).
 */
public class AdvertisingDialog extends Dialog implements View.OnClickListener {
    private TextView mContentView;
    private TextView mWatchBtn;
    private TextView mRewardBtn;
    private String mReward;
    private OnDialogListener mListener;

    public AdvertisingDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_advertising_layout);
        mContentView = findViewById(R.id.advertising_content_tv);
        mWatchBtn = findViewById(R.id.advertising_watch_btn);
        mRewardBtn = findViewById(R.id.advertising_reward_btn);
        mWatchBtn.setOnClickListener(this);
        mRewardBtn.setOnClickListener(this);
        // The reward button is hidden until setRewordState.
        mRewardBtn.setVisibility(View.GONE);
    }

    public void setActData(ActivityInfoData data) {
        // With no data or no rewards, mReward is null and the plain watch tip shows.
        List<SignRewardData> rewards = data == null ? null : data.getRewardList(0);
        if (rewards == null || rewards.isEmpty()) {
            mReward = null;
            mContentView.setText(R.string.advertising_watch_tip);
        } else {
            SignRewardData reward = rewards.get(0);
            // For example, type 1 with count 50 becomes {"type":1,"count":50}.
            mReward = JsonUtils.buildJson("type", reward.getType(), "count", reward.getCount()).toString();
            // Type 1 reads as gold; any other type reads as diamonds.
            String name = getContext().getString(reward.getType() == 1 ? R.string.gold : R.string.diamonds);
            mContentView.setText(getContext().getString(R.string.advertising_reward_tip, reward.getCount(), name));
        }
    }

    public void setListener(OnDialogListener listener) {
        mListener = listener;
    }

    /** The advert has ended: the reward can be taken. */
    public void setRewordState() {
        mWatchBtn.setVisibility(View.GONE);
        mRewardBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps do nothing and the dialog stays open.
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.advertising_watch_btn) {
            mListener.onConfirmWatch();
        } else if (v.getId() == R.id.advertising_reward_btn) {
            // The reward is null when setActData found no reward.
            mListener.onGetReward(mReward);
        }
    }

    public interface OnDialogListener {
        void onConfirmWatch();

        void onGetReward(String reward);
    }
}

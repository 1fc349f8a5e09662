/*
 * Queues reward payloads as JSON strings and plays them one at a time in a full-screen,
 * non-touchable overlay window on the activity. show() enqueues a payload and calls play(), which
 * only starts when the overlay holds no rows. play() polls one payload, parse() turns each JSON
 * key into a RewardItem, and createViews() adds one hidden row per item. fadeIn() reveals the rows
 * in order while translate() shifts them up; after a hold, fadeOut() hides them in order and
 * next() posts play() for the next payload. mIndex is the row cursor that both fade chains share.
 */
package com.zennono.hula.core.ui.widgets;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.simple.SimpleAnimationListener;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class RewardToast {
	/**
	 * Fade-in time per row in ms, and the base of DELAYED, which keeps the full list on screen for
	 * 300 * 4 = 1200 ms before fadeOut() starts.
	 */
	private static final int DURATION1 = 300;
	private static final int DURATION2 = 200;
	private static final int DURATION3 = 200;
	private static final int DELAYED = DURATION1 * 4;

	private Activity mActivity;
	private LayoutInflater mInflater;
	private WindowManager mManager;
	/**
	 * Overlay root, null until init() and again after dismiss(); a non-zero child count means a
	 * payload is still playing.
	 */
	ViewGroup mViewGroup;
	List<RewardItem> mItemList;
	/**
	 * Row cursor; fadeIn() and fadeOut() each walk it from 0 and set it back to 0 after the last
	 * row.
	 */
	int mIndex;
	private LinkedList<String> mReward;

	public RewardToast(Activity activity) {
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(activity);
		this.mManager = activity.getWindowManager();

		mReward = new LinkedList<>();
		mItemList = new ArrayList<>();
	}

	private void init() {
		if (mActivity == null || mActivity.isFinishing()) return;

		// The overlay is added to the window manager once and reused; dismiss() removes it and
		// clears the field, so a later show() adds it again.
		if (mViewGroup == null) {
			mViewGroup = (ViewGroup) mInflater.inflate(R.layout.widgets_reward_toast_layout, null);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			params.gravity = Gravity.TOP;
			params.format = PixelFormat.TRANSLUCENT;
			params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

			try {
				mManager.addView(mViewGroup, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void show(String content, String typeKey, String valueKey) {
		if (StringUtils.isEmpty(content)) return;

		JSONObject obj = JsonUtils.toJsonObj(content);
		int type = obj.optInt(typeKey);
		int value = obj.optInt(valueKey);

		showType(type, value);
	}

	/**
	 * Type 1 is gold and type 2 is diamond, and any other type shows nothing; showType(2, 5)
	 * queues gold 0 and diamond 5.
	 */
	public void showType(int type, int value) {
		switch (type) {
			case 1:
				show(value, 0);
				break;
			case 2:
				show(0, value);
				break;
		}
	}

	public void show(int gold, int diamond) {
		JSONObject obj = new JSONObject();
		JsonUtils.putInt(obj, "gold", gold);
		JsonUtils.putInt(obj, "diamond", diamond);

		show(obj.toString());
	}

	/**
	 * The payload is queued before the play check, so a call made during a toast waits in mReward
	 * until next() posts play().
	 */
	public void show(String content) {
		if (!StringUtils.isEmpty(content)) mReward.offer(content);
		if (mReward == null || mReward.isEmpty()) return;

		init();
		play();
	}

	public void dismiss() {
		if (mViewGroup != null) {
			mViewGroup.removeAllViews();
			mManager.removeView(mViewGroup);
			mViewGroup = null;
		}
		if (mReward != null) mReward.clear();
		if (mItemList != null) mItemList.clear();
		mIndex = 0;
	}

	private void play() {
		// The running chain ends in next(), which empties the overlay and calls play() again for
		// whatever is queued.
		if (mViewGroup == null) return;
		if (mViewGroup.getChildCount() > 0) return;

		if (mReward.isEmpty()) {
			mViewGroup.setVisibility(View.GONE);
			return;
		}
		String content = mReward.poll();
		JSONObject obj = JsonUtils.toJsonObj(content);
		if (obj != null) {
			mIndex = 0;
			parse(obj);
			createViews();
			mViewGroup.setVisibility(View.VISIBLE);
			fadeIn();
		}
	}

	private void parse(JSONObject obj) {
		if (mItemList == null) return;
		mItemList.clear();
		// Adds one item per key in the JSONObject's iteration order; optInt gives 0 for a
		// non-numeric value.
		Iterator<String> iterator = obj.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			RewardItem item = new RewardItem();
			item.setKey(key);
			item.setCount(obj.optInt(key));
			mItemList.add(item);
		}
	}

	private void createViews() {
		if (mViewGroup == null) return;
		mViewGroup.removeAllViews();

		for (RewardItem item : mItemList) {
			View view = mInflater.inflate(R.layout.item_reward_toast_layout, mViewGroup, false);
			ImageView iconIv = view.findViewById(R.id.reward_toast_icon_iv);
			TextView nameTv = view.findViewById(R.id.reward_toast_name_tv);
			TextView numberTv = view.findViewById(R.id.reward_toast_number_tv);

			initReward(iconIv, nameTv, item.getKey());
			numberTv.setText(StringUtils.format(R.string.number_prefix, item.getCount()));

			mViewGroup.addView(view);
			// Rows start hidden so fadeIn() can reveal them one at a time; child i matches
			// mItemList entry i.
			view.setVisibility(View.GONE);
		}
	}

	private void initReward(ImageView icon, TextView name, String key) {
		if (StringUtils.isEmpty(key)) return;

		switch (key) {
			case "gold":
				icon.setImageResource(R.drawable.icon_item_gold);
				name.setText(R.string.gold);
				break;
			case "diamond":
				icon.setImageResource(R.drawable.icon_item_diamond);
				name.setText(R.string.diamonds);
				break;
			case "exp":
				icon.setImageResource(R.drawable.icon_item_exp);
				name.setText(R.string.exp);
				break;
		}
	}

	final void fadeIn() {
		if (mViewGroup == null) return;
		if (mIndex < mViewGroup.getChildCount()) {
			final View view = mViewGroup.getChildAt(mIndex);
			view.clearAnimation();
			view.setVisibility(View.VISIBLE);

			Animation animation = new AlphaAnimation(0, 1);
			animation.setDuration(DURATION1);
			animation.setFillAfter(true);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// translate() replaces this fill-after fade right away, so the alpha is set on
					// the view itself to keep the row visible.
					view.setAlpha(1);
					mIndex++;
					fadeIn();
					translate();
					if (mIndex >= mItemList.size()) {
						mIndex = 0;
						mViewGroup.postDelayed(() -> fadeOut(), DELAYED);
					}
				}
			});
			view.startAnimation(animation);
		}
	}

	public void translate() {
		if (mViewGroup == null) return;
		// shift every shown item up by one row
		int lastIndex = mIndex - 1;
		for (int i = 0; i <= lastIndex; i++) {
			float offset = 1.1f * (lastIndex - i);
			View view = mViewGroup.getChildAt(i);
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -offset,
					Animation.RELATIVE_TO_SELF, -(offset + 1.1f));
			animation.setDuration(DURATION2);
			animation.setFillAfter(true);
			animation.setInterpolator(new LinearInterpolator());
			view.startAnimation(animation);
		}
	}

	final void fadeOut() {
		if (mViewGroup == null) return;
		if (mIndex < mViewGroup.getChildCount()) {
			final View view = mViewGroup.getChildAt(mIndex);
			view.clearAnimation();

			Animation animation = new AlphaAnimation(1, 0);
			animation.setDuration(DURATION3);
			animation.setFillAfter(true);
			animation.setInterpolator(new LinearInterpolator());
			animation.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					view.clearAnimation();
					view.setVisibility(View.GONE);
					// The row just faded was the last one, so next() is posted; otherwise the
					// cursor moves on and the next fade is posted to run after this callback
					// returns.
					if (mIndex + 1 >= mItemList.size()) {
						mIndex = 0;
						mViewGroup.post(()->next());
					} else {
						mIndex++;
						mViewGroup.post(()->fadeOut());
					}
				}
			});
			view.startAnimation(animation);
		}
	}

	final void next() {
		// Removing the rows lets play() pass its child-count check and then show the next payload
		// or hide the overlay.
		if (mItemList != null) mItemList.clear();
		if (mViewGroup != null){
			mViewGroup.removeAllViews();
			mViewGroup.post(()-> play());
		}
	}

	private class RewardItem {
		private String key;
		private int count;

		public RewardItem() {
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
}

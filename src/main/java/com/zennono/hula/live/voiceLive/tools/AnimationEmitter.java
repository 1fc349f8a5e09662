/*
 * Queues gift messages for a voice room and shows each one as a floating gift belt in a container
 * view, together with an optional SVGA animation for the gift. A message goes through post,
 * playNext, parseMessage, showGiftBelt and playAnimation. The belt then moves through its phases
 * by view-animation listeners: it slides in, pulses its count, waits, and slides out. mAnimState
 * and mAnimPlaying are shared gates, and a new message starts only when the belt is back to NONE
 * and no SVGA is playing. init and setBox must both run before onStarted, post or onStopped,
 * because those calls use the handler, the queue and the container.
 */
package com.zennono.hula.live.voiceLive.tools;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.Server;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.simple.SimpleAnimationListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.VoiceLiveMessage;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 绘制特效发射器
 */
public class AnimationEmitter {

    /**
     * Durations in milliseconds for the belt's four phases: slide in, count pulse, idle hold
     * before leaving, and slide out.
     */
    private static final long BELT_SHOW_TIME = 300L; //出现
    private static final long BELT_BLOW_TIME = 200L; //吹气
    private static final long BELT_WAIT_TIME = 2000L; //等待
    private static final long BELT_MOVE_TIME = 1000L; //移动

    /**
     * Belt phase kept in mAnimState. Only NONE lets playNext start a new message, and only WAIT
     * lets a newly posted message merge into the belt on screen.
     */
    private static final int BELT_STATE_NONE = 0;
    private static final int BELT_STATE_SHOW = 1;
    private static final int BELT_STATE_WAIT = 2;
    private static final int BELT_STATE_MOVE = 3;

    private Handler mHandler;
    /**
     * Set by onStopped and cleared by onStarted. Every listener, runnable and callback checks it,
     * so an animation that ends after a stop does not advance anything.
     */
    private boolean mPaused;

    private ViewGroup mViewGroup;
    private LinkedList<VoiceLiveMessage> mQueue;
    private SVGAParser mParser;
    private SVGAImageView mAnimView;
    /**
     * True from the start of an SVGA parse until onFinished or a parse error. It is the second
     * gate in playNext.
     */
    private boolean mAnimPlaying;

    private int mAnimState = BELT_STATE_NONE;

    /**
     * Giver id, target id and item id of the belt now on screen. checkNextBelt compares a queued
     * message against them to merge single-gift combos.
     */
    private int mGiver;
    private int mTarget;
    private int mItemId;

    /**
     * mRadix is the count shown on the belt, mGrowing is the step added per pulse, and mNumber is
     * the final count. parseMessage derives all three.
     */
    private int mRadix;
    private int mGrowing;
    private int mNumber;

    /**
     * Fires BELT_WAIT_TIME after the latest pulse. Each pulse reposts it, so the belt slides out
     * only after two seconds with no change to the count.
     */
    private Runnable mWaitRunnable = () -> {
        if (!mPaused) {
            mAnimState = BELT_STATE_MOVE;
            moveGiftBelt();
        }
    };

    /**
     * When the slide-in ends, the first pulse shows the starting count.
     */
    private SimpleAnimationListener mShowListener = new SimpleAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (!mPaused) {
                blowGiftBelt();
            }
        }
    };

    /**
     * Each pulse end enters WAIT, restarts the wait timer and then checks for a count step. If
     * checkNextBelt steps, jointNextBelt cancels that timer and pulses again.
     */
    private SimpleAnimationListener mBlowListener = new SimpleAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (!mPaused) {
                mAnimState = BELT_STATE_WAIT;
                resetWaitState();
                checkNextBelt(false);
            }
        }
    };

    /**
     * After the slide-out, all belt state is zeroed and the view is removed before the queue
     * resumes. playNext still also waits for any SVGA to finish.
     */
    private SimpleAnimationListener mMoveListener = new SimpleAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (!mPaused) {
                mItemId = 0;
                mGiver = mTarget = 0;
                mRadix = mGrowing = mNumber = 0;
                mAnimState = BELT_STATE_NONE;
                mViewGroup.removeAllViews();
                if (!mQueue.isEmpty()) {
                    playNext();
                }
            }
        }
    };

    /**
     * Only onFinished acts. It hides the SVGA view and, if a play was in progress, clears the flag
     * and resumes the queue; the next message starts only if the belt has also returned to NONE.
     */
    private SVGACallback mAnimCallback = new SVGACallback() {

        @Override
        public void onPause() {
        }

        @Override
        public void onFinished() {
            release();
            if (mAnimPlaying) {
                mAnimPlaying = false;
                if (!mQueue.isEmpty()) {
                    playNext();
                }
            }
        }

        @Override
        public void onRepeat() {
        }

        @Override
        public void onStep(int frame, double percentage) {
        }
    };

    public AnimationEmitter() {
    }

    /**
     * The SVGA view plays once and clears itself after stopping, so onFinished marks the end of
     * each gift animation.
     */
    public void init(SVGAImageView animView) {
        mHandler = new Handler();
        mParser = new SVGAParser(animView.getContext());
        mQueue = new LinkedList<>();
        mAnimView = animView;
        mAnimView.setLoops(1);
        mAnimView.setClearsAfterStop(true);
        mAnimView.setCallback(mAnimCallback);
    }

    public void setBox(ViewGroup box) {
        mViewGroup = box;
    }

    /**
     * Performs the same reset as onStopped but re-enables posting. Child animations are cleared
     * and the wait runnable removed, so no leftover listener or timer advances the new session.
     */
    public void onStarted() {
        mPaused = false;
        clearAnimation();
        mHandler.removeCallbacks(mWaitRunnable);
        mViewGroup.removeAllViews();
        mAnimView.stopAnimation();
        mAnimView.setVisibility(View.GONE);
        mQueue.clear();
        resetState();
    }

    public void onStopped() {
        mPaused = true;
        clearAnimation();
        mHandler.removeCallbacks(mWaitRunnable);
        mViewGroup.removeAllViews();
        mAnimView.stopAnimation();
        mAnimView.setVisibility(View.GONE);
        mQueue.clear();
        resetState();
    }

    private void resetState() {
        mAnimState = BELT_STATE_NONE;
        mAnimPlaying = false;
        mGiver = mTarget = 0;
        mItemId = 0;
        mRadix = mGrowing = mNumber = 0;
    }

    private void clearAnimation() {
        int childCount = mViewGroup.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                mViewGroup.getChildAt(i).clearAnimation();
            }
        }
    }

    /**
     * Ignored while stopped. The message is queued only after the user repository's checkList
     * callback reports true for the giver and target ids. During WAIT a new arrival may merge into
     * the current belt; in other states playNext starts it only if nothing is showing.
     */
    public void post(VoiceLiveMessage message) {
        if (!mPaused) {
            int from = message.getFrom();
            int target = JsonUtils.getInt(message.getExtend(), "target");
            Cache.getUserRepository().checkList(result -> {
                if (result) {
                    mQueue.offer(message);
                    if (mAnimState == BELT_STATE_WAIT) {
                        checkNextBelt(true);
                    } else {
                        playNext();
                    }
                }
            }, from, target);
        }
    }

    /**
     * Starts the next queued message only when no belt is on screen and no SVGA is playing.
     * Otherwise the message stays queued until a move-end, SVGA-finish or parse-error path calls
     * this again.
     */
    private void playNext() {
        if (mAnimState == BELT_STATE_NONE && !mAnimPlaying) {
            VoiceLiveMessage message = mQueue.poll();
            if (message != null) {
                parseMessage(message);
                showGiftBelt();
                playAnimation();
            }
        }
    }

    /**
     * Count examples. A count of 1 gives radix 1 and step 0. A count of 14 gives radix 2 and step
     * 2, shown as 2, 4 … 14. A count of 10 gives radix 4 and step 1, shown as 4 to 10. A count of
     * 3 gives max(1, -3) = 1 and step 1, shown as 1, 2, 3. A missing count reads as 0 and takes
     * the multiple-of-seven branch, giving radix 0 and step 0.
     */
    private void parseMessage(VoiceLiveMessage message) {
        mGiver = message.getFrom();
        mTarget = JsonUtils.getInt(message.getExtend(), "target");
        JSONObject json = JsonUtils.toJsonObj(message.getContent());
        if (json != null) {
            mItemId = json.optInt("iid");
            mNumber = json.optInt("count");
            if (mNumber == 1) {
                mRadix = 1;
                mGrowing = 0;
            } else if ((mNumber % 7) == 0) {
                mRadix = mNumber / 7;
                mGrowing = mNumber / 7;
            } else {
                mRadix = Math.max(1, mNumber - 6);
                mGrowing = 1;
            }
        }
    }

    /**
     * With a step set and called after a pulse, the count rises toward mNumber; a new arrival
     * during stepping stays queued. With step 0 (a single gift), the queue head is merged if it
     * has the same giver, target and item with count 1, adding 1 to the shown count. For example,
     * two count-1 gifts of one item from one giver show 1, then 2.
     */
    private void checkNextBelt(boolean newArrival) {
        if (mGrowing > 0 && !newArrival) {
            // Once mRadix reaches mNumber no step is made, so the wait runnable already posted by
            // the pulse listener slides the belt out.
            if (mRadix < mNumber) {
                mRadix += mGrowing;
                jointNextBelt();
            }
        } else if (mGrowing == 0) {
            VoiceLiveMessage message = mQueue.peek();
            if (message == null) {
                return;
            }
            int giver = message.getFrom();
            int target = JsonUtils.getInt(message.getExtend(), "target");
            JSONObject json = JsonUtils.parseJsonObj(message.getContent());
            int itemId = json.optInt("iid");
            int number = json.optInt("count");
            if (giver == mGiver && target == mTarget && itemId == mItemId && number == 1) {
                mQueue.remove(message);
                mRadix += number;
                jointNextBelt();
            }
        }
    }

    /**
     * Updates the number text on the single belt child, cancels the pending slide-out and pulses
     * again. That pulse re-enters WAIT and restarts the hold.
     */
    private void jointNextBelt() {
        View child = mViewGroup.getChildAt(0);
        TextView numberTV = child.findViewById(R.id.voice_room_gift_float_number_view);
        numberTV.setText(StringUtils.format(R.string.number_content, mRadix));
        mHandler.removeCallbacks(mWaitRunnable);
        blowGiftBelt();
    }

    /**
     * Slides in from one full own-width off the start side (left in LTR, right in RTL) to its
     * laid-out position.
     */
    private void showGiftBelt() {
        mAnimState = BELT_STATE_SHOW;
        View view = buildGiftBelt();
        float fromXDelta = ApolloUtils.isRtl() ? 1.0F : -1.0F;
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF,
                0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(mShowListener);
        animation.setDuration(BELT_SHOW_TIME);
        view.startAnimation(animation);
    }

    private View buildGiftBelt() {
        // 初始化View
        Context context = mViewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.view_voice_room_float_gift_layout, mViewGroup, false);
        ImageView avatarIV = view.findViewById(R.id.voice_room_gift_float_avatar_iv);
        TextView nameTV = view.findViewById(R.id.voice_room_gift_float_name_tv);
        ImageView medalIV = view.findViewById(R.id.voice_room_gift_float_medal_view);
        TextView targetTV = view.findViewById(R.id.voice_room_gift_float_target_tv);
        ImageView iconIV = view.findViewById(R.id.voice_room_gift_float_icon_view);
        TextView numberTV = view.findViewById(R.id.voice_room_gift_float_number_view);
        // 填充数据
        UserObject giver = Cache.getUserRepository().get(mGiver);
        if (giver != null) {
            ImageLoader.loadNormal(avatarIV.getContext(), giver.getAvatarUrl(), avatarIV);
            VoiceRoomViews.setVoiceRoomUserVipName(nameTV, giver);
            VoiceRoomViews.setVoiceRoomUserMedal(medalIV, giver.getVip());
        }
        UserObject target = Cache.getUserRepository().get(mTarget);
        String targetName = Users.getName(target);
        targetTV.setText(targetName);
        Item item = ItemDBManager.getInstance().getItem(mItemId);
        if (item != null) {
            String url = item.getIcon("icon1");
            ImageLoader.load(context, url, "_256x256", iconIV);
        }
        numberTV.setText(StringUtils.format(R.string.number_content, mRadix));
        // 添加到容器
        mViewGroup.addView(view);
        return view;
    }

    /**
     * Plays the gift's SVGA only when the item has a non-empty "animation" extend value that forms
     * a valid URL. Otherwise mAnimPlaying stays false, and the belt alone gates the queue.
     */
    private void playAnimation() {
        if (!mPaused) {
            Item item = ItemDBManager.getInstance().getItem(mItemId);
            if (item != null) {
                String url = item.getExtend("animation");
                if (!StringUtils.isEmpty(url)) {
                    URL assetUrl = getAnimationUrl(url);
                    if (assetUrl != null) {
                        mAnimPlaying = true;
                        mParser.parse(assetUrl, new SVGAParser.ParseCompletion() {
                            @Override
                            public void onError() {
                                // On a parse error no onFinished will follow, so the flag is
                                // cleared here and the queue is resumed from this path.
                                mAnimPlaying = false;
                                if (!mQueue.isEmpty()) {
                                    playNext();
                                }
                            }

                            @Override
                            public void onComplete(SVGAVideoEntity videoItem) {
                                // If the emitter was stopped while parsing, nothing is shown.
                                // resetState in onStarted clears the flag set before the parse.
                                if (!mPaused) {
                                    mAnimView.setVisibility(View.VISIBLE);
                                    SVGADrawable drawable = new SVGADrawable(videoItem);
                                    mAnimView.setImageDrawable(drawable);
                                    mAnimView.startAnimation();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Joins the server file base and the relative path with "/". Returns null if the URL is
     * malformed, which playAnimation treats as having no animation.
     */
    private URL getAnimationUrl(String url) {
        try {
            String assetsPath = Server.getFileShowUrl() + "/" + url;
            return new URL(assetsPath);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Slides the belt one own-width out toward the end side, accelerating. Its end listener clears
     * the state and plays the next message.
     */
    private void moveGiftBelt() {
        View view = mViewGroup.getChildAt(0);
        if (view != null) {
            float toXDelta = ApolloUtils.isRtl() ? -1.0F : 1.0F;
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
                    toXDelta, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setAnimationListener(mMoveListener);
            animation.setDuration(BELT_MOVE_TIME);
            view.startAnimation(animation);
        }
    }

    /**
     * Pulses only the number view, scaling from 1 to 1.8 about its start edge and vertical centre.
     * Without fill-after, the view returns to normal size when the pulse ends.
     */
    private void blowGiftBelt() {
        View childView = mViewGroup.getChildAt(0);
        if (childView != null) {
            View view = childView.findViewById(R.id.voice_room_gift_float_number_view);
            float pivotX = ApolloUtils.isRtl() ? 1.0F : 0.0F;
            ScaleAnimation animation = new ScaleAnimation(1.0F, 1.8F, 1.0F, 1.8F, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 0.5F);
            animation.setInterpolator(new LinearInterpolator());
            animation.setAnimationListener(mBlowListener);
            animation.setDuration(BELT_BLOW_TIME);
            view.startAnimation(animation);
        }
    }

    private void resetWaitState() {
        mHandler.removeCallbacks(mWaitRunnable);
        mHandler.postDelayed(mWaitRunnable, BELT_WAIT_TIME);
    }

    /**
     * Runs after each finished SVGA: it drops the drawable, hides the view, and then requests
     * garbage collection.
     */
    private void release() {
        if (mAnimView != null) {
            mAnimView.setImageDrawable(null);
            mAnimView.setVisibility(View.GONE);
        }
        System.gc();
    }

}

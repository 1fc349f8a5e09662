/*
 * Shows queued users as entry ribbons that slide into a container, one at a time. post resolves an
 * id to a cached user, queues it and calls playNext. playNext builds and animates a ribbon only
 * when the container is empty, and RibbonAnimatorListener clears the container after a hold and
 * calls playNext again. mViewGroup, mPaused and mQueue are package-visible for that listener, and
 * init must run before the other methods.
 */
package com.zennono.hula.live.voiceLive.tools;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 绘制滚条发射器
 */
public class RibbonEmitter {

    /**
     * Length of the slide-in. The hold before removal is applied separately in
     * RibbonAnimatorListener.
     */
    private static final long ANIM_DURATION = 500L; //动画播放时间
    private static final long ANIM_HOLD_TIME = 2000L; //动画驻留时间

    ViewGroup mViewGroup;
    boolean mPaused;

    Queue<UserObject> mQueue; //任务队列
    /**
     * A single listener instance is shared by every ribbon animator.
     */
    private AnimatorListenerAdapter mAnimatorListener = new RibbonAnimatorListener(this);

    public RibbonEmitter() {
    }

    public void init(ViewGroup viewGroup) {
        mViewGroup = viewGroup;
        mQueue = new LinkedList<>();
    }

    public void onStarted() {
        mPaused = false;
        mQueue.clear();
        mViewGroup.removeAllViews();
    }

    public void onStopped() {
        mPaused = true;
        mQueue.clear();
        mViewGroup.removeAllViews();
    }

    /**
     * Ignores ids of zero or less and all calls while stopped. The user is queued only if the
     * repository callback delivers a non-null user.
     */
    public void post(int userId) {
        if (!mPaused && userId > 0) {
            Cache.getUserRepository().check(user -> {
                if (user != null) {
                    mQueue.offer(user);
                    playNext();
                }
            }, userId);
        }
    }

    /**
     * The container's child count acts as the busy flag. A ribbon stays attached from buildRibbon
     * until the listener's removeAllViews, so calls in between leave users queued.
     */
    final void playNext() {
        if (mPaused) return;
        if (mViewGroup.getChildCount() > 0) return;
        UserObject user = mQueue.poll();
        if (user == null) return;

        View ribbon = buildRibbon(user);
        // The ribbon is hidden and animated inside a post so it has been laid out and getWidth
        // returns its real width. In LTR, the start offset of minus that width puts it just off
        // the left edge; in RTL it starts a full screen width to the right.
        ribbon.setVisibility(View.INVISIBLE);
        ribbon.post(() -> {
            if (!mPaused) {
                ribbon.setVisibility(View.VISIBLE);
                float offset = ApolloUtils.isRtl() ? ScreenUtils.getScreenWidth(mViewGroup.getContext()) : -ribbon.getWidth();
                ObjectAnimator animator = ObjectAnimator.ofFloat(ribbon, "translationX", offset, 0);
                animator.setDuration(ANIM_DURATION);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addListener(mAnimatorListener);
                animator.start();
            }
        });
    }

    /**
     * VIP users get a medal, a vehicle image, and start and end padding of 60 and 44 dp. Levels 1
     * to 3 each set their own background, medal and vehicle. Other users hide both images and get
     * 16 dp padding with the plain background.
     */
    private View buildRibbon(UserObject user) {
        Context context = mViewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.view_voice_room_ribbon_layout, mViewGroup, false);
        View backV = view.findViewById(R.id.voice_room_ribbon_content_view);
        TextView nameTV = view.findViewById(R.id.voice_room_ribbon_text_tv);
        ImageView medalIV = view.findViewById(R.id.voice_room_ribbon_medal_iv);
        ImageView vehicleIV = view.findViewById(R.id.voice_room_ribbon_vehicle_iv);
        nameTV.setText(Users.getName(user));
        if (user.getVip() > 0) {
            vehicleIV.setVisibility(View.VISIBLE);
            medalIV.setVisibility(View.VISIBLE);
            backV.setPaddingRelative(ScreenUtils.dipToPx(context, 60), 0, ScreenUtils.dipToPx(context, 44), 0);
            switch (user.getVip()) {
                case 1:
                    backV.setBackgroundResource(R.drawable.voice_room_ribbon_background1);
                    medalIV.setImageResource(R.drawable.icon_vip_medal_1);
                    vehicleIV.setImageResource(R.drawable.voice_room_message_vehicle_1);
                    break;
                case 2:
                    backV.setBackgroundResource(R.drawable.voice_room_ribbon_background2);
                    medalIV.setImageResource(R.drawable.icon_vip_medal_2);
                    vehicleIV.setImageResource(R.drawable.voice_room_message_vehicle_2);
                    break;
                case 3:
                    backV.setBackgroundResource(R.drawable.voice_room_ribbon_background3);
                    medalIV.setImageResource(R.drawable.icon_vip_medal_3);
                    vehicleIV.setImageResource(R.drawable.voice_room_message_vehicle_3);
                    break;
            }
        } else {
            vehicleIV.setVisibility(View.GONE);
            medalIV.setVisibility(View.GONE);
            int padding = ScreenUtils.dipToPx(context, 16);
            backV.setPaddingRelative(padding, 0, padding, 0);
            backV.setBackgroundResource(R.drawable.voice_room_ribbon_background);
        }
        // Attaching the ribbon here makes the container non-empty, which blocks playNext until the
        // listener clears it.
        mViewGroup.addView(view);
        return view;
    }

}

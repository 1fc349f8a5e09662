/*
 * Shows a panel that pairs the user with a chat target above a horizontally snapping list of
 * games. startFloat slides the panel in and startSink slides it out. The sink hides the view only
 * when its animation ends, and the mSinking flag keeps a second sink from restarting it midway.
 * Back presses and onStop close the panel, and it swallows any touch its children leave unhandled,
 * so taps do not fall through to views beneath. Child views are looked up in onFinishInflate,
 * which must run before the update and adapter methods.
 */
package com.zennono.hula.message.chat2.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleAnimationListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.StateLayout;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatRoomView;
import com.zennono.hula.message.chat2.IChatRoomViewAdapter;

public class ChatGameFightView extends LinearLayout
        implements IChatRoomView {

    // 自己和目标
    private ImageView mSelfAvatarView;
    private GroupImageView mTargetAvatarView;
    private TextView mSelfNameView;
    private TextView mTargetNameView;

    private RecyclerView mRecyclerView;
    private StateLayout mStateView;

    /**
     * True from the start of a sink until its end callback, where it is cleared just before
     * hide().
     */
    private boolean mSinking;
    private IChatRoomViewAdapter mAdapter;

    public ChatGameFightView(Context context) {
        super(context);
    }

    public ChatGameFightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatGameFightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChatGameFightView(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setAdapter(IChatRoomViewAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Shows the view first so the animation has a visible view to run on, and drops any attached
     * animation. The Y delta of 1f relative to self starts the view one full height below its
     * place: a 200 px tall view starts 200 px lower and reaches 0 over 150 ms, speeding up as it
     * goes.
     */
    public void startFloat() {
        show();
        clearAnimation();
        // (self +1, self 0)
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        // With fillAfter false, no offset remains afterwards, so once the slide is done the view
        // draws at its laid-out position.
        animation.setFillAfter(false);
        animation.setDuration(150L);
        animation.setInterpolator(new AccelerateInterpolator());
        setAnimation(animation);
        // setAnimation only attaches the animation; startNow sets its start time to the current
        // moment.
        animation.startNow();
    }

    public void startSink() {
        // There is nothing to sink when the view is not visible, and a sink already under way is
        // left to finish.
        if (getVisibility() != VISIBLE) {
            return;
        }

        if (mSinking) {
            return;
        }

        mSinking = true;
        clearAnimation();
        // (self 0, self +1)
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setFillAfter(false);
        animation.setDuration(150L);
        animation.setInterpolator(new DecelerateInterpolator());
        // hide() runs only at the end, so the view stays visible while it slides down by its own
        // height. For example, a 200 px tall view moves from 0 to 200 px lower in 150 ms, slowing
        // as it goes.
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mSinking = false;
                hide();
            }
        });
        setAnimation(animation);
        animation.startNow();
    }

    /**
     * Hides the view at once, without the sink animation.
     */
    @Override
    public void onStop() {
        setVisibility(GONE);
    }

    /**
     * Returns false after closing a visible panel, and true when there was nothing to close.
     */
    @Override
    public boolean onKeyBack() {
        if (getVisibility() == VISIBLE) {
            hide();
            return false;
        }
        return true;
    }

    public void setGameAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void updateSelf(String avatar, String name) {
        ImageLoader.loadNormal(getContext(), avatar, mSelfAvatarView);
        mSelfNameView.setText(name);
    }

    /**
     * The single-avatar form passes false to GroupImageView.load; the array form below passes
     * true.
     */
    public void updateTarget(String avatar, String name) {
        mTargetAvatarView.load(avatar, false);
        mTargetNameView.setText(name);
    }

    public void updateTarget(String[] avatars, String name) {
        mTargetAvatarView.load(avatars, true);
        mTargetNameView.setText(name);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSelfAvatarView = findViewById(R.id.chat_fight_self_iv);
        mTargetAvatarView = findViewById(R.id.chat_fight_target_iv);

        mSelfNameView = findViewById(R.id.chat_fight_self_name_tv);
        mTargetNameView = findViewById(R.id.chat_fight_target_name_tv);

        mRecyclerView = findViewById(R.id.chat_fight_games_gv);
        mStateView = findViewById(R.id.chat_fight_state_view);

        // 布局管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        // 优化
        mRecyclerView.setHasFixedSize(true);
        // 动画
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // 选中能够居中
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Children that consume a touch still get it first; only touches they leave unhandled reach
     * this method and are swallowed here.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 拦截touch 防止点击事件传递到下层视图
        return true;
    }
}

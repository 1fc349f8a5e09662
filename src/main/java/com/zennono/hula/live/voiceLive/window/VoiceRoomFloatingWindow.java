/*
 * Draggable floating view for the current voice room, shown through GlobalWindow. bindData keeps
 * the room id from the intent and updateView fills the icon and title from VoiceLiveManager's
 * current room info. Dragging rewrites the view's end and top margins, clamped to the parent's
 * bounds, and a touch that never moves more than 10 px on either axis counts as a click. Tapping
 * the close view exits the room and removes the window; tapping elsewhere removes the window and
 * reopens the room screen with the stored id.
 */
package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.App;
import com.zennono.hula.core.data.VoiceRoomInfo;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.GlobalWindow;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;

public class VoiceRoomFloatingWindow extends GlobalWindow implements View.OnClickListener {

    /**
     * Read from the "rid" extra in bindData; 0 when the extra is absent.
     */
    private int mRoomId;
    private ImageView mImageView;
    private TextView mTextView;
    /**
     * Captured once in onFinishInflate; while it is null, reads return 0 and setViewXY does
     * nothing, so the view cannot be dragged.
     */
    private ViewGroup.MarginLayoutParams mParams;
    /**
     * Touch-down point in the view's own coordinates, the reference for every drag delta until
     * ACTION_UP resets it.
     */
    private Point mPoint = new Point();
    /**
     * Set once a move passes the threshold, so ACTION_UP knows not to treat the gesture as a
     * click.
     */
    private boolean mMoved;

    public VoiceRoomFloatingWindow(Context context) {
        super(context);
    }

    public VoiceRoomFloatingWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceRoomFloatingWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VoiceRoomFloatingWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageView = findViewById(R.id.voice_room_floating_window_icon_iv);
        mTextView = findViewById(R.id.voice_room_floating_window_text_view);
        View playing1View = findViewById(R.id.voice_room_floating_window_playing1_view);
        View playing2View = findViewById(R.id.voice_room_floating_window_playing2_view);
        ((AnimationDrawable) playing1View.getBackground()).start();
        ((AnimationDrawable) playing2View.getBackground()).start();
        findViewById(R.id.voice_room_floating_window_close_view).setOnClickListener(this);
        setOnClickListener(this);
        mParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        setClickable(true);
    }

    @Override
    public void bindData(Intent intent) {
        super.bindData(intent);
        // Stays 0 when "rid" is missing.
        mRoomId = intent.getIntExtra("rid", 0);
    }

    @Override
    public void updateView(Context context) {
        VoiceRoomInfo roomInfo = VoiceLiveManager.getInstance().getRoomInfo();
        // Without room info the previous icon and title stay on screen.
        if (roomInfo != null) {
            ImageLoader.loadLive(context.getApplicationContext(), roomInfo.getIcon(), "_128x128", mImageView);
            mTextView.setText(roomInfo.getTitle());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voice_room_floating_window_close_view) {
            // Only the close view leaves the room; a tap elsewhere keeps the room and reopens its
            // screen.
            VoiceLiveManager.getInstance().exitLiveRoom();
            App.removeFloatingWindow(getContext());
        } else {
            App.removeFloatingWindow(getContext());
            Navigation.startVoiceLiveActivity(getContext(), mRoomId);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The moveView call below has zero delta because the point was just set, so it
                // never moves the view.
                mMoved = false;
                int x = (int) event.getX();
                int y = (int) event.getY();
                mPoint.set(x, y);
                moveView(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                moveView(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                mPoint.set(0, 0);
                // Skipped after a drag, so moving the window does not also open the room.
                if (!mMoved) {
                    performClick();
                }
                break;
            default:
                break;
        }
        // Every event is consumed so the whole gesture stays with this view.
        return true;
    }

    // The horizontal position is an end margin, so the drag direction flips in RTL layouts.
    private void moveView(float x, float y) {
        // Deltas are measured from the touch-down point, not from the previous move event.
        int dx = (int) (x - mPoint.x);
        int dy = (int) (y - mPoint.y);
        // Moves of 10 px or less on both axes are ignored; e.g. dx 4 and dy 12 still move the view
        // because dy passes.
        if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
            mMoved = true;
            // In a left-to-right layout, end margin 100 and dx 30 give 70, which moves the view 30
            // px toward its end edge, following the finger.
            int currentX = getViewX() - (ApolloUtils.isRtl() ? -dx : dx);
            int currentY = getViewY() + dy;
            int right = getMaxX();
            int top = getMaxY();
            // Clamped to 0 through parent width minus own width, e.g. parent 1080 and view 200
            // allow 0 to 880.
            if (currentX < 0) {
                currentX = 0;
            } else if (currentX > right) {
                currentX = right;
            }
            if (currentY < 0) {
                currentY = 0;
            } else if (currentY > top) {
                currentY = top;
            }
            setViewXY(currentX, currentY);
        }
    }

    private int getViewX() {
        if (mParams == null) {
            return 0;
        }
        // The end margin, not the left margin, is the stored horizontal position.
        return mParams.getMarginEnd();
    }

    private int getViewY() {
        if (mParams == null) {
            return 0;
        }
        return mParams.topMargin;
    }

    private int getMaxX() {
        View view = (View) getParent();
        // Without a parent the limit is 0, so any move clamps to the top or end edge.
        if (view == null) {
            return 0;
        }
        return view.getWidth() - getWidth();
    }

    private int getMaxY() {
        View view = (View) getParent();
        if (view == null) {
            return 0;
        }
        return view.getHeight() - getHeight();
    }

    private void setViewXY(int x, int y) {
        if (mParams != null) {
            mParams.setMarginEnd(x);
            mParams.topMargin = y;
            // setLayoutParams is called again so the view is laid out with the changed margins.
            setLayoutParams(mParams);
        }
    }

}

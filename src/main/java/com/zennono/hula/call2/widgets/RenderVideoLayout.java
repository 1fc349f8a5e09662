/*
 * Lays out up to nine RenderVideoView tiles of a group call inside a square. updateVideo reads the
 * call's "video" setting. A non-zero user id makes that user's tile fill the screen width and
 * hides the rest. Zero arranges members in a 1, 2, 3, 4 or 3x3 grid. Clicking a tile that can show
 * video toggles that setting and redoes the layout. Tiles are found by their user id tag, which
 * RenderVideoView sets.
 */
package com.zennono.hula.call2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zennono.hula.call2.core.CallManager;
import com.zennono.hula.call2.core.ICall;
import com.zennono.hula.core.ui.widgets.SquareFrameLayout;
import com.zennono.hula.core.utils.ScreenUtils;

import java.util.List;

public class RenderVideoLayout extends SquareFrameLayout implements View.OnClickListener {

    public RenderVideoLayout(Context context) {
        super(context);
    }

    public RenderVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Every child routes its clicks to onClick, which casts it to RenderVideoView, so all
        // children must be of that type.
        super.onFinishInflate();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    public void updateVolume(int uid, int volume) {
        // The tag is an Integer user id, and findViewWithTag matches it with equals, so the boxed
        // uid finds the tile.
        RenderVideoView videoView = findViewWithTag(uid);
        if (videoView != null) {
            videoView.updateVolume(volume);
        }
    }

    public void updateVideo() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            int uid = call.getSetting("video");
            // In single-user mode the tile already showing that uid is reused; if none shows it,
            // the first child takes over.
            if (uid != 0) {
                RenderVideoView current = (RenderVideoView) findViewWithTag(uid);
                if (current == null) {
                    current = (RenderVideoView) getChildAt(0);
                }
                setScreenParams(current);
                current.updateVideo(uid);
                current.setVisibility(VISIBLE);
                // Both loops visit exactly nine children, so the layout must contain at least nine
                // RenderVideoView children. Every tile not showing uid is cleared, loses its
                // surface and is hidden.
                for (int i = 0; i < 9; i++) {
                    RenderVideoView videoView = (RenderVideoView) getChildAt(i);
                    if (getUserId(videoView) != uid) {
                        videoView.clearData();
                        videoView.removeSurfaceView();
                        videoView.setVisibility(GONE);
                    }
                }
            } else {
                List<Integer> members = call.getMemberList();
                if (members == null) {
                    return;
                }
                for (int i = 0; i < 9; i++) {
                    RenderVideoView videoView = (RenderVideoView) getChildAt(i);
                    // Only the first nine members get a tile; the rest are not shown.
                    if (i < members.size()) {
                        int itemUid = members.get(i);
                        setGridParams(videoView, i, members.size());
                        // A member state of 1 and a video state of 1 become the two flags that
                        // choose between mask, avatar and video.
                        videoView.updateView(itemUid, call.getMemberState(itemUid) == 1, call.getVideoState(itemUid) == 1);
                        videoView.setVisibility(VISIBLE);
                    } else {
                        videoView.clearData();
                        videoView.removeSurfaceView();
                        videoView.setVisibility(GONE);
                    }
                }
            }
        }
    }

    private void setScreenParams(View child) {
        FrameLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
        params.width = params.height = ScreenUtils.getScreenWidth(getContext());
        params.setMargins(0, 0, 0, 0);
        params.setMarginStart(0);
        params.setMarginEnd(0);
        child.setLayoutParams(params);
    }

    private void setGridParams(View child, int index, int count) {
        FrameLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
        params.width = 0;
        params.height = 0;
        // Any count of five or more uses the 3x3 layout.
        if (count > 4) {
            count = 9;
        }
        // Example with a 1080px screen. Two members give 540px tiles with a 270px top margin,
        // placed at start 0 and 540. Three members put the third tile at top 540, start 270. Four
        // members put index 3 at top 540, start 540. In the 3x3 grid, index 5 gets top 360 and
        // start 720.
        switch (count) {
            case 1:
                params.width = params.height = ScreenUtils.getScreenWidth(getContext());
                params.setMargins(0, 0, 0, 0);
                params.setMarginStart(0);
                break;
            case 2:
                params.width = params.height = ScreenUtils.getScreenWidth(getContext()) / 2;
                params.setMargins(0, params.height / 2, 0, 0);
                params.setMarginStart(index == 0 ? 0 : params.width);
                break;
            case 3:
                if (index == 2) {
                    params.width = params.height = ScreenUtils.getScreenWidth(getContext()) / 2;
                    params.setMargins(0, params.height, 0, 0);
                    params.setMarginStart(params.width / 2);
                } else {
                    params.width = params.height = ScreenUtils.getScreenWidth(getContext()) / 2;
                    params.setMargins(0, 0, 0, 0);
                    params.setMarginStart(index == 0 ? 0 : params.width);
                }
                break;
            case 4:
                params.width = params.height = ScreenUtils.getScreenWidth(getContext()) / 2;
                params.setMargins(0, index / 2 == 0 ? 0 : params.height, 0, 0);
                params.setMarginStart(index % 2 == 0 ? 0 : params.width);
                break;

            default:
                params.width = params.height = ScreenUtils.getScreenWidth(getContext()) / 3;
                params.setMargins(0, index / 3 * params.height, 0, 0);
                params.setMarginStart(index % 3 * params.width);
                break;
        }
        child.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        RenderVideoView videoView = (RenderVideoView) v;
        // Tiles without an active member video ignore clicks. Clicking the full-screen user again
        // sets the setting to 0, which returns to the grid.
        if (!videoView.canScreen()) {
            return;
        }
        int uid = getUserId(videoView);
        if (uid != 0) {
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                if (call.getSetting("video") == uid) {
                    call.setSetting("video", 0);
                } else {
                    call.setSetting("video", uid);
                }
            }
            updateVideo();
        }
    }

    private int getUserId(View view) {
        if (view.getTag() != null) {
            // Assumes the tag is an Integer; an untagged view counts as user 0, which means no
            // user.
            return (int) view.getTag();
        }
        return 0;
    }
}

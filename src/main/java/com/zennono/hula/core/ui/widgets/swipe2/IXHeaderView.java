/*
 * Supplies a refresh header for SmartRefreshLayout that draws nothing of its own and uses the
 * FixedBehind spinner style. Each lifecycle callback, from initialisation through moving, release,
 * animation, finish and state change, is passed on to InternalAbstract unchanged. Only getView,
 * getSpinnerStyle and isSupportHorizontalDrag give their own answers.
 */
package com.zennono.hula.core.ui.widgets.swipe2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

public class IXHeaderView extends InternalAbstract implements RefreshHeader {

    /**
     * The constructor is public, so callers outside this package can install this header. It
     * passes no attribute set and a style of 0 to InternalAbstract.
     */
    public IXHeaderView(Context context) {
        super(context, null, 0);
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // The header stays fixed behind the content and is uncovered as the content is pulled
        // down.
        return SpinnerStyle.FixedBehind;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        super.onInitialized(kernel, height, maxDragHeight);
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        super.onMoving(isDragging, percent, offset, height, maxDragHeight);
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        super.onReleased(refreshLayout, height, maxDragHeight);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        super.onStartAnimator(refreshLayout, height, maxDragHeight);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // The return value comes from InternalAbstract unchanged and goes back to the refresh
        // layout.
        return super.onFinish(refreshLayout, success);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        super.onStateChanged(refreshLayout, oldState, newState);
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Turning this down keeps the header from following horizontal drags.
        return false;
    }
}

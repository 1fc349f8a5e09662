/*
 * Shows a local image of a MediaInfo item in a zoomable PhotoView, with a play arrow overlaid when
 * the item is a video. init sets the listener and loads the image, and both inside and outside
 * photo taps are reported as onPhotoTap. Clicking the arrow reports onArrowTap. All callbacks are
 * skipped while no listener has been set.
 */
package com.zennono.hula.media.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.media.R;

public class MediaPreviewView extends FrameLayout implements OnPhotoTapListener, OnOutsidePhotoTapListener, View.OnClickListener {
    private PhotoView mPhotoView;
    private View mArrowView;
    private MediaPreviewListener mListener;

    public MediaPreviewView(@NonNull Context context) {
        super(context);
    }

    public MediaPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public MediaPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPhotoView = (PhotoView) findViewById(R.id.item_media_preview_view);
        mArrowView = findViewById(R.id.item_media_arrow_view);
        mArrowView.setOnClickListener(this);
        mPhotoView.setOnPhotoTapListener(this);
        mPhotoView.setOnOutsidePhotoTapListener(this);
    }

    /**
     * Loads the image only from the item's local file, so nothing is fetched from the network
     * here. info must be non-null, and init must run after inflation because it uses mPhotoView
     * and mArrowView.
     */
    public void init(MediaPreviewListener listener, MediaInfo info) {
        mListener = listener;
        ImageLoader.loadLocal(getContext(), info.getFile(), mPhotoView);
        // 类型 2 为视频，显示播放按钮
        mArrowView.setVisibility(info.getType() == 2 ? VISIBLE : GONE);
    }

    @Override
    public void onOutsidePhotoTap(ImageView imageView) {
        if (mListener != null) {
            mListener.onPhotoTap();
        }
    }

    @Override
    public void onPhotoTap(ImageView view, float x, float y) {
        if (mListener != null) {
            mListener.onPhotoTap();
        }
    }

    /**
     * Only the arrow view has this view registered as its click listener, so every click here is
     * an arrow tap.
     */
    @Override
    public void onClick(View view) {
        if (mListener != null) {
            mListener.onArrowTap();
        }
    }
}

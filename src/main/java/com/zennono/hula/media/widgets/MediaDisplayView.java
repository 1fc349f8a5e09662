/*
 * Shows one MediaInfo item, either as a zoomable photo or as a video cover with a play arrow over
 * a VideoView. It implements VideoDisplayView so MediaControlView can drive it through playback.
 * init picks which children are visible by media type and loads the image from a local file, a
 * sized thumbnail, or a full artwork request with a spinner. Taps on any child are funneled to the
 * listener's onPhotoTap, except the arrow, which goes to onArrowTap. onStartPlay, onVideoPrepared,
 * the buffering callbacks and onStopPlay switch visibility between cover, arrow, video and loading
 * spinner across one playback cycle.
 */
package com.zennono.hula.media.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.simple.SimpleViewTarget;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.media.R;
import com.zennono.hula.media.cache.HttpCache;

public class MediaDisplayView extends RelativeLayout implements VideoDisplayView, View.OnClickListener, View.OnTouchListener,
        OnPhotoTapListener, OnOutsidePhotoTapListener, View.OnLongClickListener {

    private VideoView mVideoView;
    private MediaInfo mMediaInfo;
    private PhotoView mPhotoView;
    private ImageView mCoverView;
    private View mArrowView;
    private View mLoadingView;
    private MediaDisplayListener mListener;

    public MediaDisplayView(@NonNull Context context) {
        super(context);
    }

    public MediaDisplayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaDisplayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public MediaDisplayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPhotoView = (PhotoView) findViewById(R.id.item_media_display_photo_view);
        mVideoView = (VideoView) findViewById(R.id.item_media_display_video_view);
        mCoverView = (ImageView) findViewById(R.id.item_media_display_cover_view);
        mArrowView = findViewById(R.id.item_media_display_arrow_view);
        mLoadingView = findViewById(R.id.item_media_display_loading_view);
        // Places the video's surface above the window so it is not hidden behind the cover and
        // photo views drawn in the same layout.
        mVideoView.setZOrderOnTop(true);
        mLoadingView.setOnClickListener(this);
        mArrowView.setOnClickListener(this);
        mVideoView.setOnClickListener(this);
        mCoverView.setOnClickListener(this);
        mPhotoView.setOnLongClickListener(this);
        mVideoView.setOnLongClickListener(this);
        mCoverView.setOnLongClickListener(this);
        // PhotoView reports taps through its own tap callbacks rather than the click listener, so
        // both inside and outside taps are wired here.
        mPhotoView.setOnPhotoTapListener(this);
        mPhotoView.setOnOutsidePhotoTapListener(this);
        setOnClickListener(this);
    }

    /**
     * info must be non-null, since its type is read at once. size is used only when a thumbnail is
     * loaded.
     */
    public void init(final MediaDisplayListener listener, MediaInfo info, String size, boolean showArtwork) {
        mListener = listener;
        mMediaInfo = info;
        // 1 为图片，2 为视频
        switch (mMediaInfo.getType()) {
            case 1:
                mVideoView.setVisibility(GONE);
                mPhotoView.setVisibility(VISIBLE);
                mArrowView.setVisibility(GONE);
                mCoverView.setVisibility(GONE);
                loadImage(mMediaInfo, size, mPhotoView, showArtwork);
                break;
            // For a video, the VideoView stays hidden until onStartPlay, and the cover image is
            // loaded into the cover view instead of the photo view.
            case 2:
                mVideoView.setVisibility(GONE);
                mPhotoView.setVisibility(GONE);
                mArrowView.setVisibility(VISIBLE);
                mCoverView.setVisibility(VISIBLE);
                loadImage(mMediaInfo, size, mCoverView, showArtwork);
                break;
            // Any type other than 1 or 2 is shown the same way as a photo.
            default:
                mVideoView.setVisibility(GONE);
                mPhotoView.setVisibility(VISIBLE);
                mArrowView.setVisibility(GONE);
                mCoverView.setVisibility(GONE);
                loadImage(mMediaInfo, size, mPhotoView, showArtwork);
                break;
        }

    }

    /**
     * The local file wins when it exists. Otherwise, showArtwork false loads a thumbnail at size,
     * and true loads full artwork through a target that shows the spinner while loading and puts
     * the error image in place on failure.
     */
    private void loadImage(MediaInfo info, String size, final ImageView view, boolean showArtwork) {
        // 先判断本地文件是否存在；
        if (FileUtils.exists(info.getFile())) {
            ImageLoader.loadLocal(getContext(), info.getFile(), view);
        } else if (!showArtwork) {
            ImageLoader.loadDisplayThumbnail(getContext(), info.getUrl(), size, view);
        } else {
            final SimpleViewTarget target = new SimpleViewTarget() {
                @Override
                public void onBitmapStarted() {
                    super.onBitmapStarted();
                    showLoading();
                }

                @Override
                public void onBitmapFailed() {
                    super.onBitmapFailed();
                    view.setImageResource(R.drawable.default_error_image);
                    dismissLoading();
                }

                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    super.onBitmapReady(bitmap);
                    view.setImageBitmap(bitmap);
                    dismissLoading();
                }
            };
            // The artwork comes through its own target, so the view's earlier (cache-only)
            // thumbnail request is cleared first: finishing later, it would blank the artwork.
            ImageLoader.clear(getContext(), view);
            ImageLoader.loadDisplayArtwork(getContext(), info.getUrl(), target);
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mListener != null) {
                mListener.onPhotoTap();
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Clicks from the loading view, cover, video and this layout all count as a photo tap.
        // Only the arrow id is treated differently.
        if (view.getId() == R.id.item_media_display_arrow_view) {
            if (mListener != null) {
                mListener.onArrowTap(this);
            }
        } else if (mListener != null) {
            mListener.onPhotoTap();
        }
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

    @Override
    public boolean onLongClick(View view) {
        // Returns false when no listener is set, so the long press is not consumed.
        return mListener != null && mListener.onPhotoLongClick();
    }

    @Override
    public VideoView getVideoPlayer() {
        return mVideoView;
    }

    @Override
    public long getVideoDuration() {
        // Returns 0 when init has not run, which gives the control bar a zero max.
        return mMediaInfo != null ? mMediaInfo.getDuration() : 0;
    }

    /**
     * Returns an empty path when no info is set or the item is not a video. Otherwise it returns
     * the cached local video file if that file exists, else the HttpCache path for the server file
     * URL built from the item's source.
     */
    public String getSourcePath() {
        String filePath = "";
        if (mMediaInfo != null) {
            if (mMediaInfo.getType() == 2) {
                filePath = LocalCache.video(mMediaInfo.getSource());
                // 第一步判断本地文件是否存在，存在就直接播放；
                if (FileUtils.exists(filePath)) {
                    return filePath;
                }
                filePath = HttpCache.getPath(Server.getFileShowUrl() + "/" + mMediaInfo.getSource());
            }
        }
        return filePath;
    }

    @Override
    public void onStopPlay() {
        mVideoView.setVisibility(GONE);
        mCoverView.setVisibility(VISIBLE);
        mArrowView.setVisibility(VISIBLE);
        dismissLoading();
    }

    @Override
    public void onStartPlay() {
        // Cover stays visible until the video is prepared or buffering starts so the surface is not blank while loading.
        String path = getSourcePath();
        // The path is set before the view is shown, and for a non-video item it is the empty
        // string from getSourcePath.
        mVideoView.setVideoPath(path);
        mVideoView.setVisibility(VISIBLE);
        mCoverView.setVisibility(VISIBLE);
        mArrowView.setVisibility(GONE);
        showLoading();
    }

    @Override
    public void onVideoPrepared() {
        mArrowView.setVisibility(GONE);
        mCoverView.setVisibility(GONE);
        dismissLoading();
    }

    @Override
    public void startBuffering() {
        mVideoView.setVisibility(VISIBLE);
        mCoverView.setVisibility(GONE);
        showLoading();
    }

    @Override
    public void stopBuffering() {
        dismissLoading();
    }

    private void showLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(VISIBLE);
            // Each call builds a new rotation around the view's center, 0 to 359 degrees every 800
            // ms, repeating without end until dismissLoading clears it.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(800);
            mLoadingView.startAnimation(rotateAnimation);
        }
    }

    private void dismissLoading() {
        if (mLoadingView != null) {
            // Clears the animation so the spinner does not keep rotating while it is hidden.
            mLoadingView.clearAnimation();
            mLoadingView.setVisibility(GONE);
        }
    }

}

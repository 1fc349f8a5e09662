/*
 * Displays a chat picture with rounded corners, sizes it from the source image's dimensions and
 * darkens it while pressed. Size limits come from the screen width at construction. setImageView
 * turns an image's width and height into a layout size and a scale type, and the load methods hand
 * fetching to ImageLoader. Touch handling applies a gray multiply filter on press and removes it
 * on release or cancel.
 */
package com.zennono.hula.message.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.ximage.RoundedImageView;
import com.zennono.hula.core.utils.ScreenUtils;

public class ChatImageView extends RoundedImageView {

    public ChatImageView(Context context) {
        super(context);
        setImageSize();
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageSize();
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageSize();
    }

    private int mMaxSize;
    private int mMinSize;

    /**
     * The largest side is half of the screen width minus 100dp, and the smallest is half of that
     * plus 6dp; on a 1080px screen at density 3 this gives (1080 - 300) / 2 = 390 and 195 + 18 =
     * 213.
     */
    private void setImageSize() {
        mMaxSize = (ScreenUtils.getScreenWidth(getContext())
                - ScreenUtils.dipToPx(getContext(), 100)) / 2;
        mMinSize = mMaxSize / 2 + ScreenUtils.dipToPx(getContext(), 6);
    }

    public void loadRes(int res) {
        ImageLoader.loadRes(getContext(), res, this);
    }

    public void loadLocal(String path) {
        ImageLoader.loadLocal(getContext(), path, this);
    }

    public void loadImage(String url) {
        ImageLoader.loadChatImage(getContext(), url, this);
    }

    /**
     * The view must already have layout params, because they are read and changed here rather than
     * created.
     */
    public void setImageView(int width, int height) {
        // Square images and unknown dimensions fill a max-by-max box and keep the current scale
        // type.
        if (width == height || width == 0 || height == 0) {
            width = height = mMaxSize;
        } else if (width > height) { // 图片宽大于高时
            double ratio = height * 1.0 / width;
            // The long side becomes the maximum if it is too large or at or below the minimum, so
            // small images are enlarged. For 800x200 with max 390 and min 213, the width becomes
            // 390 and the height 97, which is then raised to 213 and cropped.
            width = width > mMaxSize || width <= mMinSize ? mMaxSize : width;
            height = (int) (width * ratio);
            if (height < mMinSize) {
                height = mMinSize;
                setScaleType(ScaleType.CENTER_CROP);
            } else {
                // The proportions fit the box, so stretching does not distort; for 300x250 the
                // width stays 300, the height is 250 and FIT_XY is used.
                setScaleType(ScaleType.FIT_XY);
            }
        } else {
            // Portrait images mirror the landscape branch, with height as the long side.
            double ratio = width * 1.0 / height;
            height = height > mMaxSize || height <= mMinSize ? mMaxSize : height;
            width = (int) (height * ratio);
            if (width < mMinSize) {
                width = mMinSize;
                setScaleType(ScaleType.CENTER_CROP);
            } else {
                setScaleType(ScaleType.FIT_XY);
            }
        }

        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showMask();
                break;
            case MotionEvent.ACTION_UP:
                hideMask();
                break;
            case MotionEvent.ACTION_CANCEL:
                hideMask();
                break;
        }
        // The mask is only a visual cue; passing the event on keeps normal click handling.
        return super.onTouchEvent(event);
    }

    public void showMask() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // Multiplying by light gray darkens the picture while the finger is down.
            drawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
            ViewCompat.postInvalidateOnAnimation(ChatImageView.this);
        }
    }

    public void hideMask() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.clearColorFilter();
            ViewCompat.postInvalidateOnAnimation(ChatImageView.this);
        }
    }
}

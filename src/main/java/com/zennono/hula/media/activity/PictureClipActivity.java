/*
 * Lets the user crop an image. The image path named in the intent or saved state is loaded into a
 * zoomable view, with a square or circular mask drawn on top. On confirm, the zoom view's clip is
 * scaled through BitmapUtils, saved as a JPEG at a path from PathManager, and that path is
 * returned with RESULT_OK. Cancel, or a clip that yields no bitmap, returns RESULT_CANCELED.
 * getBundle must run before initView and the image load, which read mStyle and mImage.
 */
package com.zennono.hula.media.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.media.R;
import com.zennono.hula.media.widgets.ClipCircleMaskImageView;
import com.zennono.hula.media.widgets.ClipMaskImageView;
import com.zennono.hula.media.widgets.ClipSquareMaskImageView;
import com.zennono.hula.media.widgets.ClipZoomImageView;

public class PictureClipActivity extends BaseActivity implements View.OnClickListener {

    private int mStyle;
    private String mTitle;
    private String mImage;

    /**
     * Created in code rather than inflated, and the confirm action reads its clip.
     */
    private ClipZoomImageView mZoomImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setStatusBarColor(this, R.color.transparent);
        setContentView(R.layout.activity_clip_picture_layout);
        getBundle(savedInstanceState);
        initView();
        ImageLoader.loadZoomImage(this, mImage, mZoomImageView);
    }

    private void initView() {
        FrameLayout boxLayout = findView(R.id.clip_picture_box_ll);
        TextView cancelView = findView(R.id.clip_picture_cancel_tv);
        TextView confirmView = findView(R.id.clip_picture_confirm_tv);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        // The zoom view is added before the mask, so the FrameLayout draws the mask above the
        // image.
        mZoomImageView = new ClipZoomImageView(this);
        ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        boxLayout.addView(mZoomImageView, contentParams);

        ClipMaskImageView maskImageView;
        // clip_style 1 gives a square mask; any other value, including the default 0, gives a
        // circle.
        if (mStyle == 1) {
            maskImageView = new ClipSquareMaskImageView(this);
        } else {
            maskImageView = new ClipCircleMaskImageView(this);
        }

        maskImageView.setHorizontalPadding(ScreenUtils.dipToPx(this, 0));
        maskImageView.setBorderWidth(ScreenUtils.dipToPx(this, 1));
        maskImageView.setBorderColor(CompatUtils.getColor(this, R.color.white));
        maskImageView.setMaskColor(CompatUtils.getColor(this, R.color.black_50));

        boxLayout.addView(maskImageView, contentParams);
    }

    private void getBundle(Bundle bundle) {
        if (bundle == null) {
            mTitle = getIntent().getStringExtra("title_text");
            mImage = getIntent().getStringExtra("image_path");
            mStyle = getIntent().getIntExtra("clip_style", 0);
        } else {
            mTitle = bundle.getString("title_text");
            mImage = bundle.getString("image_path");
            // A missing key reads as 0, so the mask falls back to a circle.
            mStyle = bundle.getInt("clip_style");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("title_text", mTitle);
        outState.putString("image_path", mImage);
        outState.putInt("clip_style", mStyle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clip_picture_cancel_tv) {
            setResult(RESULT_CANCELED);
            smoothFinish();
        } else if (id == R.id.clip_picture_confirm_tv) {
            // The output path is taken before clipping; the scaled JPEG is written there and the
            // path is returned.
            String path = PathManager.getScaleImagePathName();
            Bitmap bitmap = mZoomImageView.clip();
            if (bitmap != null) {
                bitmap = BitmapUtils.getScaledBitmap(bitmap, 800, 800);
                BitmapUtils.saveImageJPG(path, bitmap, 80);

                Intent intent = new Intent();
                intent.putExtra("image_path", path);
                setResult(RESULT_OK, intent);
                smoothFinish();
            } else {
                setResult(RESULT_CANCELED);
                smoothFinish();
            }
        }
    }
}

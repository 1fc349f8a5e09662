/*
 * Lets the user crop a picked photo for the avatar, then uploads it and submits the pending
 * registration. Registration data and the image path come from the launch intent or saved state,
 * and the image is shown in a zoomable view under a mask overlay. Confirm clips the image, scales
 * it to 256x256, saves it as a JPEG and uploads it. Upload success or failure both continue to
 * registration, passing the returned task id or null as the avatar. Cancel, or a clip that yields
 * nothing, returns RESULT_CANCELED.
 */
package com.zennono.hula.entry2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennono.hula.R;
import com.zennono.hula.app.EntryManager;
import com.zennono.hula.app.UserLog;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.data.constant.AuthType;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileUploader;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.media.widgets.ClipCircleMaskImageView2;
import com.zennono.hula.media.widgets.ClipZoomImageView;

/**
 * 选择的照片之后的裁剪界面
 */
public class ClipActivity extends BaseActivity implements View.OnClickListener {

    private String mImagePath;
    private ClipZoomImageView mZoomImageView;
    /**
     * Created only when registration starts, so it stays null if the user cancels, and onDestroy
     * must check it.
     */
    private EntryManager mEntryManager;
    /**
     * If the "data" extra is absent this is null, and startRegister then does nothing after the
     * upload finishes.
     */
    private RegisterReqData mRegisterInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_clip2_layout);
        // Must run before initImageView, which needs mImagePath to be set.
        getBundle(savedInstanceState);
        initView();
        initImageView();
    }

    /**
     * A null bundle means a fresh launch, so values come from the intent extras. Otherwise they
     * come from the state stored by onSaveInstanceState under the same "data" and "image_path"
     * keys.
     */
    private void getBundle(Bundle bundle) {
        if (bundle == null) {
            final Intent intent = getIntent();
            mRegisterInfo = (RegisterReqData) intent.getSerializableExtra("data");
            mImagePath = intent.getStringExtra("image_path");
        } else {
            mRegisterInfo = (RegisterReqData) bundle.getSerializable("data");
            mImagePath = bundle.getString("image_path");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data", mRegisterInfo);
        outState.putString("image_path", mImagePath);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        final int screenHeight = ScreenUtils.getScreenHeight(this);
        // Title and button bars each take a quarter of the screen height, for example 480 px each
        // on a 1920 px screen.
        final int avatarSpaceHeight = screenHeight / 4;

        final View titleView = findView(R.id.entry_clip_title_view);
        final View buttonGroupView = findView(R.id.entry_clip_button_group_view);

        ViewGroup.LayoutParams params = titleView.getLayoutParams();
        params.height = avatarSpaceHeight;
        titleView.setLayoutParams(params);

        params = buttonGroupView.getLayoutParams();
        params.height = avatarSpaceHeight;
        buttonGroupView.setLayoutParams(params);

        // The same padding is given to both the zoom view and the mask, so the clip area and the
        // drawn mask line up.
        final int paddingHorizontal = ScreenUtils.dipToPx(this, 14f);
        final FrameLayout boxLayout = findView(R.id.entry_avatar_box_view);
        final TextView confirmView = findView(R.id.entry_clip_confirm_tv);
        final TextView cancelView = findView(R.id.entry_clip_cancel_tv);

        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        mZoomImageView = new ClipZoomImageView(this);
        mZoomImageView.setHorizontalPadding(paddingHorizontal);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The zoom view is added before the mask, so the mask draws on top. Both views share the
        // match-parent params.
        boxLayout.addView(mZoomImageView, layoutParams);

        final ClipCircleMaskImageView2 maskView = new ClipCircleMaskImageView2(this);
        maskView.setBackgroundBitmap(R.drawable.entry_background);
        maskView.setHorizontalPadding(paddingHorizontal);
        maskView.setBorderWidth(ScreenUtils.dipToPx(this, 1f));
        maskView.setBorderColor(CompatUtils.getColor(this, R.color.white));
        maskView.setMaskColor(CompatUtils.getColor(this, R.color.black_50));

        boxLayout.addView(maskView, layoutParams);
    }

    private void initImageView() {
        ImageLoader.loadZoomImage(this, mImagePath, mZoomImageView);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.entry_clip_cancel_tv) {
            setResult(RESULT_CANCELED);
            smoothFinish();
        } else if (id == R.id.entry_clip_confirm_tv) {
            // The target path is taken before clipping and goes unused if clip returns null.
            String resultPath = PathManager.getScaleImagePathName();

            Bitmap bitmap = mZoomImageView.clip();

            if (bitmap != null) {
                UserLog.postRegStep(mRegisterInfo, "clip_button");

                // The clip is resized to a fixed 256x256, whatever size it had, and then saved at
                // JPEG quality 80.
                bitmap = BitmapUtils.getScaledBitmap(bitmap, 256, 256);
                BitmapUtils.saveImageJPG(resultPath, bitmap, 80);
                startUploadPhoto(resultPath);
            } else {
                // An empty clip is handled the same way as pressing cancel.
                setResult(RESULT_CANCELED);
                smoothFinish();
            }
        }
    }

    private void startUploadPhoto(String resultPath) {
        FileUploader uploader = new FileUploader(4);
        uploader.setUrl(Server.getFileLoadUrl());
        uploader.setFilePath(resultPath);
        uploader.setListener(new SimpleFileLoaderListener() {

            @Override
            public void onStarted() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(final MFile file) {
                startRegister(file.getTaskId());
            }

            @Override
            public void onFailed(int errorCode) {
                // A failed upload still goes on to registration, but with a null avatar.
                startRegister(null);
            }

        });
        uploader.start();
    }

    private void startRegister(String taskID) {
        if (mRegisterInfo != null) {
            mRegisterInfo.setAvatar(taskID);
            // The updated registration info, now holding the avatar id, is stored before the
            // register request is sent.
            AppData.saveRegisterInfo(mRegisterInfo, 4);

            mEntryManager = new EntryManager(this);

            // Mobile auth goes through registerBy with 6, and every other auth type goes through
            // registerBy3 with 7. Both paths log the registration.
            if (mRegisterInfo.getAuthType() == AuthType.MOBILE) {
                mEntryManager.registerBy(6, mRegisterInfo);
                UserLog.postRegister(mRegisterInfo);
            } else {
                mEntryManager.registerBy3(7, mRegisterInfo);
                UserLog.postRegister(mRegisterInfo);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mEntryManager != null) {
            mEntryManager.onDestroy();
            mEntryManager = null;
        }
        super.onDestroy();
    }

}

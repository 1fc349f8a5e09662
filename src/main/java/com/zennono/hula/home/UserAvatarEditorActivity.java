/*
 * Lets the current user view, replace and save their avatar. loadAvatar shows the avatar URL from
 * AppData, or a default image, with a spinner until loading ends. The action-bar menu opens a
 * bottom menu whose entries start the camera, the gallery picker or a download, each behind a
 * permission check that onRequestPermissionsResult resumes once granted. Camera and gallery
 * results go to a clip screen, and its output is uploaded; the upload's task id is then sent as
 * the new avatar, and only a confirmed reply updates AppData, the view and EventBus listeners.
 * mCameraFile carries the image path through these steps and across recreation, and mTaskId
 * carries the task id from upload to reply.
 */
package com.zennono.hula.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.UpdateUserInfoReqData;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.simple.SimpleRequestListener;
import com.zennono.hula.core.tools.FileDownloader;
import com.zennono.hula.core.tools.FileUploader;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.menu.BottomMenuWindow;
import com.zennono.hula.core.ui.widgets.menu.OnMenuItemClickListener;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class UserAvatarEditorActivity extends BaseActivity implements HttpReceiver, OnMenuItemClickListener {

    private FrameLayout user_avatar_root_fl;
    private PhotoView user_avatar_editor_pv;
    private ImageView user_avatar_loading_iv;

    /**
     * Current avatar value; empty means the default image is shown and the save entry does
     * nothing.
     */
    private String mAvatarUrl;
    /**
     * Holds the camera target path first and is later overwritten with the clipped image path, so
     * one field serves both capture and upload.
     */
    private String mCameraFile;
    /**
     * Set when an upload succeeds and read in onReceiveResult, which adopts it as the avatar only
     * after the server confirms.
     */
    private String mTaskId;

    private BottomMenuWindow mMenuWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_avatar_editor_layout);
        // The camera target path is restored because the activity can be recreated while the
        // camera app is in front, and onActivityResult still needs that path to find the photo.
        if (savedInstanceState != null) {
            mCameraFile = savedInstanceState.getString("camera_file");
        }
        user_avatar_root_fl = findView(R.id.user_avatar_root_fl);
        user_avatar_editor_pv = findView(R.id.user_avatar_editor_pv);
        user_avatar_loading_iv = findView(R.id.user_avatar_loading_iv);
        initActionBar(true, R.string.icon);

        createImageMenu(R.drawable.menu_menu);
        setMenuVisible(true);

        loadAvatar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before calling super so the key is in the bundle whatever the base class does
        // with it.
        outState.putString("camera_file", mCameraFile);
        super.onSaveInstanceState(outState);
    }

    private void loadAvatar() {
        mAvatarUrl = AppData.getUserModel().getAvatarUrl();
        // With no stored URL the default avatar is loaded directly, without the spinner, since no
        // listener would dismiss it.
        if (StringUtils.isEmpty(mAvatarUrl)) {
            ImageLoader.loadDefaultAvatar(this, user_avatar_editor_pv);
        } else {
            showLoading();
            ImageLoader.loadArtwork(this, mAvatarUrl, user_avatar_editor_pv, mArtworkListener);
        }
    }

    private void showLoading() {
        user_avatar_loading_iv.setVisibility(View.VISIBLE);
        // Spins the indicator from 0 to 359 degrees every 800 ms, repeating without end; the
        // linear interpolator keeps the speed constant.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(800);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        user_avatar_loading_iv.setAnimation(rotateAnimation);
        rotateAnimation.startNow();
    }

    private void dismissLoading() {
        // The animation is cleared before hiding so an infinite rotation does not keep running on
        // a gone view.
        user_avatar_loading_iv.clearAnimation();
        user_avatar_loading_iv.setVisibility(View.GONE);
    }

    /**
     * Built with the activity and passed to loadArtwork; both outcomes stop the spinner, and only
     * failure adds a toast.
     */
    SimpleRequestListener mArtworkListener = new SimpleRequestListener() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            dismissLoading();
        }

        @Override
        public void onBitmapFailed() {
            dismissLoading();
            showToast(R.string.load_avatar_error_tip);
        }
    };

    @Override
    public void onMenuItemClick() {
        // onItemClick handles ids 0, 1 and 2 in the same order as these entries: camera, album,
        // save.
        int menus[] = {R.string.take_photo, R.string.select_from_photo_album, R.string.save_picture};
        // The window is built once and reused on later taps.
        if (mMenuWindow == null) {
            mMenuWindow = new BottomMenuWindow(this, menus, this);
        }
        mMenuWindow.show(user_avatar_root_fl);
    }

    @Override
    public void onItemClick(int id, String title) {
        switch (id) {
            case 0:
                if (Permissions.check(this, 1010, true)) {
                    // A fresh target path is taken per capture and kept in mCameraFile, because
                    // the camera result carries no path back.
                    mCameraFile = PathManager.getCameraImagePathName();
                    Navigation.openPhotoCamera(this, null, mCameraFile, RequestCode.OPEN_PHOTO_CAMERA);
                }
                break;
            case 1:
                // If check returns false, onRequestPermissionsResult opens the gallery for code
                // 1003 once the user grants access.
                if (Permissions.check(this, 1003, true)) {
                    Navigation.startMediaGalleryActivity(this, RequestCode.MEDIA_GALLERY, true);
                }
                break;
            case 2:
                // Download Image
                if (Permissions.check(this, 1007, true)
                        && !StringUtils.isNullOrEmpty(mAvatarUrl)) {
                    doDownloadImage();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each case repeats the matching onItemClick branch under the same request code; a denied
        // result does nothing.
        switch (requestCode) {
            case 1010:
                if (Permissions.granted(grantResults)) {
                    mCameraFile = PathManager.getCameraImagePathName();
                    Navigation.openPhotoCamera(this, null, mCameraFile, RequestCode.OPEN_PHOTO_CAMERA);
                }
                break;
            case 1003:
                if (Permissions.granted(grantResults)) {
                    Navigation.startMediaGalleryActivity(this, RequestCode.MEDIA_GALLERY, true);
                }
                break;
            case 1007:
                if (Permissions.granted(grantResults) && !StringUtils.isNullOrEmpty(mAvatarUrl)) {
                    doDownloadImage();
                }
                break;
        }
    }

    //======================
    // Image File Download
    //======================

    /**
     * Save image to sdcard.
     */
    private void doDownloadImage() {
        String dir = PathManager.getImageDownloadDir();
        String name = PathManager.getImageFileName();
        // The avatar value is passed with the server's file-show URL, so after an upload the task
        // id stored in mAvatarUrl is downloaded the same way.
        new FileDownloader(Server.getFileShowUrl(), mAvatarUrl, dir, name).setListener(new SimpleFileLoaderListener() {

            @Override
            public void onStarted() {
                showLoadingDialog(R.string.downloading);
            }

            @Override
            public void onUpdate(int progress) {
                // With progress 42 the format gets the arguments 42 and "%"; the percent sign
                // comes as an argument rather than inside the format string.
                updateLoadingDialog(StringUtils.format(R.string.downloading_progress, progress, "%"));
            }

            @Override
            public void onSuccess(MFile mFile) {
                // The loading dialog is not closed here; scanFile closes it before reporting
                // success.
                scanFile(mFile.getFilePath());
            }

            @Override
            public void onFailed(int code) {
                dismissLoadingDialog();
                showToast(R.string.download_failed);
            }
        }).start();
    }

    /**
     * Media Scan.
     */
    private void scanFile(String filePath) {
        dismissLoadingDialog();
        // The downloaded file goes through the same MediaManager.saveImage call used for camera
        // photos.
        MediaManager.saveImage(this, filePath);

        // The toast names only the folder of the saved file, not the full path.
        String path = FileUtils.getFileDir(filePath);
        showToast(StringUtils.format(R.string.save_target_dir_success, path));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RequestCode.OPEN_PHOTO_CAMERA:
                // No data check is needed here because the photo was written to mCameraFile, the
                // path chosen before the camera opened.
                if (resultCode == Activity.RESULT_OK) {
                    // The raw photo is handed to MediaManager before clipping, so it is saved even
                    // if the clip step is cancelled.
                    MediaManager.saveImage(this, mCameraFile);
                    Navigation.startPictureClipActivity(this, RequestCode.CLIP_PICTURE, getString(R.string.clip_icon), mCameraFile);
                }
                break;
            case RequestCode.MEDIA_GALLERY:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Unchecked cast of the picker's extra; a null or empty list skips clipping,
                    // and only the first selected item is used.
                    ArrayList<MediaInfo> mediaList = (ArrayList<MediaInfo>) data.getSerializableExtra("selected_list");
                    if (mediaList != null && !mediaList.isEmpty()) {
                        MediaInfo mediaInfo = mediaList.get(0);
                        Navigation.startPictureClipActivity(this, RequestCode.CLIP_PICTURE, getString(R.string.clip_icon), mediaInfo.getFile());
                    }
                }
                break;
            case RequestCode.CLIP_PICTURE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // get file path.
                    mCameraFile = data.getStringExtra("image_path");
                    doUploadImage();
                }
                break;
        }
    }

    //======================
    // Upload
    //======================

    private void doUploadImage() {
        FileUploader mFileLoader = new FileUploader(4);
        mFileLoader.setUrl(Server.getFileLoadUrl());
        mFileLoader.setFilePath(mCameraFile);

        // The loading dialog shown in onStarted stays up through the profile request and is closed
        // either in onFailed or in onReceiveResult.
        mFileLoader.setListener(new SimpleFileLoaderListener() {

            @Override
            public void onStarted() {
                super.onStarted();
                showLoadingDialog(R.string.uploading);
            }

            @Override
            public void onSuccess(MFile mFile) {
                super.onSuccess(mFile);
                mTaskId = mFile.getTaskId();

                UpdateUserInfoReqData requestData = new UpdateUserInfoReqData();
                requestData.setAvatarUrl(mTaskId);
                // Request code 19 is the one onReceiveResult switches on to finish this update.
                API.userApi(UserAvatarEditorActivity.this, (byte) 19, requestData);
            }

            @Override
            public void onFailed(int code) {
                super.onFailed(code);
                dismissLoadingDialog();
                showToast(R.string.upload_failed);
            }
        });

        mFileLoader.start();
    }

    //======================
    // Jobs
    //======================

    @Override
    public void onReceiveResult(int requestCode, BaseRespData responseData) {
        switch (requestCode) {
            case 19:
                dismissLoadingDialog();

                // Any code other than 1000 shows the server's description; only otherwise is the
                // response cast to ResultRespData and its result flag read.
                if (responseData.getCode() != 1000) {
                    showToast(responseData.getDesc());
                } else if (((ResultRespData) responseData).isResult()) {
                    // Only now does the task id become the avatar value, so a rejected update
                    // leaves the old avatar in place for later downloads.
                    mAvatarUrl = mTaskId;
                    AppData.updateUserAvatar(mAvatarUrl);
                    // The view shows the local clipped file instead of downloading the new avatar
                    // again.
                    ImageLoader.loadLocal(this, mCameraFile, user_avatar_editor_pv);

                    showToast(R.string.avatar_has_uploaded);

                    // Broadcast event.
                    UserEvent event = new UserEvent();
                    // Event id 2001 carries the current user id so EventBus subscribers can
                    // refresh this user's avatar.
                    event.setId(2001);
                    event.put("userId", AppData.getUid().intValue());
                    EventBus.getDefault().post(event);
                } else {
                    showToast(R.string.save_failed);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Lets a host Activity or Fragment get pictures either by shooting with the camera or by choosing
 * them on a media gallery screen. showPhotoDialog shows a two-item menu, and each choice first
 * checks its permissions; when they are missing, the host must forward onRequestPermissionsResult
 * here to continue. Results come back through the host's onActivityResult, which this class turns
 * into MediaInfo callbacks tagged with mType. The camera's target path lives in mCameraFile
 * between launch and result, so the host must also forward the save and restore calls.
 */
package com.zennono.hula.core.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zennono.hula.core.App;
import com.zennono.hula.core.R;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;

import java.util.ArrayList;

public class PhotoManager {
    private OnPhotoManagerListener mListener;
    private CenterMenuDialog mPhotoDialog;
    /**
     * Reset to a new generated path on each camera launch, then read when the camera result
     * arrives.
     */
    private String mCameraFile;
    /**
     * Passed to the gallery screen as its single-selection flag; it must be set before the dialog
     * is used.
     */
    private boolean mSingle;
    /**
     * Opaque tag returned in both listener callbacks, which lets one listener tell several pickers
     * apart.
     */
    private int mType;

    public PhotoManager(OnPhotoManagerListener listener) {
        this.mListener = listener;
    }

    public void setSingle(boolean single) {
        mSingle = single;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * The dialog is built once and reused, so its listener keeps the activity and fragment from
     * the first call until close drops it.
     */
    public void showPhotoDialog(BaseActivity activity, BaseFragment fragment) {
        if (mPhotoDialog == null) {
            int[] array = {
                    R.string.shoot,
                    R.string.select_from_photo_album2,
            };
            mPhotoDialog = new CenterMenuDialog(activity)
                    .setIntData(array).refreshItem().setListener((position, title) -> {
                        // Position 0 is the shoot entry from the array above, and any other
                        // position opens the gallery.
                        if (position == 0) {
                            if (Permissions.check(activity, fragment, Permissions.TAKE_PHOTO, true)) {
                                // The camera path is kept in a field so onActivityResult for
                                // OPEN_PHOTO_CAMERA can read the file back.
                                mCameraFile = PathManager.getCameraImagePathName();
                                Navigation.openPhotoCamera(activity, fragment, mCameraFile, RequestCode.OPEN_PHOTO_CAMERA);
                            }
                        } else if (Permissions.check(activity, fragment, Permissions.EXTERNAL_STORAGE, true)) {
                            /** 申请读写文件权限 */
                            startPictureSelectActivity(activity, fragment);
                        }
                    });
        }
        mPhotoDialog.show();
    }

    private void startPictureSelectActivity(BaseActivity activity, BaseFragment fragment) {
        Navigation.startMediaGalleryActivity(activity, fragment, RequestCode.MEDIA_GALLERY, mSingle);
    }

    /**
     * requestCode here is the Permissions phase, because check used that phase as the request
     * code.
     */
    public void onRequestPermissionsResult(BaseActivity activity, BaseFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case Permissions.EXTERNAL_STORAGE:
                // 读写文件权限申请返回后直接打开相册
                startPictureSelectActivity(activity, fragment);
                break;
            case Permissions.TAKE_PHOTO:
                // Builds a fresh camera path, as the dialog does, but launches the camera only
                // when every permission in the results was granted.
                if (Permissions.granted(grantResults)) {
                    mCameraFile = PathManager.getCameraImagePathName();
                    Navigation.openPhotoCamera(activity, fragment, mCameraFile, RequestCode.OPEN_PHOTO_CAMERA);
                }
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RequestCode.MEDIA_GALLERY:
            case RequestCode.MEDIA_PREVIEW:
                // Gallery and preview results both carry the selected list in the "selected_list"
                // extra.
                if (resultCode != Activity.RESULT_OK || data == null) break;
                // getSerializableExtra returns null when the extra is missing, and the list is
                // passed on to the listener as it is.
                ArrayList<MediaInfo> list = (ArrayList<MediaInfo>) data.getSerializableExtra("selected_list");
                if (mListener != null) mListener.onSelectList(mType, list);
                break;
            case RequestCode.OPEN_PHOTO_CAMERA:
                if (resultCode != Activity.RESULT_OK) break;
                // The new info is passed to MediaManager.saveImage along with the camera file path
                // before the listener receives it.
                MediaInfo info = new MediaInfo();
                // After a recreation while the camera ran, the host has restored mCameraFile.
                MediaManager.saveImage(App.getContext(), mCameraFile, info);
                if (mListener != null) mListener.onTakePhoto(mType, info);
                break;
        }
    }

    /** The host keeps the camera's file in its saved state, and hands that back when recreated. */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("camera_file", mCameraFile);
    }

    /**
     * A null bundle, as on a first creation, leaves mCameraFile unchanged.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mCameraFile = savedInstanceState.getString("camera_file");
        }
    }

    /**
     * Dismisses and drops the dialog so the next showPhotoDialog builds a new one bound to the
     * current activity and fragment.
     */
    public void close() {
        if (mPhotoDialog != null) {
            mPhotoDialog.dismiss();
            mPhotoDialog = null;
        }
    }

    public interface OnPhotoManagerListener {
        void onTakePhoto(int type, MediaInfo info);

        void onSelectList(int type, ArrayList<MediaInfo> list);
    }
}

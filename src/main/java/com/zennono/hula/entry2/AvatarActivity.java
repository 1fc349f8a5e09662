/*
 * Registration step where the user chooses an avatar. It starts with a male or female placeholder
 * based on the registration data's sex. The user can then take a photo or pick one from the
 * gallery once the matching permission is granted. If Permissions.check passes, onClick acts at
 * once; otherwise onRequestPermissionsResult repeats the same launch when the codes 1010 or 1002
 * come back granted. The resulting image path and the registration data go to the clip screen. The
 * registration data and camera file path are kept in saved state, so they survive the activity
 * being recreated while the camera or gallery is open.
 */
package com.zennono.hula.entry2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zennono.hula.R;
import com.zennono.hula.app.UserLog;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.FileUtils;

import java.util.ArrayList;

public class AvatarActivity extends BaseActivity
        implements View.OnClickListener {
    private ImageView mImageView;
    private RegisterReqData mRegisterInfo;
    /**
     * Path chosen just before the camera starts and read back in onActivityResult; saved so it
     * survives recreation.
     */
    private String mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_avatar_layout);

        getBundle(savedInstanceState);

        initView();
        initAvatar();
    }

    private void initView() {
        mImageView = findView(R.id.entry_avatar_image_iv);
        View takePhotoButton = findView(R.id.entry_take_photo_button);
        View selectPhotoButton = findView(R.id.entry_select_photo_button);
        View backButton = findView(R.id.entry_back_button_view);

        takePhotoButton.setOnClickListener(this);
        selectPhotoButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void getBundle(Bundle bundle) {
        if (bundle != null) {
            // Saved state takes priority over the intent extra, and only saved state can restore
            // the camera path.
            mRegisterInfo = (RegisterReqData) bundle.getSerializable("data");
            mCameraFile = bundle.getString("camera_file");
        } else {
            mRegisterInfo = (RegisterReqData) getIntent().getSerializableExtra("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data", mRegisterInfo);
        outState.putString("camera_file", mCameraFile);
        super.onSaveInstanceState(outState);
    }

    private void initAvatar() {
        if (mRegisterInfo != null) {
            // Only sex values 1 and 2 set a placeholder; any other value, or null data, keeps the
            // layout's default image.
            switch (mRegisterInfo.getSex()) {
                case 1:
                    mImageView.setImageResource(R.drawable.gender_male_avatar);
                    break;
                case 2:
                    mImageView.setImageResource(R.drawable.gender_female_avatar);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.entry_take_photo_button:
                // Code 1010 must match the camera case in onRequestPermissionsResult. A new path
                // is generated for each launch.
                if (Permissions.check(this, 1010, true)) {
                    mCameraFile = PathManager.getCameraImagePathName();
                    Navigation.openPhotoCamera(this, null, mCameraFile,
                            RequestCode.OPEN_PHOTO_CAMERA);
                }
                break;
            case R.id.entry_select_photo_button:
                // Gallery uses permission code 1002, which must match the handler below.
                if (Permissions.check(this, 1002, true)) {
                    Navigation.startMediaGalleryActivity2(this, RequestCode.MEDIA_GALLERY);
                }
                break;
            case R.id.entry_back_button_view:
                smoothFinish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1010:
                // Repeats the launch that onClick could not perform. The "avatar_button" step is
                // logged only on this permission path.
                if (Permissions.granted(grantResults)) {
                    mCameraFile = PathManager.getCameraImagePathName();
                    Navigation.openPhotoCamera(this, null, mCameraFile,
                            RequestCode.OPEN_PHOTO_CAMERA);

                    UserLog.postRegStep(mRegisterInfo, "avatar_button");
                }
                break;
            case 1002:
                if (Permissions.granted(grantResults)) {
                    Navigation.startMediaGalleryActivity2(this, RequestCode.MEDIA_GALLERY);

                    UserLog.postRegStep(mRegisterInfo, "avatar_button");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RequestCode.MEDIA_GALLERY:
                if (resultCode == RESULT_OK && data != null) {
                    // The gallery returns its picks as a serializable list under "selected_list";
                    // only the first item's file is clipped.
                    ArrayList<MediaInfo> dataList =
                            (ArrayList<MediaInfo>) data.getSerializableExtra("selected_list");

                    if (dataList != null && !dataList.isEmpty()) {
                        Navigation.startClipActivity(this, dataList.get(0).getFile(),
                                mRegisterInfo);

                        UserLog.postRegStep(mRegisterInfo, "avatar_ok");
                    }
                }
                break;
            case RequestCode.OPEN_PHOTO_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The image is handed to MediaManager.saveImage first, and clipping starts
                    // only if the camera file actually exists.
                    MediaManager.saveImage(this, mCameraFile);

                    if (FileUtils.exists(mCameraFile)) {
                        Navigation.startClipActivity(this, mCameraFile, mRegisterInfo);

                        UserLog.postRegStep(mRegisterInfo, "avatar_ok");
                    }
                }
                break;
        }
    }

    // The back key is swallowed on this screen
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}

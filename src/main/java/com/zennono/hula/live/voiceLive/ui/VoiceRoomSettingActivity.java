/*
 * Lets the user view and edit one voice room's settings. It fetches the settings for the room id
 * it was given, shows them, and opens an editor screen or dialog for each field. Each edit writes
 * the changed field's code to mUpdateType and the new value to mUpdateData, then sends a one-key
 * update. Only when the server confirms does updateSetting() copy that field into mSettingData and
 * refresh the views. The icon goes through the gallery or the camera, then the clip screen, then
 * an upload whose returned id is sent as the new icon. If any update was sent, leaving the screen
 * tells the live room manager to refresh and posts an event.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetVoiceRoomSettingRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.VoiceRoomSettingData;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileUploader;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.UserPermission;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.PermissionDialog;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;
import com.zennono.hula.live.voiceLive.window.VoiceRoomMembershipDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class VoiceRoomSettingActivity extends BaseActivity implements View.OnClickListener, HttpReceiver {

    /**
     * The UPDATE_* codes are stored in mUpdateType to say which field of mUpdateData the pending
     * request changes. Zero, the field's default, means no update has been sent, and
     * onActivityFinish relies on that.
     */
    private static final int UPDATE_ICON        = 1;
    private static final int UPDATE_TITLE       = 2;
    private static final int UPDATE_DESC        = 3;
    private static final int UPDATE_TAG         = 4;
    private static final int UPDATE_PERMISSION  = 5;
    private static final int UPDATE_MEMBERSHIP  = 6;
    private static final int UPDATE_BONUS       = 7;

    private TextView mTitleView;
    private ImageView mIconView;
    private TextView mDescView;
    private TextView mTagView;
    private TextView mPermissionView;
    private TextView mMemberShipView;
    private TextView mBonusView;

    private CenterMenuDialog mMenuDialog;
    private PermissionDialog mPermissionDialog;
    private VoiceRoomMembershipDialog mMembershipDialog;

    /**
     * Path of the photo the camera writes to. It is kept so the camera result can save and clip
     * the same file.
     */
    private String mCameraFile;
    /**
     * Room id taken from the "id" extra, or restored from saved state (default 0 when missing).
     * Every request sends it as "lrid".
     */
    private int mRoomId;
    /**
     * True while a fetch or update request is in flight. onClick ignores taps while it is set, and
     * onReceiveResult clears it for either response.
     */
    private boolean mRequesting;
    /**
     * Last settings known to the server. It is null until the fetch succeeds, and until then
     * onClick does nothing.
     */
    private VoiceRoomSettingData mSettingData;
    /**
     * Only one pending update is tracked, so the success response always applies the field named
     * here by the most recent edit.
     */
    private int mUpdateType;
    /**
     * Holds the value just sent so a successful response can copy it into mSettingData. It is
     * created in getBundle, so it is non-null after onCreate.
     */
    private VoiceRoomSettingData mUpdateData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_setting_layout);
        initActionBar(true, R.string.voice_room_title_setting);
        // getBundle must run before getSetting, which sends mRoomId, and initView must run before
        // any response calls updateViewData.
        getBundle(savedInstanceState);
        initView();
        getSetting();
    }

    private void initView() {
        mIconView = findView(R.id.voice_room_editor_icon_iv);
        mTitleView = findView(R.id.voice_room_editor_title_value_tv);
        mDescView = findView(R.id.voice_room_editor_desc_value_tv);
        mTagView = findView(R.id.voice_room_editor_tag_value_tv);
        mPermissionView = findView(R.id.voice_room_editor_permission_value_tv);
        mMemberShipView = findView(R.id.voice_room_editor_membership_value_tv);
        mBonusView = findView(R.id.voice_room_editor_bonus_value_tv);

        findView(R.id.voice_room_editor_header_view).setOnClickListener(this);
        findView(R.id.voice_room_editor_title_view).setOnClickListener(this);
        findView(R.id.voice_room_editor_desc_view).setOnClickListener(this);
        findView(R.id.voice_room_editor_tag_view).setOnClickListener(this);
        findView(R.id.voice_room_editor_permission_view).setOnClickListener(this);
        findView(R.id.voice_room_editor_membership_view).setOnClickListener(this);
        findView(R.id.voice_room_editor_bonus_view).setOnClickListener(this);
    }

    /**
     * Saved state takes priority over the intent. mCameraFile is restored only from saved state,
     * because a fresh launch has no photo in progress.
     */
    private void getBundle(Bundle bundle) {
        mUpdateData = new VoiceRoomSettingData();
        if (bundle != null) {
            mRoomId = bundle.getInt("id");
            mCameraFile = bundle.getString("camera_file");
        } else {
            mRoomId = getIntent().getIntExtra("id", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", mRoomId);
        // Saving the camera path lets onActivityResult find the photo if the activity is recreated
        // while the camera app is open.
        outState.putString("camera_file", mCameraFile);
        super.onSaveInstanceState(outState);
    }

    private void getSetting() {
        // Blocks clicks until onReceiveResult handles the fetch response.
        mRequesting = true;
        showLoadingDialog(R.string.get_setting_now);
        CommonGeneralReqData gData = CommonGeneralReqData.newInstance();
        gData.put("lrid", mRoomId);
        // -77: fetch room settings
        API.liveApi(this, (byte) -77, gData);
    }

    /**
     * Sends only one changed key together with the room id. Callers set mUpdateType and
     * mUpdateData first so the success branch for -78 knows what to apply.
     */
    private void updateSetting(String key, Object value) {
        mRequesting = true;
        showLoadingDialog(R.string.save_now);
        CommonGeneralReqData gData = CommonGeneralReqData.newInstance();
        gData.put("lrid", mRoomId);
        gData.put(key, value);
        // -78: update a single room setting
        API.liveApi(this, (byte) -78, gData);
    }

    /**
     * Does nothing before the first successful fetch. Fee and bonus are shown as their plain
     * string values.
     */
    private void updateViewData() {
        if (mSettingData != null) {
            ImageLoader.loadLive(this, mSettingData.getIcon(), "_128x128", mIconView);
            VoiceRoomViews.setVoiceRoomTitle(mTitleView, AppData.getUid(), mSettingData.getTitle());
            mDescView.setText(mSettingData.getContent());
            VoiceRoomViews.setVoiceRoomTag(mTagView, mSettingData.getTag());
            VoiceRoomViews.setVoiceRoomMicPermission(mPermissionView, mSettingData.getMic());
            mMemberShipView.setText(String.valueOf(mSettingData.getFee()));
            mBonusView.setText(String.valueOf(mSettingData.getBonus()));
        }
    }

    /**
     * Applies only the field named by mUpdateType. For example, after the user picks mic 3, a
     * confirmed update sets mSettingData's mic to 3 and also calls updateRoomMic(3) on the room
     * the manager currently holds, if there is one.
     */
    private void updateSetting() {
        if (mUpdateData != null && mSettingData != null) {
            switch (mUpdateType) {
                case UPDATE_ICON: {
                    mSettingData.setIcon(mUpdateData.getIcon());
                } break;

                case UPDATE_TITLE: {
                    mSettingData.setTitle(mUpdateData.getTitle());
                } break;

                case UPDATE_DESC: {
                    mSettingData.setContent(mUpdateData.getContent());
                } break;

                case UPDATE_TAG: {
                    mSettingData.setTag(mUpdateData.getTag());
                } break;

                case UPDATE_PERMISSION: {
                    mSettingData.setMic(mUpdateData.getMic());
                    IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
                    if (room != null) {
                        room.updateRoomMic(mUpdateData.getMic());
                    }
                } break;

                case UPDATE_MEMBERSHIP: {
                    mSettingData.setFee(mUpdateData.getFee());
                } break;

                case UPDATE_BONUS: {
                    mSettingData.setBonus(mUpdateData.getBonus());
                } break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Blocking taps during a request keeps two updates from overwriting mUpdateType before the
        // first response arrives. Blocking them before loading makes sure each editor opens with
        // loaded values.
        if (mRequesting || mSettingData == null) {
            return;
        }
        int id = v.getId();

        if (id == R.id.voice_room_editor_header_view) {
            showMenuDialog();
        } else if (id == R.id.voice_room_editor_title_view) {
            Navigation.startVoiceRoomSettingTitleActivity(this, mSettingData.getTitle(), RequestCode.VOICE_ROOM_SETTING_TITLE);
        } else if (id == R.id.voice_room_editor_desc_view) {
            Navigation.startVoiceRoomSettingContentActivity(this, mSettingData.getContent(), RequestCode.VOICE_ROOM_SETTING_CONTENT);
        } else if (id == R.id.voice_room_editor_tag_view) {
            // Only the first tag is edited. A null or empty tag array opens the editor with 0.
            int[] tag = mSettingData.getTag();
            Navigation.startVoiceRoomSettingTagActivity(this, tag != null && tag.length > 0 ? tag[0] : 0, RequestCode.VOICE_ROOM_SETTING_TAG);
        } else if (id == R.id.voice_room_editor_permission_view) {
            // Without this permission the user sees the permission dialog instead of the editor.
            if (!UserPermission.check(6)) {
                showPermissionDialog();
                return;
            }
            Navigation.startVoiceRoomSettingPermissionActivity(this, mSettingData.getMic(), RequestCode.VOICE_ROOM_SETTING_PERMISSION);
        } else if (id == R.id.voice_room_editor_membership_view) {
            showMembershipDialog();
        }
    }

    private void showPermissionDialog() {
        if (mPermissionDialog == null) {
            mPermissionDialog = new PermissionDialog(this);
        }
        // The listener is rebound each time the dialog is shown. Position 0 opens the task list
        // and any other position opens the VIP screen.
        mPermissionDialog.setListener(position -> {
            if (position == 0) {
                Navigation.startTaskListActivity(this);
            } else {
                Navigation.startVipActivity(this);
            }
        });
        mPermissionDialog.setPermission(6);
        mPermissionDialog.show();
    }

    private void showMembershipDialog() {
        if (mMembershipDialog == null) {
            mMembershipDialog = new VoiceRoomMembershipDialog(this);
        }
        // The dialog is prefilled with the current fee. On confirm, the entered value is recorded
        // and sent under the key "fee".
        mMembershipDialog.setText(mSettingData.getFee());
        mMembershipDialog.setListener(text -> {
            mUpdateType = UPDATE_MEMBERSHIP;
            mUpdateData.setFee(text);
            updateSetting("fee", text);
        });
        mMembershipDialog.show();
    }

    /**
     * The menu is built once, but its listener is rebound on every show. When Permissions.check
     * returns false, the flow continues from onRequestPermissionsResult under the same request
     * code.
     */
    private void showMenuDialog() {
        if (mMenuDialog == null) {
            int[] menuTexts = { R.string.select_photo, R.string.take_a_photo };
            mMenuDialog = new CenterMenuDialog(this);
            mMenuDialog.setIntData(menuTexts);
            mMenuDialog.refreshItem();
        }
        mMenuDialog.setListener((position, text) -> {
            switch (position) {
                case 0:
                    if (Permissions.check(this, 1002, true)) {
                        Navigation.startMediaGalleryActivity(this, RequestCode.MEDIA_GALLERY, true);
                    }
                    break;

                case 1:
                    if (Permissions.check(this, 1010, true)) {
                        startCameraActivity();
                    }
                    break;
            }
        });
        mMenuDialog.show();
    }

    private void startCameraActivity() {
        // A new path is generated for each shot and kept in the field so the camera result saves
        // and clips the same file.
        mCameraFile = PathManager.getCameraImagePathName();
        Navigation.openPhotoCamera(this, null, mCameraFile, RequestCode.OPEN_PHOTO_CAMERA);
    }

    @Override
    public void onReceiveResult(int id, BaseRespData resp) {
        // Cleared for either response id, including failures, so the screen never stays locked
        // after a reply.
        mRequesting = false;

        switch (id) {
            case -77: {
                dismissLoadingDialog();
                if (resp.isSuccess()) {
                    GetVoiceRoomSettingRespData settingData = (GetVoiceRoomSettingRespData) resp;
                    // A successful fetch replaces mSettingData as a whole.
                    mSettingData = settingData.getSetting();
                    updateViewData();
                } else {
                    showToast(resp.getDesc());
                }
            } break;

            case -78: {
                dismissLoadingDialog();
                if (resp.isSuccess()) {
                    ResultRespData resultRespData = (ResultRespData) resp;
                    // The change is applied locally only when both isSuccess and isResult are
                    // true. Otherwise mSettingData and the views keep the old value, while
                    // mUpdateType stays set.
                    if (resultRespData.isResult()) {
                        updateSetting();
                        updateViewData();
                        showToast(R.string.set_success);
                    } else {
                        showToast(R.string.save_failed);
                    }
                } else {
                    showToast(resp.getDesc());
                }
            } break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1002: {
                Navigation.startMediaGalleryActivity(this, RequestCode.MEDIA_GALLERY, true);
            } break;

            case 1010: {
                // The camera opens only when the permission was granted.
                if (Permissions.granted(grantResults)) {
                    startCameraActivity();
                }
            } break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // gallery
            case RequestCode.MEDIA_GALLERY: {
                if (resultCode == RESULT_OK && data!=null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<MediaInfo> selectedList = (ArrayList<MediaInfo>) data.getSerializableExtra("selected_list");
                    if (selectedList != null && !selectedList.isEmpty()) {
                        // Only the first selected item is used and sent to the clip screen.
                        MediaInfo info = selectedList.get(0);
                        String imagePathName = info.getFile();
                        Navigation.startPictureClipActivity(this, null, RequestCode.CLIP_PICTURE, getString(R.string.clip_image), imagePathName, 1);
                    }
                }
            } break;

            // camera
            case RequestCode.OPEN_PHOTO_CAMERA: {
                if (resultCode == RESULT_OK) {
                    // The photo is saved through MediaManager before clipping. mCameraFile may
                    // have come from saved state if the activity was recreated.
                    MediaManager.saveImage(this, mCameraFile);
                    Navigation.startPictureClipActivity(this, null, RequestCode.CLIP_PICTURE, getString(R.string.clip_image), mCameraFile, 1);
                }
            } break;

            // image clip
            case RequestCode.CLIP_PICTURE: {
                if (resultCode == RESULT_OK && data != null) {
                    String imagePathName = data.getStringExtra("image_path");
                    // The clipped file is temporary, and doUploadImage deletes it whether the
                    // upload succeeds or fails.
                    doUploadImage(imagePathName);
                }
            } break;

            case RequestCode.VOICE_ROOM_SETTING_PERMISSION: {
                if (resultCode == RESULT_OK && data != null) {
                    // A missing extra reads as 0, so the "everyone" option of the picker is
                    // applied.
                    int value = data.getIntExtra("result", 0);
                    if (mUpdateData != null) {
                        mUpdateType = UPDATE_PERMISSION;
                        mUpdateData.setMic(value);
                        updateSetting("mic", value);
                    }
                }
            } break;

            case RequestCode.VOICE_ROOM_SETTING_TITLE: {
                if (resultCode == RESULT_OK && data != null) {
                    // Editor results record the field code and value, then send them under the
                    // matching server key.
                    String result = data.getStringExtra("result");
                    if (mUpdateData != null) {
                        mUpdateType = UPDATE_TITLE;
                        mUpdateData.setTitle(result);
                        updateSetting("title", result);
                    }
                }
            } break;

            case RequestCode.VOICE_ROOM_SETTING_CONTENT: {
                if (resultCode == RESULT_OK && data != null) {
                    String result = data.getStringExtra("result");
                    if (mUpdateData != null) {
                        mUpdateType = UPDATE_DESC;
                        mUpdateData.setContent(result);
                        updateSetting("content", result);
                    }
                }
            } break;

            case RequestCode.VOICE_ROOM_SETTING_TAG: {
                if (resultCode == RESULT_OK && data != null) {
                    int result = data.getIntExtra("result", 0);
                    if (mUpdateData != null) {
                        // The single picked tag is wrapped in a one-element array, which is kept
                        // locally and sent to the server as JSON.
                        int[] tag = { result };
                        mUpdateType = UPDATE_TAG;
                        mUpdateData.setTag(tag);
                        updateSetting("tag", JsonUtils.toJsonArr(tag));
                    }
                }
            } break;
        }
    }

    /**
     * The loading dialog shown in onStarted stays up on success because updateSetting shows its
     * own dialog, and the -78 response dismisses it. On failure no update is sent, so this method
     * dismisses the dialog itself.
     */
    private void doUploadImage(final String tempPath) {
        FileUploader fileUploader = new FileUploader(6);
        fileUploader.setUrl(Server.getFileLoadUrl());
        fileUploader.setFilePath(tempPath);
        fileUploader.setListener(new SimpleFileLoaderListener() {

            @Override
            public void onStarted() {
                showLoadingDialog(R.string.uploading);
            }

            @Override
            public void onSuccess(MFile mFile) {
                FileUtils.tryDeleteFile(tempPath);
                if (mUpdateData != null) {
                    mUpdateType = UPDATE_ICON;
                    // The server's task id for the uploaded file becomes the new icon value, both
                    // locally and in the "icon" request.
                    mUpdateData.setIcon(mFile.getTaskId());
                    updateSetting("icon", mFile.getTaskId());
                }
            }

            @Override
            public void onFailed(int e) {
                FileUtils.tryDeleteFile(tempPath);
                dismissLoadingDialog();
                showToast(R.string.upload_failed);
            }

        });
        fileUploader.start();
    }

    @Override
    protected boolean onActivityFinish(int from) {
        // A non-zero value means at least one update was sent, even if it failed. In that case the
        // room settings are refreshed and a VoiceEvent is posted before the screen closes.
        if (mUpdateType != 0) {
            VoiceLiveManager.getInstance().updateRoomSetting();
            VoiceEvent event = new VoiceEvent();
            event.setId(2103);
            EventBus.getDefault().post(event);
        }
        return super.onActivityFinish(from);
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog avoids leaving its window attached to a destroyed activity.
        if (mPermissionDialog != null) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
        super.onDestroy();
    }


}

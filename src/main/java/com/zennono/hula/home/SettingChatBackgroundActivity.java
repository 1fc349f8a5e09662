/*
 * Lets the user pick a chat background in one of three ways: a built-in background chosen by
 * index, a gallery image, or a new camera photo. The choice applies to one chat when a chat id is
 * supplied, or becomes the global default otherwise. Gallery and camera results first go to a
 * preview screen. Only when the preview returns an image path is the image compressed into the
 * background directory and stored. Every stored choice is a small JSON string with a type (1 for a
 * built-in index, 2 for a custom file name) and a value. setBackground writes it, getIndex reads
 * it back, and postEvent announces it.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingChatBackgroundActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null or empty means the global background is being edited rather than a single chat's.
     */
    private String mChatId;

    /**
     * onActivityResult reads this path after the camera returns, and the activity may be recreated
     * meanwhile, so it is kept in the saved Bundle.
     */
    private String mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_chat_background_layout);
        getBundle(savedInstanceState);
        initView();
        initActionBar(true, R.string.chat_background);
    }

    private void initView() {
        findViewById(R.id.setting_chat_back_select_background_rl).setOnClickListener(this);
        findViewById(R.id.setting_chat_back_select_photo_rl).setOnClickListener(this);
        findViewById(R.id.setting_chat_back_take_photo_rl).setOnClickListener(this);
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // After recreation the saved values win over the intent. camera_file is only ever
            // restored from the Bundle, never from the intent.
            mChatId = savedInstanceState.getString("chat_id");
            mCameraFile = savedInstanceState.getString("camera_file");
        } else {

            mChatId = getIntent().getStringExtra("chat_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("chat_id", mChatId);
        outState.putString("camera_file", mCameraFile);
        super.onSaveInstanceState(outState);
    }

    /**
     * @return 当前背景-1为图片，其他为相应背景索引
     */
    private int getIndex() {
        String background;
        if (StringUtils.isEmpty(mChatId)) {
            background = Prefs.getChatGlobalBackground();
        } else {
            background = ChatSettingDBManager.getInstance().getBackground(AppData.getUid(), mChatId);
        }
        // Example: a stored {"type":1,"value":3} returns 3. Any other type returns -1, including a
        // missing type, which reads as 0. An empty setting or a null parse result returns 0, the
        // same as built-in index 0.
        if (!StringUtils.isEmpty(background)) {
            JSONObject object = JsonUtils.toJsonObj(background);
            if (object != null) {
                int type = object.optInt("type");
                if (type == 1) {
                    return object.optInt("value");
                } else {
                    return -1;
                }
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_chat_back_select_background_rl) {
            // getIndex is evaluated on each tap, so the picker receives the latest saved choice.
            Navigation.startSettingSelectChatBackgroundActivity(this, RequestCode.SETTING_SELECT_CHAT_BACKGROUND, getIndex());
        } else if (id == R.id.setting_chat_back_select_photo_rl) {
            Navigation.startMediaGalleryActivity(this, RequestCode.MEDIA_GALLERY, true);
        } else if (id == R.id.setting_chat_back_take_photo_rl) {
            // If the check returns false, the camera is opened later from
            // onRequestPermissionsResult instead.
            if (Permissions.check(this, 1010, true)) {
                mCameraFile = PathManager.getCameraImagePathName();
                Navigation.openPhotoCamera(this, null, mCameraFile, RequestCode.OPEN_PHOTO_CAMERA);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Permissions.granted(grantResults)) {
            // Mirrors the onClick path: a fresh camera file name is generated before the camera is
            // opened.
            mCameraFile = PathManager.getCameraImagePathName();
            Navigation.openPhotoCamera(this, null, mCameraFile, RequestCode.OPEN_PHOTO_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RequestCode.MEDIA_GALLERY:
                if (resultCode == RESULT_OK && data != null) {
                    // Only the first selected item is sent to the preview, and an empty or missing
                    // list does nothing.
                    @SuppressWarnings("unchecked")
                    ArrayList<MediaInfo> list = (ArrayList<MediaInfo>) data.getSerializableExtra("selected_list");
                    if (list != null && !list.isEmpty()) {
                        Navigation.startSettingChatBackgroundPreviewActivity(this, list.get(0).getFile(), RequestCode.CHAT_BACKGROUND_PREVIEW);
                    }
                }
                break;
            case RequestCode.OPEN_PHOTO_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The photo is saved via MediaManager and then previewed from the same path,
                    // which is restored from the Bundle if the activity was recreated.
                    MediaManager.saveImage(this, mCameraFile);
                    Navigation.startSettingChatBackgroundPreviewActivity(this, mCameraFile, RequestCode.CHAT_BACKGROUND_PREVIEW);
                }
                break;
            case RequestCode.SETTING_SELECT_CHAT_BACKGROUND:
                if (resultCode == RESULT_OK && data != null) {
                    // A missing extra defaults to -1, which the index >= 0 check rejects, so
                    // nothing is saved and no event is posted.
                    int index = data.getIntExtra("result", -1);
                    if (index >= 0) {
                        setBackground(buildBackground(1, index));
                        postEvent();
                    }
                }
                break;
            case RequestCode.CHAT_BACKGROUND_PREVIEW:
                if (resultCode == RESULT_OK && data != null) {
                    String imagePath = data.getStringExtra("image_path");
                    if (!StringUtils.isEmpty(imagePath)) {
                        String path = PathManager.getChatBackgroundDir();
                        String fileName = PathManager.getImageFileName();
                        // Example: on a 1080x1920 screen the limits are 864x1536, and the image is
                        // written at quality 90 into the chat background directory under a new
                        // file name.
                        int maxWidth = (int) (ScreenUtils.getScreenWidth(this) * 0.8F);
                        int maxHeight = (int) (ScreenUtils.getScreenHeight(this) * 0.8F);
                        BitmapUtils.compressBitmap(imagePath, path + "/" + fileName, maxWidth, maxHeight, 90);
                        // Only the file name is stored, not the full path, so finding the file
                        // means joining it with the chat background directory.
                        setBackground(buildBackground(2, fileName));
                        postEvent();
                    }
                }
                break;
        }
    }

    /**
     * 构造聊天背景参数
     *
     * @param type  1：内置背景；2：用户自定义
     * @param value 索引或文件名
     * @return 参数
     */
    private String buildBackground(int type, Object value) {
        JSONObject object = new JSONObject();
        try {
            // putOpt skips null values. buildBackground(1, 4) gives {"type":1,"value":4}, while a
            // null value would leave only the type key.
            object.putOpt("type", type);
            object.putOpt("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private void setBackground(String background) {
        // An empty chat id writes to the global preference. Otherwise, insertOrIgnore runs first
        // so that a chat without a settings row gets one before updateBackground writes to it.
        if (StringUtils.isEmpty(mChatId)) {
            Prefs.saveChatGlobalBackground(background);
        } else {
            ChatSettingDBManager.getInstance().insertOrIgnore(AppData.getUid(), mChatId);
            ChatSettingDBManager.getInstance().updateBackground(AppData.getUid(), mChatId, background);
        }
    }

    private void postEvent() {
        IMEvent event = new IMEvent();
        event.setId(1451);
        // For the global background mChatId is null or empty, and that value is what goes into
        // groupId.
        event.put("groupId", mChatId);
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

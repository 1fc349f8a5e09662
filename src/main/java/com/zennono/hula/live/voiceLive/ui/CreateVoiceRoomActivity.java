/*
 * Lets the user pick a voice room level from a two-column grid and then either create a new room
 * at that level or upgrade an existing room, depending on the operation value. The operation, room
 * id and current level are restored first. The adapter then gets the current level with the next
 * level preselected, and updateInfo redraws the limits and the priced button whenever the
 * selection changes. The confirm button checks the balance and sends a create (-50) or upgrade
 * (-71) request through API.liveApi with this activity as receiver; onReceiveResult matches those
 * command codes, posts EventBus events, and either enters the new room or closes. Entering a
 * created room depends on permission request 1013, which onRequestPermissionsResult completes when
 * the check does not pass at once.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.area.AreaManager;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.CreateVoiceRoomRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.AssetsPromptDialog;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.config.LiveConfig;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomLevelAdapter;
import com.zennono.hula.live.voiceLive.local.LocalRepository;
import com.zennono.hula.live.voiceLive.local.RoomLevel;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.smilies.view.StickerSpan;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

// 创建语音房间
public class CreateVoiceRoomActivity extends BaseActivity implements HttpReceiver,
        SimpleOnItemClickListener, View.OnClickListener {

    private VoiceRoomLevelAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView mConfirmButton;
    private AssetsPromptDialog mPromptDialog; // 资产提示
    private TextView mUserLimitView; // 在线人数限制
    private TextView mAdminLimitView; // 房间管理员限制
    private TextView mMemberLimitView; // 房间成员限制
    /**
     * Any value other than 1, including the default 0 from a missing extra, selects creation.
     */
    private int mOperation;  // 升级操作 1; 其他为创建操作
    /**
     * After a successful create this is overwritten with the new room's id so enterLiveRoom can
     * open it; 0 or less makes enterLiveRoom do nothing.
     */
    private int mRoomId; // 房间ID
    /**
     * In upgrade mode only levels above this one show the confirm button.
     */
    private int mRoomLevel; // 房间等级

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_voice_room_layout);
        initActionBar(true, R.string.voice_room_create_title);
        // Must run before initRoomLevel and updateInfo, which both read mOperation and mRoomLevel;
        // the adapter must also exist before initRoomLevel preselects a level, and that
        // preselection drives the first updateInfo.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initRoomLevel();
        updateInfo();
    }

    private void initView() {
        mRecyclerView = findView(R.id.create_voice_room_level_rv);
        mUserLimitView = findView(R.id.voice_room_online_users_limit_tv);
        mAdminLimitView = findView(R.id.voice_room_room_admin_limit_tv);
        mMemberLimitView = findView(R.id.voice_room_room_members_limit_tv);
        mConfirmButton = findView(R.id.create_voice_room_confirm_button);
        mConfirmButton.setOnClickListener(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void initAdapter(){
        mAdapter = new VoiceRoomLevelAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getBundle(Bundle savedInstanceState) {
        // Saved state takes priority over the intent so a recreated activity keeps the values it
        // had, including mRoomId after a create.
        if (savedInstanceState != null) {
            mOperation = savedInstanceState.getInt("operation");
            mRoomId = savedInstanceState.getInt("id");
            mRoomLevel = savedInstanceState.getInt("room_level");
        } else {
            mOperation = getIntent().getIntExtra("operation", 0);
            mRoomId = getIntent().getIntExtra("id", 0);
            mRoomLevel = getIntent().getIntExtra("room_level", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in getBundle.
        outState.putInt("operation", mOperation);
        outState.putInt("id", mRoomId);
        outState.putInt("room_level", mRoomLevel);
        super.onSaveInstanceState(outState);
    }

    private void initRoomLevel(){
        // The adapter gets the current level, but the level returned by getRoomNextLevel is what
        // starts selected, so an upgrade opens on the next step up.
        int roomNextLevel = LocalRepository.getRoomNextLevel(mRoomLevel);
        mAdapter.setRoomLevel(mRoomLevel);
        mAdapter.setSelectedLevel(roomNextLevel);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions are ignored, leaving the selection and the displayed info unchanged.
        if (position >= 0) {
            mAdapter.setSelected(position);
            mAdapter.notifyDataSetChanged();
            updateInfo();
        }
    }

    /**
     * Reads the selected level's privilege JSON from LiveConfig, keyed by the level id as a
     * string, then fills the three limit texts and rebuilds the button label; with no selection
     * (negative position) nothing is changed.
     */
    private void updateInfo() {
        int position = mAdapter.getSelected();
        if (position >= 0) {
            RoomLevel level = mAdapter.getItem(position);
            JSONObject object = LiveConfig.Privileges.get(String.valueOf(level.id));
            int maxUsers = LiveConfig.Privileges.getUserLimit(object);
            mUserLimitView.setText(StringUtils.format(R.string.voice_room_online_users_limit_content, maxUsers));
            int maxAdmins = LiveConfig.Privileges.getAdminLimit(object);
            mAdminLimitView.setText(StringUtils.format(R.string.voice_room_room_admin_limit_content, maxAdmins));
            int maxMembers = LiveConfig.Privileges.getMemberLimit(object);
            mMemberLimitView.setText(StringUtils.format(R.string.voice_room_room_members_limit_content, maxMembers));

            int priceType = LiveConfig.Privileges.getPriceType(object);
            int priceNumber = LiveConfig.Privileges.getPriceNumber(object);
            SpannableStringBuilder buffer = new SpannableStringBuilder();
            if (mOperation == 1) {
                buffer.append(getString(R.string.voice_room_upgrade_btn));
                // For example, with mRoomLevel 2, level id 3 shows the button and ids 1 or 2 hide
                // it, so an upgrade to the same or a lower level cannot be started.
                mConfirmButton.setVisibility(level.id > mRoomLevel ? View.VISIBLE : View.GONE);
            } else {
                buffer.append(getString(R.string.voice_room_create_btn));
                mConfirmButton.setVisibility(View.VISIBLE);
            }
            // A price of 0 or less leaves the label as plain text; otherwise " (" + price + icon +
            // ") " is appended.
            if(priceNumber > 0) {
                // With priceNumber 300 the text is "300   " of length 6, so index is 4 and the
                // icon replaces the second of the three trailing spaces, leaving one space on each
                // side.
                SpannableString span = new SpannableString(String.valueOf(priceNumber) + "   ");
                // Price type 1 shows the gold icon; any other type shows the diamond icon.
                int res = priceType == 1 ? R.drawable.icon_item_gold : R.drawable.icon_item_diamond;
                // The icon is scaled to a 14sp square in pixels so it sits at text size inside the
                // button.
                int size = ScreenUtils.sp2px(this, 14);
                int index = span.length() - 2;
                Bitmap bmp = BitmapUtils.decodeResource(getResources(), res, Bitmap.Config.ARGB_8888);
                Bitmap dstBmp = Bitmap.createScaledBitmap(bmp, size, size, true);
                span.setSpan(new StickerSpan(this, dstBmp), index, index + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                buffer.append(" (");
                buffer.append(span);
                buffer.append(") ");
            }
            mConfirmButton.setText(buffer);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.create_voice_room_confirm_button) {
            int position = mAdapter.getSelected();
            RoomLevel item = mAdapter.getItem(position);
            // The price is looked up again by level id rather than taken from the JSON read in
            // updateInfo.
            int priceNumber = LiveConfig.Privileges.getPriceNumber(item.id);
            // When AppData.isEnoughDiamond rejects the price, prompt dialog type 2 opens and no
            // request is sent.
            if (!AppData.isEnoughDiamond(priceNumber)) {
                showPromptDialog(2);
            } else {
                if (mOperation == 1) {
                    upgradeVoiceRoom(item.id);
                } else {
                    createVoiceRoom(item.id);
                }
            }
        }
    }

    // 创建语音房
    private void createVoiceRoom(final int decorId) {
        // Dismissed in the -50 branch of onReceiveResult, whatever the outcome.
        showLoadingDialog(R.string.create_now);
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("type", 1); // 开播类型
        data.put("subclass", 0); // 分类ID
        data.putString("language", Language.getLanguage()); // 语言
        String code = AreaManager.getCountryCode(AppData.getRegion());
        // Falls back to the language code when the region yields no country code.
        data.putString("code", StringUtils.isEmpty(code) ? Language.getLanguage() : code); // 地区
        data.putInt("screen", 1); // 屏幕
        data.putInt("privacy", 1); // 隐私
        data.putInt("decorId", decorId); // 类型ID
        // The byte -50 is the command code that onReceiveResult matches for this request.
        API.liveApi(this, (byte) -50, data);
    }

    // 语音房升级
    private void upgradeVoiceRoom(int decorId){
        showLoadingDialog(R.string.setting_now);
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("decorId", decorId); // 等级类型
        data.putInt("lrid", mRoomId); // 房间ID
        // Command -71 is matched in onReceiveResult; mRoomId names the room being upgraded.
        API.liveApi(this, (byte) -71, data);
    }

    @Override
    public void onReceiveResult(int cmd, BaseRespData resp) {
        if (cmd == -50) { // 创建语音房
            // The loading dialog is dismissed before any result check so that failures do not
            // leave it on screen.
            dismissLoadingDialog();
            // A failed response shows the server's description; a successful response with a false
            // result shows the generic operation_failed text.
            if (resp.isSuccess()) {
                CreateVoiceRoomRespData data = (CreateVoiceRoomRespData) resp;
                if (data.isResult()) {
                    // 更新钻石/金币（本地）
                    AppData.updateCurrency(data.getDiamond(), data.getGold());
                    // 推送用户事件
                    UserEvent event_1 = new UserEvent();
                    event_1.setId(2004);
                    EventBus.getDefault().post(event_1);
                    // 推送事件通知
                    VoiceEvent event_2 = new VoiceEvent();
                    event_2.put("rid", data.getRid());
                    event_2.setId(2104);
                    EventBus.getDefault().post(event_2);
                    // 进入创建的房间
                    mRoomId = data.getRid();
                    // When the check passes the room opens and this screen closes now; otherwise
                    // the screen stays until onRequestPermissionsResult receives request code
                    // 1013.
                    if (Permissions.check(this, 1013, true)) {
                        enterLiveRoom();
                        silentlyFinish();
                    }
                } else {
                    showToast(R.string.operation_failed);
                }
            } else {
                showToast(resp.getDesc());
            }
        } else if (cmd == -71) { // 语音房升级
            dismissLoadingDialog();
            if (resp.isSuccess()) {
                ResultRespData data = (ResultRespData) resp;
                if (data.isResult()) {
                    String levelName = LocalRepository.getRoomLevelTitle(this, mRoomLevel);
                    String msg = StringUtils.format(R.string.voice_room_upgrade_success, levelName);
                    showToast(msg);
                    // The level sent to the live room and the event is taken from the adapter's
                    // current selection.
                    int position = mAdapter.getSelected();
                    RoomLevel item = mAdapter.getItem(position);
                    IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                    // Only an open live room is updated directly; the VoiceEvent below carries the
                    // same level to any other subscribers.
                    if (liveRoom != null) { // 如果在直播间
                        liveRoom.updateRoomLevel(item.id); /*更新房间最新等级*/
                    }
                    // 推送事件通知
                    VoiceEvent event = new VoiceEvent();
                    event.put("level", item.id);
                    event.setId(2104);
                    EventBus.getDefault().post(event);
                    smoothFinish(); // 退出升级界面
                } else {
                    showToast(R.string.operation_failed);
                }
            } else {
                showToast(resp.getDesc());
            }
        }
    }

    /**
     * The dialog is created once and reused; its content type and listener are reset on every
     * call. Choice 0 opens the task list and any other choice opens the store.
     */
    private void showPromptDialog(int type) {
        if (mPromptDialog == null) {
            mPromptDialog = new AssetsPromptDialog(this);
        }
        mPromptDialog.setContentTip(type);
        mPromptDialog.setListener(position -> {
            if (position == 0) {
                Navigation.startTaskListActivity(CreateVoiceRoomActivity.this);
            } else {
                Navigation.startStoreActivity(CreateVoiceRoomActivity.this);
            }
        });
        mPromptDialog.show();
    }

    private void dismissPromptDialog() {
        if (mPromptDialog != null) {
            mPromptDialog.dismiss();
            // Nulling the field makes the next showPromptDialog build a new dialog.
            mPromptDialog = null;
        }
    }

    private void enterLiveRoom() {
        // Guards against entering before a room id is known.
        if(mRoomId <= 0) return;
        // Engine types 1 and 3 block entry with a toast; any other value lets navigation proceed.
        if (RtcManager.getEngineTypo() == 1) {
            showToast(R.string.engine_occupied_tip_call_live);
            return;
        } else if(RtcManager.getEngineTypo() == 3) {
            showToast(R.string.engine_occupied_tip_game_live);
            return;
        }
        Navigation.startVoiceLiveActivity(this, mRoomId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1013) {
            if (Permissions.granted(grantResults)) {
                enterLiveRoom();
            }
            // The screen closes whether or not permission was granted, so a denial ends the flow
            // without entering the room.
            silentlyFinish();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive the activity.
        dismissPromptDialog();
        super.onDestroy();
    }
}

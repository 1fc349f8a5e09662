/*
 * Drives a chat room screen by turning view actions, activity results, permission results and
 * event-bus events into repository updates, message sends and navigation. The activity hands it a
 * view model, a repository and a bundle, then calls onCreate, onStart and later onDestroy.
 * onCreate builds the handler and message adapter that the later steps rely on, and onStart wires
 * the repository, the bottom adapters and the call adapter in a fixed order. Outgoing messages are
 * built through IM, checked against the mFrequent rate limiter on most paths, appended to the
 * repository and shown at the bottom. Bus events are matched to this chat through isCurrent before
 * they touch the list, and bursts of refresh requests are merged through notifyListChanged.
 */
package com.zennono.hula.message.chat2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.zennono.hula.call2.core.CallAdapter;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.mgt.OfficialDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.IMExtendC;
import com.zennono.hula.core.db.model.IMExtendE;
import com.zennono.hula.core.db.model.IMExtendI;
import com.zennono.hula.core.db.model.IMExtendN;
import com.zennono.hula.core.db.model.IMExtendS;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.CallEvent;
import com.zennono.hula.core.event.FriendEvent;
import com.zennono.hula.core.event.GroupEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.AudioPlayer;
import com.zennono.hula.core.tools.AudioPlayerListener;
import com.zennono.hula.core.tools.AudioRecorder;
import com.zennono.hula.core.tools.AudioRecorderListener;
import com.zennono.hula.core.tools.Frequent;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Relation;
import com.zennono.hula.core.tools.Sounder;
import com.zennono.hula.core.tools.TaskTrigger;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.Navigator;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.im.Draft;
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.message.widgets.ChatImageView;
import com.zennono.hula.rtc.RtcManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 聊天室
 */
public class ChatRoomPresenter implements HttpReceiver, IChatRoomPresenter,
        SimpleViewListener, AudioRecorderListener, AudioPlayerListener, CallAdapter.CallListener {

    /**
     * Set to null by onDestroy. The toast, loading and menu helpers check it for null before use,
     * while most other methods use it directly.
     */
    private BaseActivity mActivity;
    /**
     * Chat key used by every lookup here. For chat type 1 it is parsed with StringUtils.parseInt
     * as the other user's id; for type 2 it is the id passed to the group tables.
     */
    private String mChatId;
    /**
     * Read from the bundle with a default of 0. The code branches on 1, 2 and 3; any other value
     * hides the input, hides the fight button and hides the menu.
     */
    private int mChatType;
    /**
     * Message id passed to initMessages for the first load. It is read from the bundle but not
     * written back by onSaveBundle.
     */
    private String mLocationMoId;
    /**
     * Keyword the repository highlights. When present at onStart, mKeywordRunnable clears it three
     * seconds later; like mLocationMoId, it is not saved to the outgoing bundle.
     */
    private String mLightKeyword;
    /**
     * A value greater than zero makes isGroupMember report membership without reading the chat
     * record.
     */
    private int mMemberRight;
    /**
     * Output path chosen just before a camera opens and read back in onActivityResult. It is kept
     * in the bundle, so a recreated presenter can still pass the captured file on.
     */
    private String mCameraFile;

    /**
     * Holds the message list, scroll position, highlight keyword and playing-audio id. The message
     * adapter reads the same repository, so changes made here are followed by a notify call on
     * mAdapter.
     */
    private IChatDataRepository mRepository;
    private IChatRoomViewModel mViewModel;
    /**
     * Created in onCreate on the calling thread's looper. It runs the delayed list refresh and the
     * keyword timeout, and onDestroy clears its callbacks.
     */
    private Handler mMainHandler;
    private ChatMessageAdapter mAdapter;
    private ChatCallMemberAdapter mMemberAdapter;
    private ChatGameAdapter mGameAdapter;
    private ChatOptionsAdapter mOptionsAdapter;
    /**
     * Rate limiter set up with key 2. Every send path that consults isFrequent(2) shows a toast
     * and drops the send when the check returns true.
     */
    private Frequent mFrequent;

    /**
     * Time of the last upload sound. It starts at 0, so the first qualifying event always plays.
     */
    private long mSoundTime;
    private AudioRecorder mAudioRecorder;
    private AudioPlayer mAudioPlayer;

    /**
     * Created by initCallManager during onStart. Bus events can reach this presenter after
     * registration in onCreate and before onStart, and also after onDestroy, so the call paths
     * test it for null.
     */
    private CallAdapter mCallAdapter;
    /**
     * Room id taken from a clicked message. Keeping it here lets enterLiveRoom use it again when
     * the result for permission code 1013 arrives through onPermissionsResult.
     */
    private int mTempRid;

    /**
     * 刷新列表
     */
    private Runnable mNotifyRunnable = () -> {
        // Runs on mMainHandler once the 200 ms delay set by notifyListChanged has passed. It
        // redraws the whole list one time for a burst of requests.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 取消搜索关键字高亮
     */
    private Runnable mKeywordRunnable = new Runnable() {
        // Posted once by checkLightKeyword. It clears the keyword both here and in the repository,
        // so the full refresh that follows drops the highlight.
        @Override
        public void run() {
            mLightKeyword = null;
            mRepository.setLightKeyword(null);
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 通话成员列表点击监听
     */
    private SimpleOnItemClickListener mMemberListener = position -> {
        // The member adapter's items are user ids, so tapping a call member opens that user's home
        // page.
        int uid = mMemberAdapter.getItem(position);
        Navigation.startHomePageActivity(mActivity, RequestCode.HOME_PAGE, uid);
    };

    /**
     * 小游戏列表点击监听
     */
    private SimpleOnItemClickListener mGamesListener = position -> {
        // Passes this chat's id and type to GameManager together with the tapped game.
        Game game = mGameAdapter.getItem(position);
        GameManager.startGame(mActivity, mChatId, mChatType, game);
    };

    /**
     * 底部功能选项列表点击监听
     */
    private SimpleOnItemClickListener mOptionsListener = position -> {
        // ChatOptions.getId maps the tapped option to an id from 1 to 6. For ids 2 and 3 the
        // camera opens only when the permission check passes; onPermissionsResult repeats the same
        // steps for codes 1010 and 1008 once they are granted.
        switch (ChatOptions.getId(mOptionsAdapter.getItem(position))) {
            case 1:
                mViewModel.restoreInputState();
                Navigation.startMediaGalleryActivity(mActivity, RequestCode.MEDIA_GALLERY);
                break;
            case 2:
                if (Permissions.check(mActivity, 1010, true)) {
                    mViewModel.restoreInputState();
                    // The path is stored before the camera launches so that onActivityResult can
                    // save the image from it.
                    mCameraFile = PathManager.getCameraImagePathName();
                    Navigation.openPhotoCamera(mActivity, null,
                            mCameraFile, RequestCode.OPEN_PHOTO_CAMERA);
                }
                break;
            case 3:
                if (Permissions.check(mActivity, 1008, true)) {
                    mViewModel.restoreInputState();
                    mCameraFile = PathManager.getCameraVideoPathName();
                    Navigation.openVideoCamera(mActivity, null,
                            mCameraFile, RequestCode.OPEN_VIDEO_CAMERA);
                }
                break;
            case 4:
                // Type 1 calls right away and type 2 requires membership. Any other type does
                // nothing.
                if (mChatType == 1) {
                    mCallAdapter.call(mActivity);
                } else if (mChatType == 2) {
                    if (isGroupMember()) {
                        mCallAdapter.call(mActivity);
                    } else {
                        showToast(R.string.call_chat_room_member_tip);
                    }
                }
                break;
            case 5:
                if (mChatType == 1) {
                    // For type 1 the other user's id goes to the contact picker; otherwise 0 is
                    // passed. The picked uid comes back under SELECT_CONTACTS and leads to
                    // shareNameCard.
                    int uid = StringUtils.parseInt(mChatId);
                    Navigation.startSelectContactsActivity(mActivity, uid, RequestCode.SELECT_CONTACTS);
                } else {
                    Navigation.startSelectContactsActivity(mActivity, 0, RequestCode.SELECT_CONTACTS);
                }
                break;
            case 6:
                // Type 1 opens the gift screen for the other user at once. Other types first pick
                // a target, and the SELECT_GIFT_TARGET result opens the gift screen unless the
                // pick is 0 or the current user.
                if (mChatType == 1) {
                    int uid = StringUtils.parseInt(mChatId);
                    Navigation.startSendGiftActivity(mActivity, mChatId, mChatType, uid, RequestCode.SEND_GIFT);
                } else {
                    Navigation.startChatGroupRemindActivity(mActivity, RequestCode.SELECT_GIFT_TARGET, mChatId, false);
                }
                break;
            default:
                break;
        }
    };

    /**
     * Registers key 2 on the rate limiter; every isFrequent check in this class uses that key.
     */
    ChatRoomPresenter(BaseActivity context) {
        mActivity = context;
        mFrequent = new Frequent();
        mFrequent.add(2, 500L, 60 * 1000L, 60);
    }

    @Override
    public void setViewModel(IChatRoomViewModel viewModel) {
        mViewModel = viewModel;
    }

    @Override
    public void setRepository(IChatDataRepository repository) {
        mRepository = repository;
    }

    @Override
    public void setBundle(Bundle bundle) {
        // With a null bundle every field keeps its default, so mChatId stays null and mChatType
        // stays 0.
        if (bundle != null) {
            mChatId = bundle.getString("chat_id");
            mChatType = bundle.getInt("chat_type", 0);
            mLocationMoId = bundle.getString("id");
            mLightKeyword = bundle.getString("keyword");
            mMemberRight = bundle.getInt("right");
            mCameraFile = bundle.getString("camera_file");
        }
    }

    /**
     * Only four values are written. The location id and the keyword are left out, so a restored
     * screen opens without jumping to a message and without highlighting.
     */
    @Override
    public void onSaveBundle(Bundle bundle) {
        bundle.putString("chat_id", mChatId);
        bundle.putInt("chat_type", mChatType);
        bundle.putInt("right", mMemberRight);
        bundle.putString("camera_file", mCameraFile);
    }

    /**
     * setViewModel and setRepository must be called first, because the new adapter receives the
     * repository and the view model receives the adapter. Bus registration here lets events arrive
     * before onStart has built the call adapter and the member adapter.
     */
    @Override
    public void onCreate() {
        mMainHandler = new Handler();
        mAdapter = new ChatMessageAdapter(mActivity, this);
        mAdapter.setRepository(mRepository);
        mViewModel.setMessageAdapter(mAdapter);
        EventBus.getDefault().register(this);
    }

    /**
     * The order matters. initMessageList must run before updateMessageList so the repository knows
     * the chat before loading. initViewAdapters creates mMemberAdapter, which updateCallMembers
     * uses. initCallManager must precede checkCallChannel, which does nothing while mCallAdapter
     * is null.
     */
    @Override
    public void onStart() {
        setMenuItem(mChatType);
        checkMenuVisible();
        setTitleText();
        initBackground();
        initMessageList();
        updateMessageList();
        initViewAdapters();
        initCallManager();
        setShowInputView();
        setShowFriendView();
        setShowFightView();
        checkLightKeyword();
        checkCallChannel();
        updateFightInfo();
        updateChatInfo();
        updateDraft();
    }

    /**
     * Hands the activity to the call adapter on each resume, once onStart has created it.
     */
    @Override
    public void onResume() {
        if (mCallAdapter != null) {
            mCallAdapter.window(mActivity);
        }
    }

    @Override
    public void onAction(int action, int position, View view, Object... data) {
        // A negative position drops every action, including 3, 4 and 9, which take their value
        // from data rather than from the position.
        if (position < 0) {
            return;
        }
        switch (action) {
            case 6:
                onMessageItemClick(position);
                break;
            case 1:
                // Actions 1 and 2 ignore messages whose sender id is 0 or less. Action 2 inserts
                // an @ entry for the sender, using the member name resolved for this chat.
                IMMessage item1 = mRepository.getMessageItem(position);
                if (item1.getFrom() > 0) {
                    Navigation.startHomePageActivity(mActivity, RequestCode.HOME_PAGE, item1.getFrom());
                }
                break;
            case 2:
                IMMessage item2 = mRepository.getMessageItem(position);
                if (item2.getFrom() > 0) {
                    UserObject userObj = mRepository.getUserInfo(item2.getFrom());
                    if (userObj != null) {
                        String name = mRepository.getMemberName(userObj, mChatId, true);
                        mViewModel.inputAtResult(userObj.getUid(), name);
                    }
                }
                break;
            case 3:
                // data[0] must be an Integer for this cast to succeed. A uid of 0 or less is
                // ignored.
                int uid = (int) data[0];
                if (uid > 0) {
                    Navigation.startHomePageActivity(mActivity, RequestCode.HOME_PAGE, uid);
                }
                break;
            case 4:
                int userId = (int) data[0];
                if (userId > 0) {
                    mViewModel.showFriendApplyDialog(userId);
                }
                break;
            case 9:
                String url = (String) data[0];
                Navigation.startBrowserActivity(mActivity, "", url);
                break;
            case 7:
                // Action 7 opens the message menu unless the message is still being sent or
                // uploaded.
                IMMessage item3 = mRepository.getMessageItem(position);
                if (!IM.isSendingOrUploading(item3.getMoid())) {
                    mViewModel.showMessageMenuDialog(position, item3);
                }
                break;
            case 8:
                IMMessage item4 = mRepository.getMessageItem(position);
                // A resend needs a message sent by the current user, not in progress, with a state
                // other than 6 or 10. resendMessage can still refuse through the rate limiter, yet
                // the list is redrawn either way.
                if (item4.getFrom() == AppData.getUid() && !IM.isSendingOrUploading(item4.getMoid())
                        && item4.getState() != 6
                        && item4.getState() != 10) {
                    resendMessage(item4);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 5:
                mViewModel.restoreInputState();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(int id, Object... data) {
        // data carries arguments specific to each id, and the casts require their exact types. For
        // example, id 2 expects a String followed by an int array of user ids.
        switch (id) {
            case 1:
                // Ids 1, 3 and 4 act only for the chat type they test and are ignored for other
                // types.
                if (mChatType == 2) {
                    Navigation.startChatGroupRemindActivity(mActivity, RequestCode.CHAT_GROUP_REMIND_MEMBER, mChatId, true);
                }
                break;
            case 2:
                sendTextMessage((String) data[0], (int[]) data[1]);
                break;
            case 3:
                if (mChatType == 1) {
                    int uid = StringUtils.parseInt(mChatId);
                    Navigation.startHomePageActivity(mActivity, RequestCode.HOME_PAGE, uid);
                }
                break;
            case 4:
                if (mChatType == 1) {
                    applyAddFriend();
                }
                break;
            case 5:
                // Ids 5 to 7 drive voice recording. 5 sets cancellation on an existing recorder, 6
                // starts recording, and 7 stops with cancel set to false.
                if (mAudioRecorder != null) {
                    mAudioRecorder.setCanceled((boolean) data[0]);
                }
                break;
            case 6:
                startAudioRecord();
                break;
            case 7:
                stopAudioRecorder(false);
                break;
            case 8:
                checkCallRoom();
                break;
            case 9:
                joinCallRoom();
                break;
            case 10:
                int uid = (int) data[0];
                String remark = (String) data[1];
                sendNameCardMessage(uid, remark);
                break;
            case 11:
                // The list is redrawn only when nextPage returns true.
                if (mRepository.nextPage()) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 12:
                mRepository.clearScrollPosition();
                mViewModel.restoreInputState();
                break;
            case 13:
                int uid1 = (int) data[0];
                String reply = (String) data[1];
                onSendFriendRequest(uid1, reply);
                break;
            case 14:
                // Id 14 looks the message up by moId and sends it as a ShareInfo of type 10 to the
                // chat picker. An unknown id does nothing.
                IMMessage item1 = mRepository.getMessageItem((String) data[0]);
                if (item1 != null) {
                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.setType(10);
                    shareInfo.setMessage(item1);
                    Navigation.startSelectChatActivity(mActivity, shareInfo, RequestCode.SELECT_CHAT);
                }
                break;
            case 15:
                // The clip has no label. When the clipboard service is unavailable, no toast is
                // shown.
                ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null) {
                    cmb.setPrimaryClip(ClipData.newPlainText(null, (String) data[0]));
                    showToast(R.string.copy_ok);
                }
                break;
            case 16:
                // Unlike action 8, id 16 resends without checking the sender or the state.
                IMMessage item2 = mRepository.getMessageItem((String) data[0]);
                if (item2 != null) {
                    resendMessage(item2);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 17:
                // Id 17 needs both the adapter position and the moId, because deleteMessage
                // removes by id but notifies the adapter by position.
                deleteMessage((int) data[0], (String) data[1]);
                break;
            case 18:
                mRepository.clearScrollPosition();
                break;
            case 19:
                sendSmilieMessage((String) data[0]);
                break;
            default:
                break;
        }
    }

    @Override
    public int getScrollPosition() {
        return mRepository.getScrollPosition();
    }

    @Override
    public boolean isLastFlag() {
        return mRepository.isLastFlag();
    }

    @Override
    public void onAudioVolumeUpdated(int volume) {
        mViewModel.updateAudioVolume(volume);
    }

    @Override
    public void onAudioRecordFinish(boolean canceled, boolean tooShort) {
        mViewModel.hideRecordView(canceled, tooShort);
        // Audio is sent only when the recording was neither canceled nor too short.
        if (mAudioRecorder != null && !canceled && !tooShort) {
            sendAudioMessage(mAudioRecorder.getPath(), mAudioRecorder.getTime());
        }
    }

    @Override
    public void onAudioPlayFinish(boolean error) {
        // The playing id is cleared whether playback ended normally or with an error, so no
        // message stays marked as playing.
        mRepository.setPlayingAudio(null);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReceiveResult(int requestCode, BaseRespData data) {
        // 36 matches the byte request code that onSendFriendRequest and applyAddFriend pass to
        // API.userApi. On success the data is cast to ResultRespData, and its result flag selects
        // the sent toast or the generic error toast; on failure the response's description is
        // shown.
        if (requestCode == 36) {
            dismissLoading();
            if (data.isSuccess()) {
                if (!((ResultRespData) data).isResult()) {
                    showToast(R.string.default_error_tip);
                } else {
                    showToast(R.string.message_sent_tip);
                }
            } else {
                showToast(data.getDesc());
            }
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The call adapter sees every permission result first, including the codes handled below.
        if (mCallAdapter != null) {
            mCallAdapter.onPermissionsResult(mActivity, requestCode, grantResults);
        }
        switch (requestCode) {
            // Each granted code repeats the step that asked for the permission. A denial does
            // nothing further.
            case 1009:
                if (Permissions.granted(grantResults)) {
                    startAudioRecord();
                }
                break;
            case 1010:
                if (Permissions.granted(grantResults)) {
                    mViewModel.restoreInputState();
                    mCameraFile = PathManager.getCameraImagePathName();
                    Navigation.openPhotoCamera(mActivity, null,
                            mCameraFile, RequestCode.OPEN_PHOTO_CAMERA);
                }
                break;
            case 1008:
                if (Permissions.granted(grantResults)) {
                    mViewModel.restoreInputState();
                    mCameraFile = PathManager.getCameraVideoPathName();
                    Navigation.openVideoCamera(mActivity, null,
                            mCameraFile, RequestCode.OPEN_VIDEO_CAMERA);
                }
                break;
            case 1013:
                if (Permissions.granted(grantResults)) {
                    enterLiveRoom();
                }
                break;
            default:
                break;
        }
    }

    private void enterLiveRoom() {
        // Returns when no positive room id was stored by a message click. Engine types 1 and 3
        // block entry, each with its own toast; any other type opens the voice live screen.
        if (mTempRid <= 0) {
            return;
        }
        if (RtcManager.getEngineTypo() == 1) {
            showToast(R.string.engine_occupied_tip_call_live);
            return;
        }
        if (RtcManager.getEngineTypo() == 3) {
            showToast(R.string.engine_occupied_tip_game_live);
            return;
        }
        Navigation.startVoiceLiveActivity(mActivity, mTempRid);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The call adapter and GameManager receive every result before this switch, whatever the
        // request code.
        if (mCallAdapter != null) {
            mCallAdapter.onActivityResult(mActivity, requestCode, resultCode, data);
        }
        GameManager.exitGame(mActivity, requestCode);
        switch (requestCode) {
            case RequestCode.MEDIA_GALLERY:
            case RequestCode.MEDIA_PREVIEW:
                if (data != null) {
                    // The gallery and the preview both return a gallery selection. The artwork flag
                    // defaults to false.
                    ArrayList<MediaInfo> list = (ArrayList<MediaInfo>) data.getSerializableExtra("selected_list");
                    boolean artwork = data.getBooleanExtra("artwork", false);
                    sendMediaMessage(list, artwork);
                }
                break;
            case RequestCode.OPEN_PHOTO_CAMERA:
                // -1 is Activity.RESULT_OK. The captured photo goes to MediaManager.saveImage
                // before the rate check, so a throttled capture is still saved but not sent.
                if (resultCode == -1) {
                    MediaInfo mediaInfo = new MediaInfo();
                    MediaManager.saveImage(mActivity, mCameraFile, mediaInfo);
                    if (mFrequent.isFrequent(2)) {
                        showToast(R.string.chat_often_limit_tip);
                        return;
                    }
                    sendImageMessage(mediaInfo, 0, false);
                }
                break;
            case RequestCode.OPEN_VIDEO_CAMERA:
                if (resultCode == -1) {
                    MediaInfo mediaInfo = new MediaInfo();
                    MediaManager.saveVideo(mActivity, mCameraFile, mediaInfo);
                    if (mFrequent.isFrequent(2)) {
                        showToast(R.string.chat_often_limit_tip);
                        return;
                    }
                    sendVideoMessage(mediaInfo);
                }
                break;
            case RequestCode.CHAT_GROUP_REMIND_MEMBER:
                // The chosen member's uid and name are placed into the input as an @ entry.
                if (resultCode == -1 && data != null) {
                    int uid = data.getIntExtra("uid", 0);
                    String name = data.getStringExtra("result");
                    mViewModel.inputAtResult(uid, name);
                }
                break;
            case RequestCode.SELECT_CONTACTS:
                if (resultCode == -1 && data != null) {
                    int uid = data.getIntExtra("result", 0);
                    if (uid > 0) {
                        shareNameCard(uid);
                    }
                }
                break;
            case RequestCode.SELECT_GIFT_TARGET:
                if (resultCode == -1 && data != null) {
                    int uid = data.getIntExtra("uid", 0);
                    // A uid of 0 or the current user's own uid opens nothing.
                    if (uid > 0 && uid != AppData.getUid()) {
                        Navigation.startSendGiftActivity(mActivity, mChatId, mChatType, uid, RequestCode.SEND_GIFT);
                    }
                }
                break;
            case RequestCode.SEND_GIFT:
                // Gift messages go to sendMessage without a rate check. A null build result sends
                // nothing.
                if (resultCode == -1 && data != null) {
                    int giftId = data.getIntExtra("id", 0);
                    int number = data.getIntExtra("result", 0);
                    int targetId = data.getIntExtra("uid", 0);
                    IMMessage imMessage = IM.buildGift(mChatId, mChatType, giftId, number, targetId);
                    if (imMessage != null) {
                        sendMessage(imMessage);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMEvent(IMEvent event) {
        // Most cases act only when the event's chat or group id matches this room. 1402 and 1401
        // act for any chat, and 1451 also acts when no group id is given.
        switch (event.getId()) {
            // Handled the same way as 1442. The message is appended by id, the unread count is
            // reset to 0 because the room is open, and the title is refreshed. Position 0 is
            // announced as inserted; the list is fully redrawn and scrolled to the bottom only
            // when it was showing its last item.
            case 1403:
                if (isCurrent(event.getString("chatId"))) {
                    mRepository.appendMessage(event.getString("moId"));
                    IMChatDBManager.getInstance().updateUnreadCount(AppData.getUid(), mChatId, 0);
                    setTitleText();
                    mAdapter.notifyItemInserted(0);
                    if (mViewModel.isListLastItem()) {
                        mAdapter.notifyDataSetChanged();
                        mViewModel.postToBottom();
                    }
                }
                break;
            case 1402:
                checkMenuVisible();
                setTitleText();
                updateMessageList();
                break;
            case 1401:
                checkCallChannel();
                updateChatInfo();
                break;
            case 1404:
                // State changes are redrawn through notifyListChanged so bursts are merged. Each
                // one is also reported to TaskTrigger and may play the upload sound.
                if (isCurrent(event.getString("chatId"))) {
                    String moid = event.getString("moId");
                    int state = event.getInt("state");
                    mRepository.updateMessageState(moid, state);
                    notifyListChanged();
                    TaskTrigger.onChattingOK(mChatType);
                    playUploadSound(event);
                }
                break;
            case 1405:
                if (isCurrent(event.getString("chatId"))) {
                    String moid = event.getString("moId");
                    int state = event.getInt("state");
                    String url = event.getString("url");
                    String content = event.getString("content");
                    mRepository.updateMessageMedia(moid, url, content, state);
                    notifyListChanged();
                }
                break;
            case 1406:
                if (isCurrent(event.getString("chatId"))) {
                    String moid = event.getString("moId");
                    int state = event.getInt("state");
                    // A true result gives the message the new local path as its media. Otherwise
                    // only its state changes.
                    if (event.getBoolean("result")) {
                        String path = event.getString("url");
                        mRepository.updateMessageMedia(moid, path, null, state);
                        notifyListChanged();
                    } else {
                        mRepository.updateMessageState(moid, state);
                        notifyListChanged();
                    }
                }
                break;
            case 1428:
            case 1429:
                if (isCurrent(event.getString("groupId"))) {
                    setTitleText();
                    checkMenuVisible();
                    checkCallChannel();
                }
                break;
            case 1421:
            case 1426:
            case 1427:
                if (isCurrent(event.getString("groupId"))) {
                    setTitleText();
                }
                break;
            case 1430:
                if (isCurrent(event.getString("chatId"))) {
                    // Finishes with clearDraft set to true, so typed text is dropped rather than
                    // saved as a draft.
                    finishActivity(true);
                }
                break;
            case 1431:
                if (isCurrent(event.getString("chatId"))) {
                    boolean result = event.getBoolean("show");
                    mRepository.updateShowName(result);
                    notifyListChanged();
                }
                break;
            case 1460:
                // 1460 removes one id, 1461 passes its list string to deleteMessages, and 1462
                // empties the list and resets the scroll. All three redraw at once instead of
                // going through notifyListChanged.
                if (isCurrent(event.getString("chatId"))) {
                    String moid = event.getString("moId");
                    mRepository.deleteMessage(moid);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 1461:
                if (isCurrent(event.getString("chatId"))) {
                    String moids = event.getString("list");
                    mRepository.deleteMessages(moids);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 1462:
                if (isCurrent(event.getString("chatId"))) {
                    mRepository.clearMessage();
                    mRepository.clearScrollPosition();
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 1442:
                if (isCurrent(event.getString("chatId"))) {
                    mRepository.appendMessage(event.getString("moId"));
                    IMChatDBManager.getInstance().updateUnreadCount(AppData.getUid(), mChatId, 0);
                    setTitleText();
                    mAdapter.notifyItemInserted(0);
                    if (mViewModel.isListLastItem()) {
                        mAdapter.notifyDataSetChanged();
                        mViewModel.postToBottom();
                    }
                }
                break;
            case 1451:
                String groupId = event.getString("groupId");
                // A non-empty group id that belongs to another chat returns. An empty one counts
                // as a change for every chat and reloads the background.
                if (!StringUtils.isEmpty(groupId) && !isCurrent(groupId)) {
                    return;
                }
                initBackground();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupEvent(GroupEvent event) {
        if (event.getId() == 1) {
            if (isCurrent(event.getString("groupId"))) {
                setTitleText();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            // 501 redraws the list for any user. It retitles and rechecks the friend entry only
            // when that user is the one this chat is with.
            case 501:
                notifyListChanged();
                if (isCurrent(event.getInt("userId"))) {
                    setTitleText();
                    setShowFriendView();
                }
                break;
            case 503:
                if (isCurrent(event.getString("groupId"))) {
                    setTitleText();
                }
                break;
            case 506:
            case 507:
                notifyListChanged();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        if (event.getId() == 2001) {
            notifyListChanged();
            if (isCurrent(event.getInt("userId"))) {
                setTitleText();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyEvent event) {
        switch (event.getId()) {
            case 304:
            case 305:
                if (isCurrent(event.getInt("userId"))) {
                    setShowFriendView();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendEvent(FriendEvent event) {
        // When 1104 names this chat's user, the saved draft is removed and the screen closes
        // silently without going through finishActivity, so neither event 1448 nor a result is
        // posted.
        if (event.getId() == 1104) {
            if (isCurrent(event.getInt("userId"))) {
                Draft.getInstance().remove(mChatId);
                if (mActivity != null) {
                    mActivity.silentlyFinish();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallEvent event) {
        switch (event.getId()) {
            case 624:
            case 625:
                // Exceptions from checkCallChannel are printed and swallowed, so they do not leave
                // the bus callback.
                try {
                    checkCallChannel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void updateCallMembers(List<Integer> list) {
        // The call bar is hidden for non-members, for a null list and for fewer than two members.
        // A list of three ids, for example, shows the bar with a count of 3. If the member adapter
        // is not built yet, the view stays as it was.
        if (!isGroupMember()
                || list == null
                || list.size() < 2) {
            mViewModel.hideCallView();
        } else {
            if (mMemberAdapter != null) {
                mViewModel.showCallView();
                mViewModel.updateCallView(list.size());
                mMemberAdapter.update(list);
                mMemberAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 优化列表刷新
     */
    private void notifyListChanged() {
        // Each call cancels the pending run and reposts it 200 ms later. Requests at 0, 100 and
        // 150 ms therefore give one redraw at about 350 ms. After onDestroy the handler is null
        // and nothing is posted.
        if (mMainHandler != null) {
            mMainHandler.removeCallbacks(mNotifyRunnable);
            mMainHandler.postDelayed(mNotifyRunnable, 200);
        }
    }

    @Override
    public void onKeyBack() {
        // While recording, back is consumed. Otherwise the view model's onKeyBack decides, and a
        // true result finishes the screen with the current input saved as a draft.
        if (!isAudioRecording()
                && mViewModel.onKeyBack()) {
            finishActivity(false);
        }
    }

    @Override
    public void onHomeBtnClick() {
        // Unlike back, the home button finishes even while recording, after stopping the recording
        // with cancel set and stopping playback.
        stopAudioRecorder(true);
        stopAudioPlayer();
        finishActivity(false);
    }

    @Override
    public void onMenuItemClick() {
        stopAudioRecorder(true);
        stopAudioPlayer();
        Navigation.startChatInfoActivity(mActivity, mChatId, mChatType, RequestCode.CHAT_INFO);
    }

    @Override
    public void onStop() {
        // Stops any recording with cancel set and stops playback, so no audio keeps running after
        // the screen stops.
        stopAudioRecorder(true);
        stopAudioPlayer();
        mViewModel.restoreInputState();
    }

    @Override
    public void onDestroy() {
        // Unregisters first so no bus event reaches the fields cleared below. Removing the
        // handler's callbacks drops any pending refresh or keyword runnable. onStart cannot run
        // again afterwards, because it uses the cleared fields.
        EventBus.getDefault().unregister(this);
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        if (mRepository != null) {
            mRepository.onDestroy();
            mRepository = null;
        }
        if (mViewModel != null) {
            mViewModel.onDestroy();
            mViewModel = null;
        }
        if (mCallAdapter != null) {
            mCallAdapter.onDestroy();
            mCallAdapter = null;
        }
        if (mAudioRecorder != null) {
            mAudioRecorder.stopRecord(true);
            mAudioRecorder = null;
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlay();
            mAudioPlayer = null;
        }
        mMemberAdapter = null;
        mGameAdapter = null;
        mOptionsAdapter = null;
        mAdapter = null;
        mActivity = null;
    }

    /**
     * 设置菜单图标
     */
    private void setMenuItem(int chatType) {
        // Types other than 1 and 2 keep whatever icon the activity already shows.
        switch (chatType) {
            case 1:
                mActivity.setMenuIcon(R.drawable.menu_user);
                break;
            case 2:
                mActivity.setMenuIcon(R.drawable.menu_group);
                break;
            default:
                break;
        }
    }

    /**
     * 是否显示右侧菜单按钮
     */
    private void checkMenuVisible() {
        // Type 2 shows the menu only to group members.
        switch (mChatType) {
            case 1:
                setMenuVisible(true);
                break;
            case 2:
                setMenuVisible(isGroupMember());
                break;
            default:
                setMenuVisible(false);
                break;
        }
    }

    /**
     * 设置标题栏文字
     */
    private void setTitleText() {
        // Reserves 136 dp of the screen width. On a 1080 px screen at density 3, 136 dp is 408 px,
        // leaving 672 px for the title; the member-count suffix is passed separately.
        int maxWidth = ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dipToPx(mActivity, 136.0F);
        CompatUtils.setText(mActivity.getTitleView(), getTitle(), maxWidth, getTitleSuffix());
    }

    private String getTitle() {
        // Type 1 uses the user's name and type 3 the name stored by OfficialDBManager. Type 2 uses
        // the group name, falling back to a string resource when it is empty. Other types give an
        // empty title.
        String title = "";
        switch (mChatType) {
            case 1:
                int uid = StringUtils.parseInt(mChatId);
                title = Users.getName(uid);
                break;
            case 3:
                title = OfficialDBManager.getInstance().getName(AppData.getUid(), mChatId);
                break;
            case 2:
                title = IMGroupDBManager.getInstance().getGroupName(AppData.getUid(), mChatId);
                if (StringUtils.isNullOrEmpty(title)) {
                    title = mActivity.getString(R.string.im_group);
                }
                break;
            default:
                break;
        }
        return title;
    }

    private String getTitleSuffix() {
        // A group with 5 members yields "(5)". A non-group chat, or a count of 0, yields an empty
        // suffix.
        if (mChatType == 2) {
            int count = IMGroupDBManager.getInstance().getMemberCount(AppData.getUid(), mChatId);
            if (count > 0) {
                return "(" + count + ")";
            }
        }
        return "";
    }

    /**
     * 聊天室背景
     */
    private void initBackground() {
        // The setting for this chat wins over the global preference. The stored JSON carries a
        // type and a value.
        String info = ChatSettingDBManager.getInstance().getBackground(AppData.getUid(), mChatId);
        if (StringUtils.isEmpty(info)) {
            info = Prefs.getChatGlobalBackground();
        }
        if (!StringUtils.isEmpty(info)) {
            JSONObject object = JsonUtils.toJsonObj(info);
            int type = object.optInt("type");
            // Type 1 picks a drawable by index from R.array.chat_background. An index of 0, or one
            // past the end, returns without changing the current background. The TypedArray is
            // recycled once obtained.
            if (type == 1) {
                int value = object.optInt("value");
                if (value != 0) {
                    TypedArray array = mActivity.getResources().obtainTypedArray(R.array.chat_background);
                    if (value < array.length()) {
                        int resId = array.getResourceId(value, 0);
                        mViewModel.setBackground(resId);
                    }
                    array.recycle();
                }
                return;
            } else if (type == 2) {
                // Type 2 names a file inside the chat background directory. An empty name also
                // returns without changing the background.
                String value = object.optString("value");
                if (!StringUtils.isEmpty(value)) {
                    mViewModel.setBackground(PathManager.getChatBackgroundDir() + "/" + value);
                }
                return;
            }
        }
        // Reached when no setting exists or the type is unknown, and clears the background.
        mViewModel.setBackground(null);
    }

    /**
     * 初始化消息列表
     */
    private void initMessageList() {
        // Must run before updateMessageList so the repository knows which chat to load and which
        // keyword to highlight.
        mRepository.init(mChatId, mChatType);
        mRepository.setLightKeyword(mLightKeyword);
    }

    /**
     * 更新消息列表
     */
    private void updateMessageList() {
        // The location id may be null. After loading, the chat's unread count is set to 0 before
        // the list is redrawn and scrolled.
        mRepository.initMessages(mLocationMoId);
        IMChatDBManager.getInstance().updateUnreadCount(AppData.getUid(), mChatId, 0);
        mAdapter.notifyDataSetChanged();
        mViewModel.scrollToPosition();
    }

    /**
     * 初始化通话管理
     */
    private void initCallManager() {
        // An existing adapter is reused on later onStart calls, but the chat id, type and listener
        // are bound again each time.
        if (mCallAdapter == null) {
            mCallAdapter = new CallAdapter();
        }
        mCallAdapter.setChatId(mChatId);
        mCallAdapter.setChatType(mChatType);
        mCallAdapter.setListener(this);
    }

    /**
     * 初始化底部列表
     */
    private void initViewAdapters() {
        // Each adapter is built and handed to the view model once. The options, which depend on
        // the chat type, and the games list are refreshed on every onStart.
        if (mOptionsAdapter == null) {
            mOptionsAdapter = new ChatOptionsAdapter(mActivity, mOptionsListener);
            mViewModel.setOptionsAdapter(mOptionsAdapter);
        }
        mOptionsAdapter.updateData(mChatType);
        mOptionsAdapter.notifyDataSetChanged();
        if (mGameAdapter == null) {
            mGameAdapter = new ChatGameAdapter(mActivity, mGamesListener);
            mViewModel.setGamesAdapter(mGameAdapter);
        }
        mGameAdapter.updateData();
        mGameAdapter.notifyDataSetChanged();
        if (mMemberAdapter == null) {
            mMemberAdapter = new ChatCallMemberAdapter(mActivity, mMemberListener);
            mViewModel.setCallAdapter(mMemberAdapter);
        }
    }

    /**
     * 是否显示输入框
     */
    private void setShowInputView() {
        switch (mChatType) {
            case 1:
            case 2:
                mViewModel.showInputView();
                break;
            default:
                mViewModel.hideInputView();
                break;
        }
    }

    /**
     * 是否显示加好友入口
     */
    private void setShowFriendView() {
        // The add-friend entry shows only in a type 1 chat with a user who is neither a friend nor
        // blacklisted. A missing cache entry passes a null avatar.
        if (mChatType == 1) {
            int uid = StringUtils.parseInt(mChatId);
            if (!Relation.isFriend(uid)
                    && !Relation.inBlacklist(uid)) {
                UserObject userObj = Cache.getUserRepository().get(uid);
                mViewModel.showFriendView(userObj == null ? null : userObj.getAvatarUrl());
            } else {
                mViewModel.hideFriendView();
            }
        } else {
            mViewModel.hideFriendView();
        }
    }

    /**
     * 是否显示约战入口
     */
    private void setShowFightView() {
        switch (mChatType) {
            case 1:
            case 2:
                mViewModel.showFightButton();
                break;
            default:
                mViewModel.hideFightButton();
                break;
        }
    }

    /**
     * 跳转搜索后，3秒后自动取消关键字高亮
     */
    private void checkLightKeyword() {
        // Relies on mMainHandler from onCreate. With no keyword, nothing is scheduled.
        if (mLightKeyword != null) {
            mMainHandler.postDelayed(mKeywordRunnable, 3000);
        }
    }

    /**
     * 检测通话
     */
    private void checkCallChannel() {
        // Only a member of a type 2 chat triggers the call check.
        if (mChatType == 2 && isGroupMember()) {
            if (mCallAdapter != null) {
                mCallAdapter.check();
            }
        }
    }

    /**
     * 显示约战成员信息
     */
    private void updateFightInfo() {
        // Both sides are filled: the current user first, then the other user or the group. For a
        // group, update(false) is called on the stored record before its icon and name are read.
        switch (mChatType) {
            case 1:
                mViewModel.updateFightSelf(AppData.getAvatarUrl(), AppData.getNickname());
                int uid = StringUtils.parseInt(mChatId);
                UserObject userObj = Cache.getUserRepository().get(uid);
                if (userObj != null) {
                    mViewModel.updateFightTarget(userObj.getAvatarUrl(), Users.getName(userObj));
                }
                break;
            case 2:
                mViewModel.updateFightSelf(AppData.getAvatarUrl(), AppData.getNickname());
                ChatGroup group = IMGroupDBManager.getInstance().getSimple(AppData.getUid(), mChatId);
                if (group != null) {
                    group.update(false);
                    mViewModel.updateFightTarget(group.getGroupIcon(), group.getGroupName());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 结束当前聊天室
     */
    private void finishActivity(boolean clearDraft) {
        // With clearDraft true the draft is set to null; otherwise the current input is stored.
        // Event 1448 with a count of 0 is posted for this chat before the activity sets RESULT_OK
        // (-1) and finishes.
        CharSequence content = clearDraft ? null : mViewModel.getInputContent();
        Draft.getInstance().updateDraft(mChatId, content);
        IMEvent event = new IMEvent();
        event.setId(1448);
        event.put("chatId", mChatId);
        event.put("count", 0);
        EventBus.getDefault().post(event);
        mActivity.setResult(-1);
        mActivity.smoothFinish();
    }

    /**
     * 发送加好友请求
     */
    private void onSendFriendRequest(int uid, String result) {
        // The remark comes only from preferences and may be empty, and the reply text from the
        // view goes in as content. onReceiveResult handles the answer under code 36.
        String remark = Prefs.getApplyRemark(uid);
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putInt("fuid", uid);
        reqData.putString("content", result);
        reqData.putString("remark", remark);
        mActivity.showLoadingDialog(R.string.dispose_now);
        API.userApi(this, (byte) 36, reqData);
    }

    /**
     * 是否为群聊成员
     */
    private boolean isGroupMember() {
        // Membership applies only to type 2. A positive right from the bundle is enough; otherwise
        // the stored chat record must exist with state 0.
        if (mChatType == 2) {
            if (mMemberRight > 0) {
                return true;
            }
            Chat chat = IMChatDBManager.getInstance().getItem(AppData.getUid(), mChatId);
            return chat != null && chat.getState() == 0;
        }
        return false;
    }

    /**
     * 播放语音消息
     */
    private void startAudioPlayer(String path) {
        // The player is created once and reused for later plays.
        if (mAudioPlayer == null) {
            mAudioPlayer = new AudioPlayer(this);
        }
        mAudioPlayer.startPlay(path);
    }

    /**
     * 停止语音消息
     */
    private void stopAudioPlayer() {
        // Clears the playing id even when no player exists. startPlayAudio and startAudioRecord
        // redraw the list after calling this.
        mRepository.setPlayingAudio(null);
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlay();
        }
    }

    /**
     * 开始录制语音消息
     */
    private void startAudioRecord() {
        // Without permission 1009 nothing starts, and onPermissionsResult calls this method again
        // once the permission is granted. Playback is stopped and the list redrawn before
        // recording, so the two do not overlap. The view then shows the record panel, and a short
        // vibration follows.
        if (Permissions.check(mActivity, 1009, true)) {
            if (mAudioRecorder == null) {
                mAudioRecorder = new AudioRecorder(this);
            }
            if (mAudioRecorder.canRecord()) {
                stopAudioPlayer();
                mAdapter.notifyDataSetChanged();
                mAudioRecorder.startRecord(PathManager.getIMAudioPathName());
                mAudioRecorder.postAudioVolume();
                mViewModel.showRecordView();
                ApolloUtils.vibrateOnce(mActivity, 300L, 60L);
            }
        }
    }

    /**
     * 停止录制语音消息
     */
    private void stopAudioRecorder(boolean cancel) {
        // onEvent 7 passes false here, while the exit paths pass true.
        if (mAudioRecorder != null) {
            mAudioRecorder.stopRecord(cancel);
        }
    }

    /**
     * 是否正在录音
     */
    private boolean isAudioRecording() {
        return mAudioRecorder != null && mAudioRecorder.isRecording();
    }

    /**
     * 查询通话房间
     */
    private void checkCallRoom() {
        // For non-members, updateCallMembers(null) hides the call bar.
        if (mChatType == 2) {
            if (!isGroupMember()) {
                updateCallMembers(null);
                return;
            }
            if (mCallAdapter != null) {
                mCallAdapter.check();
            }
        }
    }

    /**
     * 加入通话房间
     */
    private void joinCallRoom() {
        if (mChatType == 2) {
            if (isGroupMember()) {
                if (mCallAdapter != null) {
                    mCallAdapter.join(mActivity);
                }
            } else {
                showToast(R.string.res_code_1602);
            }
        }
    }

    /**
     * 弹出名片发送确认框
     */
    private void shareNameCard(int uid) {
        // The dialog needs the chat's target: the cached user for type 1, the group record
        // otherwise. When no target is found, the card is not offered.
        Object target;
        if (mChatType == 1) {
            int userId = StringUtils.parseInt(mChatId);
            target = Cache.getUserRepository().get(userId);
        } else {
            target = IMGroupDBManager.getInstance().getGroup(AppData.getUid(), mChatId);
        }
        if (target != null) {
            String name = Users.getName(uid);
            mViewModel.showNameCardDialog(mChatType, uid, name, target);
        }
    }

    /**
     * 申请添加好友
     */
    private void applyAddFriend() {
        // A chat id that parses to 0 or less sends nothing. An empty content preference falls back
        // to the introduce prefix plus the user's own nickname; an empty remark falls back to the
        // other user's cached nickname, or to an empty string.
        int uid = StringUtils.parseInt(mChatId);
        if (uid > 0) {
            String content = Prefs.getApplyContent();
            if (StringUtils.isEmpty(content)) {
                content = mActivity.getString(R.string.introduce_prefix) + AppData.getNickname();
            }
            String remark = Prefs.getApplyRemark(uid);
            if (StringUtils.isEmpty(remark)) {
                UserObject userObj = Cache.getUserRepository().get(uid);
                remark = userObj == null ? "" : userObj.getNickName();
            }
            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            reqData.putInt("fuid", uid);
            reqData.putString("content", content);
            reqData.putString("remark", remark);
            showLoading(R.string.dispose_now);
            API.userApi(this, (byte) 36, reqData);
        }
    }

    /**
     * 发送文本消息
     */
    private void sendTextMessage(String text, int[] uids) {
        // The rate check comes before the build. A null build result sends nothing.
        if (mFrequent.isFrequent(2)) {
            showToast(R.string.chat_often_limit_tip);
            return;
        }
        IMMessage imMessage = IM.buildText(mChatId, mChatType, text, uids);
        if (imMessage != null) {
            sendMessage(imMessage);
        }
    }

    /**
     * 发送语音消息
     */
    private void sendAudioMessage(String path, long time) {
        if (mFrequent.isFrequent(2)) {
            showToast(R.string.chat_often_limit_tip);
            return;
        }
        IMMessage imMessage = IM.buildAudio(mChatId, mChatType, path, time);
        if (imMessage != null) {
            sendMessage(imMessage);
        }
    }

    /**
     * 发送图片、视频
     */
    private void sendMediaMessage(ArrayList<MediaInfo> medias, boolean artwork) {
        // One rate check covers the whole batch, so a pick of five items is either sent in full or
        // refused in full. Type 2 items go as video; the others go as images with their index as
        // the offset.
        if (mFrequent.isFrequent(2)) {
            showToast(R.string.chat_often_limit_tip);
            return;
        }
        int size = medias.size();
        for (int i = 0; i < size; i++) {
            MediaInfo info = medias.get(i);
            if (info.getType() == 2) {
                sendVideoMessage(info);
            } else {
                sendImageMessage(info, i, artwork);
            }
        }
    }

    /**
     * 发送图片消息
     */
    private void sendImageMessage(MediaInfo info, int offset, boolean artwork) {
        // No rate check happens here; the callers perform it.
        IMMessage imMessage = IM.buildImage(offset, mChatId, mChatType, info, artwork);
        if (imMessage != null) {
            sendMessage(imMessage);
        } else {
            showToast(R.string.file_not_exist_or_error);
        }
    }

    /**
     * 发送视频消息
     */
    private void sendVideoMessage(MediaInfo info) {
        IMMessage imMessage = IM.buildVideo(mChatId, mChatType, info);
        if (imMessage != null) {
            sendMessage(imMessage);
        } else {
            showToast(R.string.file_not_exist_or_error);
        }
    }

    /**
     * 发送名片
     */
    private void sendNameCardMessage(int uid, String remark) {
        // The card is sent only when the user is in the cache. A non-empty remark follows as a
        // separate text message.
        if (mFrequent.isFrequent(2)) {
            showToast(R.string.chat_often_limit_tip);
            return;
        }
        UserObject object = Cache.getUserRepository().get(uid);
        if (object != null) {
            IMMessage imMessage = IM.buildNameCard(mChatId, mChatType, uid);
            if (imMessage != null) {
                sendMessage(imMessage);
            }
            if (!StringUtils.isEmpty(remark)) {
                imMessage = IM.buildText(mChatId, mChatType, remark);
                sendMessage(imMessage);
            }
        }
    }

    /**
     * 发送表情消息
     */
    private void sendSmilieMessage(String name) {
        if (mFrequent.isFrequent(2)) {
            showToast(R.string.chat_often_limit_tip);
            return;
        }
        IMMessage imMessage = IM.buildSmilie(mChatId, mChatType, name);
        if (imMessage != null) {
            sendMessage(imMessage);
        }
    }

    /**
     * 发送消息
     */
    private void sendMessage(IMMessage imMessage) {
        // Hands the message to IM and appends it to the local list so it appears at once. It then
        // updates the chat record with the message id and time, redraws, and scrolls to the
        // bottom.
        IM.sendMessage(imMessage);
        mRepository.appendMessage(imMessage);
        IM.checkChat(mChatId, mChatType, imMessage.getMoid(), imMessage.getTime());
        mAdapter.notifyDataSetChanged();
        mViewModel.postToBottom();
    }

    /**
     * 重新发送消息
     */
    private void resendMessage(IMMessage imMessage) {
        if (mFrequent.isFrequent(2)) {
            showToast(R.string.chat_often_limit_tip);
            return;
        }
        // Content types 1, 6, 11 and 15 are resent whole. Other types restart the upload while
        // their state is below 3 and otherwise repeat only the send step; a type 3 message in
        // state 2, for example, is uploaded again.
        int type = imMessage.getContentType();
        if (type == 1
                || type == 6
                || type == 11
                || type == 15) {
            IM.sendMessage(imMessage);
        } else {
            if (imMessage.getState() < 3) {
                IM.startUploadFile(imMessage);
            } else {
                IM.startSendMessage(imMessage);
            }
        }
    }

    /**
     * 删除消息
     */
    private void deleteMessage(int position, String moid) {
        // After the database delete, the chat record's last message is recomputed from what
        // remains. The local list and the adapter follow.
        IMMessageDBManager.getInstance().deleteItem(AppData.getUid(), mChatId, moid);
        String message = IMMessageDBManager.getInstance().getLast(AppData.getUid(), mChatId);
        IMChatDBManager.getInstance().updateMessage(AppData.getUid(), mChatId, message);
        mRepository.deleteMessage(moid);
        mAdapter.notifyItemRemoved(position);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 提示音
     */
    private void playUploadSound(IMEvent event) {
        // Plays for content type 2 with a true result, at most once per second. Events at 0, 600
        // and 1200 ms play at 0 and 1200 ms only.
        int contentType = event.getInt("contentType");
        if (contentType == 2 && event.getBoolean("result")) {
            if (System.currentTimeMillis() - mSoundTime > 1000) {
                mSoundTime = System.currentTimeMillis();
                Sounder.getInstance().playOnce(R.raw.sound_upload_voice);
            }
        }
    }

    /**
     * 聊天列表item点击事件
     */
    private void onMessageItemClick(int position) {
        // A position with no message does nothing, and content types not listed are ignored.
        IMMessage item = mRepository.getMessageItem(position);
        if (item != null) {
            switch (item.getContentType()) {
                case 2:
                    startPlayAudio(position, item);
                    break;
                case 3:
                case 5:
                    mViewModel.restoreInputState();
                    stopAudioRecorder(true);
                    viewImages(item);
                    break;
                case 10:
                    // Builds a minimal group from the extension's icon and group id, then opens
                    // its info screen with the extension's uid and mode 2.
                    IMExtendI inviteGroupChat = item.getIMExtend(IMExtendI.class);
                    if (inviteGroupChat != null) {
                        ChatGroup chatGroup = new ChatGroup();
                        chatGroup.setIcon(inviteGroupChat.getIcon());
                        chatGroup.setGid(inviteGroupChat.getGroupId());
                        Navigation.startChatGroupInfoActivity(mActivity, chatGroup, inviteGroupChat.getUid(), 2, RequestCode.CHAT_GROUP_INFO);
                    }
                    break;
                case 11:
                    IMExtendN imExtendN = item.getIMExtend(IMExtendN.class);
                    if (imExtendN != null) {
                        Navigation.startHomePageActivity(mActivity, RequestCode.HOME_PAGE, imExtendN.getUid());
                    }
                    break;
                case 26:
                    IMExtendE linkData = item.getIMExtend(IMExtendE.class);
                    if (linkData != null) {
                        // A non-empty link opens in the browser, with the message content as the
                        // title. Otherwise the extend JSON is used: target 9 goes to
                        // GameManager.enterGame with its extra string, and any other target goes
                        // to Navigator.
                        if (!StringUtils.isEmpty(linkData.getLink())) {
                            String title = item.getContent();
                            Navigation.startBrowserActivity(mActivity, title, linkData.getLink());
                        } else if (!StringUtils.isEmpty(linkData.getExtend())) {
                            JSONObject data = JsonUtils.toJsonObj(linkData.getExtend());
                            if (data != null) {
                                if (data.optInt("target") == 9) {
                                    String mode = data.optString("extra");
                                    GameManager.enterGame(mActivity, linkData.getGameId(), mode);
                                } else {
                                    Navigator.go(mActivity, data);
                                }
                            }
                        }
                    }
                    break;
                case 29:
                    IMExtendS voiceExtend = item.getIMExtend(IMExtendS.class);
                    // The room id is stored before the permission check, so enterLiveRoom can use
                    // it when the permission is granted later.
                    if (voiceExtend != null && voiceExtend.getRoomId() > 0) {
                        mTempRid = voiceExtend.getRoomId();
                        if (Permissions.check(mActivity, 1013, true)) {
                            enterLiveRoom();
                        }
                    }
                    break;
                case 6:
                    IMExtendS gameExtend = item.getIMExtend(IMExtendS.class);
                    if (gameExtend != null) {
                        GameManager.joinGame(mActivity, mChatId, mChatType, gameExtend);
                    }
                    break;
                case 25:
                    IMExtendC callExtend = item.getIMExtend(IMExtendC.class);
                    // Opening a call message also marks it read, both in the database and in the
                    // repository.
                    if (callExtend != null && mCallAdapter != null) {
                        mCallAdapter.open(mActivity, callExtend.getType());
                        IMMessageDBManager.getInstance().updateRead(AppData.getUid(), item.getMoid(), true);
                        mRepository.updateMessageRead(item.getMoid());
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 查看图片
     */
    private void viewImages(IMMessage from) {
        // Media from every list item is inserted at the front, so the viewer gets the reverse of
        // the repository order, with one rect per entry. The tapped message's media sets the
        // starting index; when it has none, the viewer starts at 0.
        ArrayList<Rect> list = new ArrayList<>();
        ArrayList<MediaInfo> mediaList = new ArrayList<>();
        List<IMMessage> messageList = mRepository.getDataList();
        MediaInfo mediaInfo = null;
        int size = messageList.size();
        for (int i = 0; i < size; i++) {
            IMMessage item = messageList.get(i);
            MediaInfo info = mRepository.getMediaInfo(item);
            if (info != null) {
                mediaList.add(0, info);
                list.add(0, getItemRect(i));
            }
            if (item.isThis(from)) {
                mediaInfo = info;
            }
        }
        int index = mediaInfo == null ? 0 : mediaList.indexOf(mediaInfo);
        Navigation.startMediaDisplayActivity(mActivity, mChatId, "_256x256", index, list, mediaList);
    }

    private Rect getItemRect(int position) {
        // Returns null when the item has no view on screen, and that null is added to the rect
        // list.
        View view = mViewModel.getLayoutManager().findViewByPosition(position);
        if (view != null) {
            view = ViewTools.findView(view, ChatImageView.class);
            return ViewTools.getViewRect(view);
        }
        return null;
    }

    /**
     * 播放语音消息，重复点击则停止播放
     */
    private void startPlayAudio(int position, final IMMessage message) {
        // A second tap on the playing item stops it. Playback does not start while recording or
        // without permission 1002. A file still downloading shows a toast, and a missing local
        // file starts a download instead of playing.
        if (mRepository.isAudioPlaying(position)) {
            stopAudioPlayer();
            mAdapter.notifyDataSetChanged();
            return;
        }
        if (!isAudioRecording()
                && Permissions.check(mActivity, 1002, true)) {
            if (IM.isDownloading(message.getMoid())) {
                showToast(R.string.file_is_downloading);
                return;
            }
            String localPath = LocalCache.audio(message.getUrl());
            if (FileUtils.exists(localPath)) {
                doPlayAudio(localPath, message);
            } else {
                IM.startDownLoadFile(message);
            }
        }
    }

    private void doPlayAudio(String path, IMMessage message) {
        // The message is marked read in the database and the repository, and recorded as playing,
        // before the player starts. Event 1449 with this chat and message id is posted last.
        IMMessageDBManager.getInstance().updateRead(AppData.getUid(), message.getMoid(), true);
        mRepository.updateMessageRead(message.getMoid());
        mRepository.setPlayingAudio(message.getMoid());
        startAudioPlayer(path);
        mAdapter.notifyDataSetChanged();
        IMEvent event = new IMEvent();
        event.setId(1449);
        event.put("chatId", mChatId);
        event.put("moId", message.getMoid());
        EventBus.getDefault().post(event);
    }

    /**
     * 刷新聊天详情缓存
     */
    private void updateChatInfo() {
        // Asks the cache that matches the chat type to check the user, the official record or the
        // group.
        switch (mChatType) {
            case 1:
                int uid = StringUtils.parseInt(mChatId);
                Cache.getUserRepository().check(uid);
                break;
            case 3:
                Cache.getOfficialRepository().check(mChatId);
                break;
            case 2:
                Cache.getGroupRepository().check(mChatId);
                break;
            default:
                break;
        }
    }

    /**
     * 读取草稿
     */
    private void updateDraft() {
        // Fills the input with this chat's saved draft, the value that finishActivity stores
        // through Draft.updateDraft.
        mViewModel.inputChatDraft(Draft.getInstance().get(mChatId));
    }

    private void setMenuVisible(boolean visible) {
        if (mActivity != null) {
            mActivity.setMenuVisible(visible);
        }
    }

    private void showToast(int resId) {
        if (mActivity != null) {
            mActivity.showToast(resId);
        }
    }

    private void showToast(String message) {
        if (mActivity != null) {
            mActivity.showToast(message);
        }
    }

    private void showLoading(int resId) {
        if (mActivity != null) {
            mActivity.showLoadingDialog(resId);
        }
    }

    private void dismissLoading() {
        if (mActivity != null) {
            mActivity.dismissLoadingDialog();
        }
    }

    /**
     * 事件参数是否为当前会话
     */
    private boolean isCurrent(String chatId) {
        // Uses StringUtils.equals against mChatId, so an event's id must match the chat id
        // exactly.
        return StringUtils.equals(mChatId, chatId);
    }

    private boolean isCurrent(int userId) {
        return StringUtils.equals(mChatId, Integer.valueOf(userId));
    }

}

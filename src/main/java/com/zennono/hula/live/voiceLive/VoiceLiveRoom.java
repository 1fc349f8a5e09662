/*
 * Keeps the client-side state of one voice chat room and keeps it in step with two channels: a
 * signaling channel for room messages and membership, and an RTC engine for audio. Entering runs
 * onEnterRoom, then an optional signaling login, then the self-join callback that creates the
 * audio engine and joins its channel; onExitRoom tears all of this down. Seat, silence, mute,
 * streaming, volume, guest, message and ranking state lives in sparse arrays and lists. Local
 * actions change this state, and so do incoming type 5 command messages, and each change is
 * announced as an EventBus VoiceEvent id. Timeouts, retries and periodic refreshes go through a
 * main-looper Handler that calls back into a VoiceRoomListener.
 */
package com.zennono.hula.live.voiceLive;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.data.GetRankingListRespData2;
import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.core.data.VoiceRoomInfo;
import com.zennono.hula.core.data.VoiceRoomSettingData;
import com.zennono.hula.core.db.mgt.LiveMusicDBManager;
import com.zennono.hula.core.db.model.LiveMusic;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileUploader;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.rtc.SignalChannel;
import com.zennono.hula.rtc.SignalListener;
import com.zennono.hula.rtc.SignalManager;

import io.agora.rtc.IRtcEngineEventHandler;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Implements both the room interface and the signaling listener, so the same object is registered
 * with SignalManager and bound as the handler of its own channel id.
 */
public class VoiceLiveRoom extends SignalChannel implements IVoiceLiveRoom, SignalListener {

    private static final String TAG = "VoiceLiveRoom";
    /**
     * Passed to RtcManager.enableAudioIndication when the engine is created; the resulting volumes
     * arrive in onAudioVolumeIndication.
     */
    private static final int AUDIO_INDICATION = 1000;
    /**
     * 10 * 60 * 1000 = 600000 ms; the handler reschedules message 1003 with this delay after every
     * ranking refresh.
     */
    private static final int RANKING_DURATION = 10 * 60 * 1000;// 排行榜更新间隔时间
    /**
     * 30000 ms, armed as message 1001 after joinChannel; if onSelfJoinChannelSuccess does not
     * cancel it first, the handler reports an enter failure.
     */
    private static final int CONNECT_TIMEOUT = 30 * 1000;
    /**
     * Delay used by resendMessage for whatever message id it is given.
     */
    private static final int RESEND_DELAY_TIME = 5 * 1000;
    /**
     * Joined with the room id to form the channel id used for both signaling and RTC, e.g. rid 123
     * gives "voice_room_123".
     */
    private static final String CHANNEL_PREFIX = "voice_room_";

    // 房间基础信息，主播id，房间id，房间名称，频道id等
    private VoiceRoomInfo mRoomInfo;

    // 主播id
    private int mOwnerId;
    // 音乐播放状态：0停止，1播放，2暂停
    private int mMusicState;
    // 语音引擎回调
    private IRtcEngineEventHandler mRtcHandler = new IRtcEngineEventHandler() {
        // Only the owner's uid is marked as streaming here; other uids are marked in onUserJoined
        // or onClientRoleChanged.
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Logger.error(TAG, "onJoinChannelSuccess", "channel", channel, "uid", uid);
            if (uid == mOwnerId) {
                mAnchorArr.put(uid, true);
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            Logger.error(TAG, "onRejoinChannelSuccess", "channel", channel, "uid", uid);
            if (uid == mOwnerId) {
                mAnchorArr.put(uid, true);
            }
        }

        // Role 1 is what onTakeSeat requests and 2 what onLeftSeat requests, so any value other
        // than 1 sets the own uid's streaming flag to false. Both branches post the same event
        // 2112 so seat views refresh.
        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            Logger.error(TAG, "onClientRoleChanged", "oldRole", oldRole, "newRole", newRole);
            if (newRole == 1) {
                mAnchorArr.put(AppData.getUid(), true);
                VoiceEvent event = new VoiceEvent();
                event.setId(2112);
                EventBus.getDefault().post(event);
            } else {
                mAnchorArr.put(AppData.getUid(), false);
                VoiceEvent event = new VoiceEvent();
                event.setId(2112);
                EventBus.getDefault().post(event);
            }
        }

        // A remote user who starts sending audio is unmuted and its local mute flag is cleared, so
        // a mute set earlier does not survive a rejoin; the user is also marked as streaming.
        @Override
        public void onUserJoined(int uid, int elapsed) {
            Logger.error(TAG, "onUserJoined", "uid", uid, "elapsed", elapsed);
            resetUserMute(uid);
            RtcManager.muteRemoteAudio(uid, false);
            mAnchorArr.put(uid, true);
            VoiceEvent event = new VoiceEvent();
            event.setId(2112);
            EventBus.getDefault().post(event);
        }

        // Only the streaming flag is dropped here; seat, volume and guest entries are cleared from
        // the signaling side in onUserChannelLeaved.
        @Override
        public void onUserOffline(int uid, int reason) {
            Logger.error(TAG, "onUserOffline", "uid", uid, "reason", reason);
            resetUserAnchor(uid);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            Logger.error(TAG, "onLeaveChannel");
            resetUserAnchor(AppData.getUid());
        }

        // Volumes are replaced wholesale on every callback, then event 2113 lets views redraw
        // speaking indicators.
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            updateAudioVolume(speakers, totalVolume);
            VoiceEvent event = new VoiceEvent();
            event.setId(2113);
            EventBus.getDefault().post(event);
        }

        // State drops to 0 before playNextMusic so that it can set 1 again when the next file
        // starts, which gives continuous playback through the sorted list.
        @Override
        public void onAudioMixingFinished() {
            Logger.error(TAG, "onAudioMixingFinished");
            mMusicState = 0;
            playNextMusic();
            VoiceEvent event = new VoiceEvent();
            event.setId(2130);
            EventBus.getDefault().post(event);
        }

        // Forwards the route value unchanged in event 2145 under the key "routing".
        @Override
        public void onAudioRouteChanged(int routing) {
            Logger.error(TAG, "onAudioRouteChanged", "routing", routing);
            VoiceEvent event = new VoiceEvent();
            event.setId(2145);
            event.put("routing", routing);
            EventBus.getDefault().post(event);
        }
    };

    // 是否已经加入房间
    private boolean mActivated;
    // 禁用所有声音
    private boolean mDisableAudio;
    // 主线程消息
    private Handler mMainHandler;
    // 麦位成员，索引表示麦位id，值表示麦位上的用户id，0表示空麦位，-1表示麦位被锁
    private SparseIntArray mSeatArr;
    // 禁言成员，索引表示用户id
    private SparseBooleanArray mSilentArr;
    // 屏蔽成员，索引表示用户id
    private SparseBooleanArray mMutedArr;
    // 房间消息列表
    private List<VoiceLiveMessage> mMessageList;
    // 游客列表
    private List<Integer> mGuestList;
    // 房间用户的音量
    private SparseIntArray mVolumeArr;
    // 房间排行榜1
    private List<RankingItemData> mRankingList1;
    // 房间排行榜2
    private List<RankingItemData> mRankingList2;
    // 排行榜2中用户的名次，索引表示用户id
    private SparseIntArray mRankingArr;
    // 排行榜1总值
    private int mRankingHints1;
    // 排行榜2总值
    private int mRankingHints2;
    // 自己在排行榜1中的值
    private int mSelfHints1;
    // 自己在排行榜2中的值
    private int mSelfHints2;
    // 排行榜1刷新时间
    private long mRankingTime1;
    // 排行榜2刷新时间
    private long mRankingTime2;
    // 伴奏音乐音量
    private int mMusicVolume = -1;
    // 正在推流的用户，索引表示用户id
    private SparseBooleanArray mAnchorArr;

    /**
     * This is the only place mMainHandler is created; once onExitRoom nulls it, this instance
     * cannot arm timeouts or refreshes again, so a new room needs a new instance.
     */
    VoiceLiveRoom(VoiceRoomListener listener) {
        mMainHandler = new VoiceRoomMainHandler(listener);
        mSeatArr = new SparseIntArray();
        mMessageList = new ArrayList<>();
        mGuestList = new ArrayList<>();
        mVolumeArr = new SparseIntArray();
        mRankingList1 = new ArrayList<>();
        mRankingList2 = new ArrayList<>();
        mRankingArr = new SparseIntArray();
        mMutedArr = new SparseBooleanArray();
        mSilentArr = new SparseBooleanArray();
        mAnchorArr = new SparseBooleanArray();
    }

    @Override
    public boolean isActivated() {
        return mActivated;
    }

    /**
     * SparseBooleanArray.get yields false for uids never marked, so unknown users count as not
     * streaming.
     */
    @Override
    public boolean isStreamer(int uid) {
        return mAnchorArr.get(uid);
    }

    @Override
    public VoiceRoomInfo getRoomInfo() {
        return mRoomInfo;
    }

    /**
     * 0 is returned both before initRoom and after onExitRoom clears mRoomInfo.
     */
    @Override
    public int getSelfRole() {
        if (mRoomInfo != null) {
            return mRoomInfo.getRole();
        }
        return 0;
    }

    /**
     * Returns the live list rather than a copy, so callers see later joins and leaves.
     */
    @Override
    public List<Integer> getGuestList() {
        return mGuestList;
    }

    /**
     * Only values above zero are occupants, so empty seats (0) and locked seats (-1) are skipped,
     * and the result follows seat-number order because SparseIntArray keeps its keys sorted.
     * Example: seats {1:7, 2:0, 3:-1, 4:9} with self 9 give [7], or [7, 9] when includeSelf is
     * true.
     */
    @Override
    public List<Integer> getInSeatList(boolean includeSelf) {
        int selfId = AppData.getUid();
        List<Integer> list = new ArrayList<>();
        for (int i = 0, size = mSeatArr.size(); i < size; i++) {
            int userId = mSeatArr.valueAt(i);
            if (userId > 0 && (userId != selfId || includeSelf)) {
                list.add(userId);
            }
        }
        return list;
    }

    @Override
    public SparseIntArray getVolumeArray() {
        return mVolumeArr;
    }

    @Override
    public List<VoiceLiveMessage> getMessageList() {
        return mMessageList;
    }

    @Override
    public int getRoomId() {
        if (mRoomInfo != null) {
            return mRoomInfo.getRid();
        }
        return 0;
    }

    @Override
    public int getOwner() {
        if (mRoomInfo != null) {
            return mRoomInfo.getOwner();
        }
        return 0;
    }

    /**
     * Must run before onEnterRoom, because getChannelId, used for signaling and RTC alike, comes
     * from the room id set here; a null roomInfo throws.
     */
    @Override
    public void initRoom(VoiceRoomInfo roomInfo) {
        mRoomInfo = roomInfo;
        mOwnerId = roomInfo.getOwner();
        setChannelId(CHANNEL_PREFIX + mRoomInfo.getRid());
    }

    /**
     * Seats 1 to 8 are read from the keys "1" to "8", and a missing key becomes -1, which
     * isSeatLock treats as locked. A null seatInfo leaves the seat map empty, and isSeatFull then
     * reports true.
     */
    @Override
    public void initSeats(JSONObject seatInfo) {
        if (seatInfo != null) {
            Logger.error(TAG, "initSeats", "seatInfo", seatInfo.toString());
            for (int i = 1; i <= 8; i++) {
                int userId = seatInfo.optInt(String.valueOf(i), -1);
                mSeatArr.append(i, userId);
            }
        }
    }

    @Override
    public void initSilent(boolean silent) {
        mSilentArr.put(AppData.getUid(), silent);
    }

    /**
     * A seat that was never initialised returns -1, so isSeatLock also treats unknown indexes as
     * locked.
     */
    @Override
    public int getSeatUser(int index) {
        return mSeatArr.get(index, -1);
    }

    /**
     * Returns the seat number, or 0 when the user is not seated; seat numbers start at 1, so 0 is
     * never a real seat. If a uid appears twice, the lowest seat is found.
     */
    @Override
    public int getUserSeat(int uid) {
        int index = mSeatArr.indexOfValue(uid);
        if (index >= 0) {
            return mSeatArr.keyAt(index);
        } else {
            return 0;
        }
    }

    /**
     * Overwrites without checking the previous occupant; callers first clear the user's old seat
     * through resetUserSeat.
     */
    @Override
    public void updateSeatUser(int index, int uid) {
        mSeatArr.put(index, uid);
    }

    @Override
    public boolean isSeatLock(int index) {
        int userId = getSeatUser(index);
        return userId == -1;
    }

    /**
     * With no room info, seating is blocked. Otherwise getMic decides: 2 allows only joined users,
     * 3 allows only roles 1 and 2, 4 allows only the owner, and any other value allows everyone.
     * Example: after updateJoinState(true) sets role 4, mode 3 still blocks that user.
     */
    @Override
    public boolean isSeatLimit() {
        if (mRoomInfo == null) {
            return true;
        }
        switch (mRoomInfo.getMic()) {
            case 2:
                return !mRoomInfo.isJoin();
            case 3:
                return mRoomInfo.getRole() == 0
                        || mRoomInfo.getRole() > 2;
            case 4:
                return mRoomInfo.getOwner() != AppData.getUid();
            default:
                return false;
        }
    }

    /**
     * Also true when seats were never initialised, since there is then no 0 value to find.
     */
    @Override
    public boolean isSeatFull() {
        return mSeatArr.indexOfValue(0) == -1;
    }

    /**
     * Returns the lowest free seat number, or -1 when none is free; e.g. {1:5, 2:0, 3:0} gives 2.
     */
    @Override
    public int getFreeSeat() {
        int index = mSeatArr.indexOfValue(0);
        if (index >= 0) {
            return mSeatArr.keyAt(index);
        } else {
            return -1;
        }
    }

    /**
     * Local seat state is updated before broadcasting, because onChannelEvent ignores messages
     * from self. The old seat is cleared first so one uid never holds two seats. The broadcast
     * carries type 5, cmd 1 and the seat index in extend, which case 1 of onChannelEvent reads
     * back.
     */
    @Override
    public void onTakeSeat(int seat) {
        Logger.error(TAG, "onTakeSeat", "index", seat);
        // 切换为主播角色成功后才上麦
        if (RtcManager.setClientRole(1)) {
            resetUserSeat(AppData.getUid());
            resetUserVolume(AppData.getUid());
            updateSeatUser(seat, AppData.getUid());
            VoiceLiveMessage message = new VoiceLiveMessage();
            message.setFrom(AppData.getUid());
            message.setType(5);
            message.setCmd(1);
            message.setExtend(JsonUtils.buildJson("index", seat).toString());
            sendRoomMessage(message);
        }
    }

    /**
     * Mirrors onTakeSeat: it switches to role 2 and only then frees the seat and broadcasts cmd 2.
     * If the role switch fails, neither local seat state nor other clients change.
     */
    @Override
    public void onLeftSeat(int seat) {
        Logger.error(TAG, "onLeftSeat", "index", seat);
        if (RtcManager.setClientRole(2)) {
            resetUserSeat(AppData.getUid());
            resetUserVolume(AppData.getUid());
            VoiceLiveMessage message = new VoiceLiveMessage();
            message.setFrom(AppData.getUid());
            message.setType(5);
            message.setCmd(2);
            message.setExtend(JsonUtils.buildJson("index", seat).toString());
            sendRoomMessage(message);
        }
    }

    /**
     * Sent only to the invitee and without a seat number; the receiver's case 5 raises event 2118
     * unless that receiver is silenced.
     */
    @Override
    public void inviteToSeat(int uid) {
        Logger.error(TAG, "inviteToSeat", "userId", uid);
        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(AppData.getUid());
        message.setType(5);
        message.setCmd(5);
        sendInstantMessage(uid, message);
    }

    /**
     * The owner's seat is never cleared locally because resetUserSeat skips mOwnerId, yet the
     * broadcast still goes out. Other clients apply cmd 6 using the uid in extend, and the kicked
     * user also drops to role 2.
     */
    @Override
    public void kickOutSeat(int uid) {
        Logger.error(TAG, "kickOutSeat", "userId", uid);
        resetUserSeat(uid);
        resetUserVolume(uid);
        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(AppData.getUid());
        message.setType(5);
        message.setCmd(6);
        message.setExtend(JsonUtils.buildJson("uid", uid).toString());
        sendRoomMessage(message);
    }

    /**
     * Integer.valueOf makes List.remove match by value instead of by index. Cmd 4 is sent
     * privately, and the target leaves both channels in case 4 of onChannelEvent.
     */
    @Override
    public void kickOutRoom(int uid) {
        Logger.error(TAG, "kickOutRoom", "userId", uid);
        mGuestList.remove(Integer.valueOf(uid));
        resetUserSeat(uid);
        resetUserVolume(uid);
        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(AppData.getUid());
        message.setType(5);
        message.setCmd(4);
        sendInstantMessage(uid, message);
    }

    @Override
    public int getGuestNum() {
        return mGuestList.size();
    }

    /**
     * Disabling also clears every stored volume so speaking indicators do not freeze on stale
     * values. Event 2125 carries the new state under "mute".
     */
    @Override
    public void disableAudio(boolean disable) {
        Logger.error(TAG, "disableAudio", "disable", disable);
        mDisableAudio = disable;
        if (disable) {
            mVolumeArr.clear();
            RtcManager.disableAudio();
        } else {
            RtcManager.enableAudio();
        }
        VoiceEvent event = new VoiceEvent();
        event.setId(2125);
        event.put("mute", disable);
        EventBus.getDefault().post(event);
    }

    @Override
    public boolean isDisableAudio() {
        return mDisableAudio;
    }

    /**
     * Toggles the flag, so the first call mutes and the next one unmutes. The flag is kept only
     * locally, and onUserJoined clears it again.
     */
    @Override
    public void setMuteAudio(int uid) {
        Logger.error(TAG, "setMuteAudio", "userId", uid);
        boolean mute = !isMuteAudio(uid);
        RtcManager.muteRemoteAudio(uid, mute);
        mMutedArr.put(uid, mute);
    }

    @Override
    public boolean isMuteAudio(int uid) {
        return mMutedArr.get(uid);
    }

    /**
     * Only adds: uids absent from the list keep any earlier silenced flag. A null or empty list
     * changes nothing.
     */
    @Override
    public void updateSilentList(List<Integer> silentList) {
        if (silentList != null && !silentList.isEmpty()) {
            for (int uid : silentList) {
                mSilentArr.put(uid, true);
            }
        }
    }

    @Override
    public boolean isUserSilent(int uid) {
        return mSilentArr.get(uid);
    }

    /**
     * A state above zero silences the user and pulls them off their seat locally; zero or below
     * removes the flag. The same uid and state are broadcast as cmd 9 and handled by case 9 on
     * other clients, where the silenced user also drops to role 2.
     */
    @Override
    public void setUserSilent(int uid, int state) {
        Logger.error(TAG, "setUserSilent", "userId", uid, "state", state);
        if (state > 0) {
            mSilentArr.put(uid, true);
            resetUserSeat(uid);
            resetUserVolume(uid);
        } else {
            mSilentArr.delete(uid);
        }
        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(AppData.getUid());
        message.setType(5);
        message.setCmd(9);
        message.setExtend(JsonUtils.buildJson("uid", uid, "state", state).toString());
        sendRoomMessage(message);
    }

    @Override
    public void sendTextMessage(String text) {
        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(AppData.getUid());
        message.setType(2);
        message.setContent(text);
        sendRoomMessage(message);
    }

    /**
     * The image is compressed into a new path and that file is uploaded. The room message is sent
     * only from onSuccess, with the upload task id as content and the two values returned by
     * compressBitmap as width and height in extend; if the upload does not succeed, no message
     * goes out.
     */
    @Override
    public void sendImageMessage(final MediaInfo mediaInfo) {
        final String smallPhotoPathName = PathManager.getScaleImagePathName();
        final int[] size = BitmapUtils.compressBitmap(mediaInfo.getFile(), smallPhotoPathName, 1080, 1080, 90);
        FileUploader uploader = new FileUploader(6);
        uploader.setUrl(Server.getFileLoadUrl());
        uploader.setFilePath(smallPhotoPathName);
        uploader.setListener(new SimpleFileLoaderListener() {
            @Override
            public void onSuccess(MFile result) {
                VoiceLiveMessage message = new VoiceLiveMessage();
                message.setFrom(AppData.getUid());
                message.setType(3);
                message.setContent(result.getTaskId());
                message.setExtend(JsonUtils.buildJson("width", size[0], "height", size[1]).toString());
                sendRoomMessage(message);
            }
        });
        uploader.start();
    }

    /**
     * The DB list is reread and sorted on every call, so the order always follows sortMusicList
     * rather than insertion order.
     */
    @Override
    public LiveMusic getFirstMusic() {
        List<LiveMusic> musicList = LiveMusicDBManager.getInstance().getAddedList();
        if (musicList == null || musicList.isEmpty()) {
            return null;
        }
        sortMusicList(musicList);
        return musicList.get(0);
    }

    @Override
    public LiveMusic getLastMusic() {
        List<LiveMusic> musicList = LiveMusicDBManager.getInstance().getAddedList();
        if (musicList == null || musicList.isEmpty()) {
            return null;
        }
        sortMusicList(musicList);
        return musicList.get(musicList.size() - 1);
    }

    /**
     * Returns the track before currentMusic in sorted order and wraps to the last. With [A, B, C]:
     * B gives A; A breaks at once leaving null, so the result is C; a file not in the list runs
     * the whole loop and also gives C.
     */
    @Override
    public LiveMusic getPrevMusic(String currentMusic) {
        List<LiveMusic> musicList = LiveMusicDBManager.getInstance().getAddedList();
        if (musicList == null || musicList.isEmpty()) {
            return null;
        }
        sortMusicList(musicList);
        LiveMusic result = null;
        for (LiveMusic music : musicList) {
            if (StringUtils.equals(music.getFile(), currentMusic)) {
                break;
            }
            result = music;
        }
        if (result == null) {
            result = musicList.get(musicList.size() - 1);
        }
        return result;
    }

    /**
     * Returns the track after currentMusic and wraps to the first. With [A, B, C]: B sets result,
     * then C replaces it and breaks, giving C; C matches last with nothing after it, so the
     * equality check wraps to A; an unknown file leaves null and also gives A.
     */
    @Override
    public LiveMusic getNextMusic(String currentMusic) {
        List<LiveMusic> musicList = LiveMusicDBManager.getInstance().getAddedList();
        if (musicList == null || musicList.isEmpty()) {
            return null;
        }
        sortMusicList(musicList);
        LiveMusic result = null;
        for (LiveMusic music : musicList) {
            if (StringUtils.equals(music.getFile(), currentMusic)) {
                result = music;
            } else if (result != null) {
                result = music;
                break;
            }
        }
        if (result == null || StringUtils.equals(result.getFile(), currentMusic)) {
            result = musicList.get(0);
        }
        return result;
    }

    /**
     * Sorts in place by letter, then by name, with null fields compared as empty strings, so
     * tracks without a letter sort first. All four navigation methods depend on this one order.
     */
    private void sortMusicList(List<LiveMusic> musicList) {
        Collections.sort(musicList, (o1, o2) -> {
            String letter1 = o1.getLetter() == null ? "" : o1.getLetter();
            String letter2 = o2.getLetter() == null ? "" : o2.getLetter();
            if (!StringUtils.equals(letter1, letter2)) {
                return letter1.compareTo(letter2);
            }
            String name1 = o1.getName() == null ? "" : o1.getName();
            String name2 = o2.getName() == null ? "" : o2.getName();
            return name1.compareTo(name2);
        });
    }

    /**
     * Applies the current mix volume before starting, so a freshly started track plays at the
     * stored level or the default.
     */
    private void playAudioMixing(String music) {
        RtcManager.setAudioMixingVolume(getMusicVolume());
        if (RtcManager.startAudioMixing(music)) {
            mMusicState = 1;
        } else {
            mMusicState = 1;
        }
    }

    /**
     * When the saved file is gone, nothing plays. Instead the saved pointer moves to the next
     * track, the missing file is flagged false in the DB, and 2129 is posted; the next call then
     * tries the new pointer.
     */
    @Override
    public void startPlayMusic() {
        String music = Prefs.getLiveMusic();
        if (FileUtils.exists(music)) {
            playAudioMixing(music);
        } else {
            mMusicState = 0;
            LiveMusic next = getNextMusic(music);
            if (next != null) {
                Prefs.setLiveMusic(next.getFile());
            }
            LiveMusicDBManager.getInstance().updateItem(music, false);
            VoiceEvent event = new VoiceEvent();
            event.setId(2129);
            EventBus.getDefault().post(event);
        }

    }

    /**
     * Steps the 0/1/2 state. Stopped starts the saved track, with the same missing-file handling
     * as startPlayMusic; playing pauses and paused resumes, and each of these changes state only
     * when RtcManager reports success.
     */
    @Override
    public void togglePlayMusic() {
        switch (mMusicState) {
            case 0:
                String music = Prefs.getLiveMusic();
                if (FileUtils.exists(music)) {
                    playAudioMixing(music);
                } else {
                    mMusicState = 0;
                    LiveMusic next = getNextMusic(music);
                    if (next != null) {
                        Prefs.setLiveMusic(next.getFile());
                    }
                    LiveMusicDBManager.getInstance().updateItem(music, false);
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2129);
                    EventBus.getDefault().post(event);
                }
                break;
            case 1:
                if (RtcManager.pauseAudioMixing()) {
                    mMusicState = 2;
                }
                break;
            case 2:
                if (RtcManager.resumeAudioMixing()) {
                    mMusicState = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * State becomes 0 whatever the engine returns, so the next toggle starts the saved track
     * again.
     */
    @Override
    public void stopPlayMusic() {
        RtcManager.stopAudioMixing();
        mMusicState = 0;
    }

    /**
     * Moves the saved pointer and plays only if the previous file exists. Otherwise the pointer
     * skips one further back, the missing entry is flagged, and nothing plays.
     */
    @Override
    public void playPrevMusic() {
        LiveMusic music = getPrevMusic(Prefs.getLiveMusic());
        if (music != null) {
            if (FileUtils.exists(music.getFile())) {
                Prefs.setLiveMusic(music.getFile());
                playAudioMixing(music.getFile());
            } else {
                mMusicState = 0;
                LiveMusic next = getPrevMusic(music.getFile());
                if (next != null) {
                    Prefs.setLiveMusic(next.getFile());
                }
                LiveMusicDBManager.getInstance().updateItem(music.getFile(), false);
                VoiceEvent event = new VoiceEvent();
                event.setId(2129);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Same as playPrevMusic but forwards, and it also runs automatically from
     * onAudioMixingFinished. With [A, B, C], B missing and A just finished: the pointer becomes C,
     * B is flagged, and playback stays stopped until a later call.
     */
    @Override
    public void playNextMusic() {
        LiveMusic music = getNextMusic(Prefs.getLiveMusic());
        if (music != null) {
            if (FileUtils.exists(music.getFile())) {
                Prefs.setLiveMusic(music.getFile());
                playAudioMixing(music.getFile());
            } else {
                mMusicState = 0;
                LiveMusic next = getNextMusic(music.getFile());
                if (next != null) {
                    Prefs.setLiveMusic(next.getFile());
                }
                LiveMusicDBManager.getInstance().updateItem(music.getFile(), false);
                VoiceEvent event = new VoiceEvent();
                event.setId(2129);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Values outside 0 to 100 are ignored. The value is remembered only when the engine accepts
     * it, so a failed call keeps the old level.
     */
    @Override
    public void setMusicVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return;
        }
        if (RtcManager.setAudioMixingVolume(volume)) {
            mMusicVolume = volume;
        }
    }

    /**
     * -1 marks unset; the first read fixes 30 as the level and later reads return it.
     */
    @Override
    public int getMusicVolume() {
        if (mMusicVolume < 0) {
            mMusicVolume = 30;
        }
        return mMusicVolume;
    }

    @Override
    public int getMusicState() {
        return mMusicState;
    }

    /**
     * Reads the uid-to-rank map built by updateRankingList2, returning 0 when the uid is not on
     * that list.
     */
    @Override
    public int getUserRanking(int uid) {
        return mRankingArr.get(uid);
    }

    @Override
    public List<RankingItemData> getRankingList1() {
        return mRankingList1;
    }

    @Override
    public List<RankingItemData> getRankingList2() {
        return mRankingList2;
    }

    @Override
    public int getRankingHints1() {
        return mRankingHints1;
    }

    @Override
    public int getRankingHints2() {
        return mRankingHints2;
    }

    @Override
    public int getSelfHints1() {
        return mSelfHints1;
    }

    @Override
    public int getSelfHints2() {
        return mSelfHints2;
    }

    @Override
    public long getRankingTime1() {
        return mRankingTime1;
    }

    @Override
    public long getRankingTime2() {
        return mRankingTime2;
    }

    /**
     * Replaces the list's contents rather than the list object, so references obtained from
     * getRankingList1 stay valid. The refresh time is stamped even when the list comes back empty.
     */
    @Override
    public void updateRankingList1(GetRankingListRespData2 data) {
        mRankingHints1 = data.getTotal();
        mSelfHints1 = data.getHits();
        mRankingTime1 = System.currentTimeMillis();
        mRankingList1.clear();
        List<RankingItemData> list = data.getList();
        if (list != null && !list.isEmpty()) {
            mRankingList1.addAll(list);
        }
    }

    /**
     * Rebuilds list 2 and the uid-to-rank lookup together so that getUserRanking always matches
     * the list; a uid that appears twice keeps the later rank.
     */
    @Override
    public void updateRankingList2(GetRankingListRespData2 data) {
        mRankingHints2 = data.getTotal();
        mSelfHints2 = data.getHits();
        mRankingTime2 = System.currentTimeMillis();
        mRankingList2.clear();
        mRankingArr.clear();
        List<RankingItemData> list = data.getList();
        if (list != null && !list.isEmpty()) {
            for (RankingItemData item : list) {
                mRankingArr.put(item.getUid(), item.getRank());
                mRankingList2.add(item);
            }
        }
    }

    /**
     * Any message id can be rescheduled. A pending copy of the same id is dropped first, so
     * repeated calls leave a single retry 5 s out.
     */
    @Override
    public void resendMessage(int what) {
        postMessageDelayed(what, RESEND_DELAY_TIME);
    }

    /**
     * The level is stored as the room's decor id; nothing is broadcast.
     */
    @Override
    public void updateRoomLevel(int level) {
        Logger.error(TAG, "updateRoomLevel", "level", level);
        if (mRoomInfo != null) {
            mRoomInfo.setDecorId(level);
        }
    }

    @Override
    public void updateFollowState(boolean isAttend) {
        Logger.error(TAG, "updateFollowState", "state", isAttend);
        if (mRoomInfo != null) {
            mRoomInfo.setFollow(isAttend);
        }
    }

    /**
     * Joining sets role 4 and broadcasts a type 1 message with text 2 and cmd 3; leaving resets
     * the role to 0 without a broadcast. Cmd 3 has no branch in onChannelEvent, but type 1 places
     * the message in other clients' message lists.
     */
    @Override
    public void updateJoinState(boolean isJoin) {
        Logger.error(TAG, "updateJoinState", "state", isJoin);
        if (mRoomInfo != null) {
            mRoomInfo.setJoin(isJoin);
            if (isJoin) {
                mRoomInfo.setRole(4);
                VoiceLiveMessage message = new VoiceLiveMessage();
                message.setFrom(AppData.getUid());
                message.setType(1);
                message.setContent(JsonUtils.buildJson("text", 2, "uid", AppData.getUid()).toString());
                message.setCmd(3);
                sendRoomMessage(message);
            } else {
                mRoomInfo.setRole(0);
            }
        }
    }

    /**
     * Receivers apply the theme in case 10 and post 2128; nothing is sent while room info is null.
     */
    @Override
    public void updateRoomTheme(int theme) {
        Logger.error(TAG, "updateRoomTheme", "themeId", theme);
        if (mRoomInfo != null) {
            mRoomInfo.setThemeId(theme);
            // 广播给房间内所有人
            VoiceLiveMessage message = new VoiceLiveMessage();
            message.setFrom(AppData.getUid());
            message.setType(5);
            message.setCmd(10);
            message.setExtend(JsonUtils.buildJson("theme", theme).toString());
            sendRoomMessage(message);
        }
    }

    /**
     * Receivers apply the new mode in case 11, which changes their isSeatLimit results but posts
     * no event.
     */
    @Override
    public void updateRoomMic(int mic) {
        Logger.error(TAG, "updateRoomMic", "mic", mic);
        if (mRoomInfo != null) {
            mRoomInfo.setMic(mic);
            // 广播给房间内所有人
            VoiceLiveMessage message = new VoiceLiveMessage();
            message.setFrom(AppData.getUid());
            message.setType(5);
            message.setCmd(11);
            message.setExtend(JsonUtils.buildJson("mic", mic).toString());
            sendRoomMessage(message);
        }
    }

    /**
     * Sent only to the target, and the local mRoomInfo is left unchanged because the role belongs
     * to the receiver, who applies it in case 7.
     */
    @Override
    public void updateMemberRole(int userId, int role) {
        Logger.error(TAG, "updateMemberRole", "uid", userId, "role", role);
        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(AppData.getUid());
        message.setType(5);
        message.setCmd(7);
        message.setExtend(JsonUtils.buildJson("role", role).toString());
        sendInstantMessage(userId, message);
    }

    /**
     * Copies the server fields into the room info without sending any message.
     */
    @Override
    public void updateRoomSetting(VoiceRoomSettingData data) {
        Logger.error(TAG, "updateRoomSetting");
        if (mRoomInfo != null) {
            mRoomInfo.setIcon(data.getIcon());
            mRoomInfo.setTitle(data.getTitle());
            mRoomInfo.setContent(data.getContent());
            mRoomInfo.setMic(data.getMic());
            mRoomInfo.setTag(data.getTag());
            mRoomInfo.setThemeId(data.getThemeId());
        }
    }

    /**
     * Event 2117 is posted locally here because onReceiveMessage posts it only for gifts from
     * other senders.
     */
    @Override
    public void sendLiveGift(int target, int iid, int count) {
        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(AppData.getUid());
        message.setType(4);
        message.setContent(JsonUtils.buildJson("iid", iid, "count", count).toString());
        message.setExtend(JsonUtils.buildJson("target", target).toString());
        sendRoomMessage(message);
        VoiceEvent event = new VoiceEvent();
        event.setId(2117);
        event.setObj(message);
        EventBus.getDefault().post(event);
    }

    /**
     * Cmd 8 carries no payload; receivers only post 2135.
     */
    @Override
    public void sendLiveBubble() {
        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(AppData.getUid());
        message.setType(5);
        message.setCmd(8);
        sendRoomMessage(message);
    }

    /**
     * Registers as a listener. If signaling is online, it binds and rejoins the channel, leaving
     * first to drop any earlier channel session, and arms the CONNECT_TIMEOUT failure. If offline
     * it only logs in; onSignalLoginSuccess then completes the same steps and onSignalLoginFailed
     * reports failure at once.
     */
    @Override
    public void onEnterRoom() {
        Logger.error(TAG, "onEnterRoom");
        SignalManager.getInstance().register("voiceRoom", this);
        if (SignalManager.getInstance().isOnline()) {
            SignalManager.getInstance().bindChannel(getChannelId(), this);
            SignalManager.getInstance().leaveChannel();
            SignalManager.getInstance().joinChannel();
            postMessageDelayed(1001, CONNECT_TIMEOUT);
        } else {
            SignalManager.getInstance().login();
        }
    }

    @Override
    public void onSignalLoginSuccess() {
        Logger.error(TAG, "onSignalLoginSuccess");
        SignalManager.getInstance().bindChannel(getChannelId(), this);
        SignalManager.getInstance().leaveChannel();
        SignalManager.getInstance().joinChannel();
        postMessageDelayed(1001, CONNECT_TIMEOUT);
    }

    /**
     * Posts 1001 immediately, replacing any pending timeout for the same id.
     */
    @Override
    public void onSignalLoginFailed() {
        postMessageNow(1001);
    }

    /**
     * Clears all room state, leaves signaling and RTC, and destroys the engine. Handler messages
     * are removed before the handler is nulled so no pending timeout, retry or ranking loop fires
     * after exit; every later post is ignored by the null checks.
     */
    @Override
    public void onExitRoom() {
        Logger.error(TAG, "onExitRoom");
        mActivated = false;
        mRoomInfo = null;
        mSeatArr.clear();
        mMutedArr.clear();
        mSilentArr.clear();
        mVolumeArr.clear();
        mAnchorArr.clear();
        mMessageList.clear();
        mGuestList.clear();
        mRankingArr.clear();
        mRankingList1.clear();
        mRankingList2.clear();
        SignalManager.getInstance().unregister("voiceRoom");
        SignalManager.getInstance().leaveChannel();
        SignalManager.getInstance().unbindChannel();
        RtcManager.leaveChannel();
        RtcManager.destroyEngine();
        mMainHandler.removeCallbacksAndMessages(null);
        mMainHandler = null;
    }

    /**
     * Used after a reconnect. RTC joins again, the role is taken from whether the user still holds
     * a seat in mSeatArr, and the guest list, rankings and silence list are refreshed.
     */
    @Override
    public void onRestoreRoom() {
        Logger.error(TAG, "onRestoreRoom");
        mActivated = true;
        // 重新加入语音频道
        RtcManager.joinChannel(getChannelId());
        // 重新设置角色，观众或者主播
        restoreClientRole();
        VoiceEvent event = new VoiceEvent();
        event.setId(2109);
        event.put("result", true);
        EventBus.getDefault().post(event);
        // 更新房间成员列表
        updateGuestList();
        // 刷新排行榜和禁言列表
        postMessageNow(1003);
        postMessageNow(1004);
    }

    /**
     * Seat-based role: seated users stream (1) and everyone else listens (2). The first join
     * instead uses setClientRole, which looks only at ownership.
     */
    private void restoreClientRole() {
        int seat = getUserSeat(AppData.getUid());
        if (seat > 0) {
            RtcManager.setClientRole(1);
        } else {
            RtcManager.setClientRole(2);
        }
    }

    /**
     * On first join only the owner starts as role 1; others get role 1 later through onTakeSeat.
     */
    private void setClientRole() {
        if (AppData.getUid() == mOwnerId) {
            RtcManager.setClientRole(1);
        } else {
            RtcManager.setClientRole(2);
        }
    }

    /**
     * The reply callback rebuilds the guest list, and inserting at index 0 reverses the server
     * order, e.g. [3, 5] becomes [5, 3]. A null member list leaves the previous list untouched and
     * posts nothing.
     */
    private void updateGuestList() {
        SignalManager.getInstance().queryMemberList((cmd, code, body) -> {
            List<Integer> members = SignalManager.parseMembers(body);
            if (mGuestList != null && members != null) {
                mGuestList.clear();
                for (int uid : members) {
                    mGuestList.add(0, uid);
                }
                VoiceEvent event = new VoiceEvent();
                event.setId(2111);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * The engine is created with mRtcHandler before volume indication and the join are set up on
     * it. The 1001 timeout is removed so a successful join is not reported as failed later. The
     * welcome entry is added only when the message list is empty, so a repeated join keeps the
     * history.
     */
    @Override
    public void onSelfJoinChannelSuccess() {
        Logger.error(TAG, "onSelfJoinChannelSuccess");
        mActivated = true;
        RtcManager.createLiveEngine(mRtcHandler);
        RtcManager.enableAudioIndication(AUDIO_INDICATION);
        RtcManager.joinChannel(getChannelId());
        setClientRole();
        addWelcomeMessage();
        VoiceEvent event = new VoiceEvent();
        event.setId(2107);
        EventBus.getDefault().post(event);
        removeMessage(1001);
        postMessageNow(1003);
        postMessageNow(1004);
    }

    /**
     * Reported the same way as a timeout, through 1001.
     */
    @Override
    public void onSelfJoinChannelFailed(int cause) {
        Logger.error(TAG, "onSelfJoinChannelFailed", "code", cause);
        postMessageNow(1001);
    }

    /**
     * Routed through the handler as 1005 so the listener callback runs on the main thread.
     */
    @Override
    public void onSignalLogout(int cause) {
        postMessageNow(1005);
    }

    /**
     * While signaling reconnects, the user drops to role 2 and loses the streaming and volume
     * marks. The seat entry is kept, so restoreClientRole can return the user to role 1 in
     * onRestoreRoom.
     */
    @Override
    public void onReconnecting() {
        Logger.error(TAG, "onReconnecting");
        mActivated = false;
        RtcManager.setClientRole(2);
        resetUserAnchor(AppData.getUid());
        resetUserVolume(AppData.getUid());
        VoiceEvent event = new VoiceEvent();
        event.setId(2108);
        EventBus.getDefault().post(event);
    }

    /**
     * Only notifies the listener via 1002; the room state itself is restored by onRestoreRoom.
     */
    @Override
    public void onReconnected() {
        Logger.error(TAG, "onReconnected");
        postMessageNow(1002);
    }

    /**
     * Accounts that do not parse to a positive id are ignored, and so is the user's own account.
     * The owner is marked as streaming as soon as it appears on signaling, before any RTC
     * callback. Event 2114 carries the joining uid.
     */
    @Override
    public void onUserChannelJoined(String account) {
        Logger.error(TAG, "onUserChannelJoined", "account", account);
        int userId = StringUtils.parseInt(account);
        if (userId > 0 && !isSelf(userId)) {
            if (userId == mOwnerId) {
                mAnchorArr.put(userId, true);
            }
            mGuestList.add(userId);
            VoiceEvent event = new VoiceEvent();
            event.setId(2114);
            event.put("userId", userId);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Leaving signaling clears the user's seat, volume and streaming flags, though the owner's
     * seat stays because resetUserSeat skips mOwnerId.
     */
    @Override
    public void onUserChannelLeaved(String account) {
        Logger.error(TAG, "onUserChannelLeaved", "account", account);
        int userId = StringUtils.parseInt(account);
        if (userId > 0 && !isSelf(userId)) {
            if (userId == mOwnerId) {
                mAnchorArr.delete(userId);
            }
            mGuestList.remove(Integer.valueOf(userId));
            resetUserSeat(userId);
            resetUserVolume(userId);
            resetUserAnchor(userId);
            VoiceEvent event = new VoiceEvent();
            event.setId(2115);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Each account is parsed to an int and inserted at index 0, so the guest list holds the server
     * array in reverse order.
     */
    @Override
    public void onChannelUserList(String[] users) {
        Logger.error(TAG, "onChannelUserList", "array", users);
        if (mGuestList != null) {
            mGuestList.clear();
            for (String account : users) {
                int userId = StringUtils.parseInt(account);
                mGuestList.add(0, userId);
            }
        }
        VoiceEvent event = new VoiceEvent();
        event.setId(2111);
        EventBus.getDefault().post(event);
    }

    /**
     * Instant messages carry the sender's channel id, stamped by sendInstantMessage, so messages
     * from another room are dropped; channel messages get no such check.
     */
    @Override
    public void onReceiveInstantMessage(String account, String message) {
        Logger.error(TAG, "onReceiveChannelMessage", "account", account, "msg", message);
        VoiceLiveMessage liveMessage = new VoiceLiveMessage(message);
        if (isCurrent(liveMessage.getChannel())) {
            onReceiveMessage(liveMessage);
        }
    }

    @Override
    public void onReceiveChannelMessage(String account, String message) {
        Logger.error(TAG, "onReceiveChannelMessage", "account", account, "msg", message);
        onReceiveMessage(new VoiceLiveMessage(message));
    }

    /**
     * A message with a non-zero cmd is handled as a command and is still dispatched by type, so
     * one message can both change state and appear in the list. Types 1 to 4 go to the message
     * list, type 4 also raises 2117 for other senders' gifts, and type 5 and others are
     * command-only.
     */
    private void onReceiveMessage(VoiceLiveMessage message) {
        if (message.getCmd() != 0) {
            onChannelEvent(message);
        }
        switch (message.getType()) {
            case 1:
            case 2:
            case 3:
                onChannelMessage(message);
                break;
            case 4:
                onChannelMessage(message);
                if (!isSelf(message.getFrom())) {
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2117);
                    event.setObj(message);
                    EventBus.getDefault().post(event);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Newest first: each message is inserted at index 0, and the list is never trimmed.
     */
    private void onChannelMessage(VoiceLiveMessage message) {
        mMessageList.add(0, message);
        VoiceEvent event = new VoiceEvent();
        event.setId(2116);
        EventBus.getDefault().post(event);
    }

    /**
     * Commands from self are skipped because the sender already updated its own state before
     * sending. The seat cases clear the affected uid's old seat and volume and then post 2112.
     */
    private void onChannelEvent(VoiceLiveMessage message) {
        Logger.error(TAG, "onChannelEvent", "message", message.toString());
        if (!isSelf(message.getFrom())) {
            switch (message.getCmd()) {
                case 1: { // 上麦
                    int seat = JsonUtils.getInt(message.getExtend(), "index");
                    // A missing or non-positive index leaves seat state unchanged.
                    if (seat > 0) {
                        resetUserSeat(message.getFrom());
                        resetUserVolume(message.getFrom());
                        updateSeatUser(seat, message.getFrom());
                        VoiceEvent event = new VoiceEvent();
                        event.setId(2112);
                        EventBus.getDefault().post(event);
                    }
                    break;
                }
                case 2: { // 下麦
                    resetUserSeat(message.getFrom());
                    resetUserVolume(message.getFrom());
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2112);
                    EventBus.getDefault().post(event);
                    break;
                }
                case 4: { // 被踢出房间
                    // Cmd 4 reaches only the removed user, by instant message. That user leaves
                    // both channels, but local room state is left for onExitRoom to clear.
                    SignalManager.getInstance().leaveChannel();
                    RtcManager.leaveChannel(); // 退出语音频道
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2120);
                    event.put("from", message.getFrom());
                    EventBus.getDefault().post(event);
                    break;
                }
                case 6: { // 踢下麦
                    int uid = JsonUtils.getInt(message.getExtend(), "uid");
                    // The kicked user drops to role 2 and gets 2119; every client then frees that
                    // uid's seat.
                    if (uid > 0) {
                        if (uid == AppData.getUid()) {
                            RtcManager.setClientRole(2);
                            VoiceEvent event = new VoiceEvent();
                            event.setId(2119);
                            event.put("from", message.getFrom());
                            EventBus.getDefault().post(event);
                        }
                        resetUserSeat(uid);
                        resetUserVolume(uid);
                        VoiceEvent event = new VoiceEvent();
                        event.setId(2112);
                        EventBus.getDefault().post(event);
                    }
                    break;
                }
                case 7: { // 角色变动
                    // Role 0 also clears the joined flag, so mode 2 in isSeatLimit then blocks
                    // seating.
                    int role = JsonUtils.getInt(message.getExtend(), "role");
                    if (mRoomInfo != null) {
                        mRoomInfo.setRole(role);
                        if (role == 0) {
                            mRoomInfo.setJoin(false);
                        }
                    }
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2126);
                    event.put("role", role);
                    EventBus.getDefault().post(event);
                    break;
                }
                case 8: {
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2135);
                    EventBus.getDefault().post(event);
                    break;
                }
                // A state above zero silences and unseats the uid. A silenced self also drops to
                // role 2 and gets 2139 with sender and state, while other clients refresh seats
                // via 2112. A state of zero only lifts the silence.
                case 9:
                    if (!StringUtils.isEmpty(message.getExtend())) {
                        JSONObject json = JsonUtils.toJsonObj(message.getExtend());
                        if (json != null) {
                            int userId = json.optInt("uid");
                            int state = json.optInt("state");
                            if (state > 0) {
                                mSilentArr.put(userId, true);
                                resetUserSeat(userId);
                                resetUserVolume(userId);
                                if (isSelf(userId)) {
                                    RtcManager.setClientRole(2);
                                    VoiceEvent event = new VoiceEvent();
                                    event.setId(2139);
                                    event.put("from", message.getFrom());
                                    event.put("state", state);
                                    EventBus.getDefault().post(event);
                                } else {
                                    VoiceEvent event = new VoiceEvent();
                                    event.setId(2112);
                                    EventBus.getDefault().post(event);
                                }
                            } else {
                                mSilentArr.delete(userId);
                                if (isSelf(userId)) {
                                    VoiceEvent event = new VoiceEvent();
                                    event.setId(2139);
                                    event.put("from", message.getFrom());
                                    event.put("state", state);
                                    EventBus.getDefault().post(event);
                                } else {
                                    VoiceEvent event = new VoiceEvent();
                                    event.setId(2112);
                                    EventBus.getDefault().post(event);
                                }
                            }
                        }
                    }
                    break;
                case 5: // 邀请上麦
                    // Silenced users get no invite prompt.
                    if (!isUserSilent(AppData.getUid())) {
                        VoiceEvent event = new VoiceEvent();
                        event.setId(2118);
                        event.put("from", message.getFrom());
                        EventBus.getDefault().post(event);
                    }
                    break;
                case 10: {
                    int theme = JsonUtils.getInt(message.getExtend(), "theme");
                    if (mRoomInfo != null) {
                        mRoomInfo.setThemeId(theme);
                        VoiceEvent event = new VoiceEvent();
                        event.setId(2128);
                        EventBus.getDefault().post(event);
                    }
                    break;
                }
                // Updates only the mode, and no event is posted.
                case 11: {
                    int mic = JsonUtils.getInt(message.getExtend(), "mic");
                    if (mRoomInfo != null) {
                        mRoomInfo.setMic(mic);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Broadcasts to the room's channel without stamping a channel field, unlike
     * sendInstantMessage.
     */
    private void sendRoomMessage(VoiceLiveMessage message) {
        String string = message.toString();
        SignalManager.getInstance().sendMessage(getChannelId(), string);
    }

    /**
     * Stamps the room's channel id so that onReceiveInstantMessage on the receiving side can
     * discard messages meant for other rooms.
     */
    private void sendInstantMessage(int userId, VoiceLiveMessage message) {
        message.setChannel(getChannelId());
        String string = message.toString();
        SignalManager.getInstance().sendMessage(userId, string);
    }

    /**
     * Local-only type 1 entry with text 1; it is never sent.
     */
    private void addWelcomeMessage() {
        if (mMessageList.isEmpty()) {
            VoiceLiveMessage message = new VoiceLiveMessage();
            message.setFrom(AppData.getUid());
            message.setType(1);
            message.setContent(JsonUtils.buildJson("text", 1).toString());
            mMessageList.add(0, message);
        }
    }

    private void removeMessage(int msg) {
        if (mMainHandler != null) {
            mMainHandler.removeMessages(msg);
        }
    }

    /**
     * Removing pending copies first keeps at most one queued message per id, so a repeated call
     * restarts it rather than duplicating it. After onExitRoom nulls the handler, these helpers do
     * nothing.
     */
    private void postMessageNow(int msg) {
        if (mMainHandler != null) {
            mMainHandler.removeMessages(msg);
            mMainHandler.sendEmptyMessage(msg);
        }
    }

    /**
     * Applies the same deduplication; e.g. entering again arms a fresh 30 s timeout in place of
     * the old one.
     */
    private void postMessageDelayed(int msg, long delay) {
        if (mMainHandler != null) {
            mMainHandler.removeMessages(msg);
            mMainHandler.sendEmptyMessageDelayed(msg, delay);
        }
    }

    /**
     * The array is cleared on every report so speakers that fell silent drop out. The local user's
     * level is stored under the real AppData uid, using totalVolume rather than the entry's own
     * volume.
     */
    private void updateAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        if (mVolumeArr != null) {
            mVolumeArr.clear();
            if (speakers != null && speakers.length > 0) {
                for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
                    // uid为0表示自己
                    if (info.uid == 0) {
                        mVolumeArr.put(AppData.getUid(), totalVolume);
                    } else {
                        mVolumeArr.put(info.uid, info.volume);
                    }
                }
            }
        }
    }

    /**
     * Frees the seat by writing 0, keeping the key so the seat stays in the 1..8 map and counts as
     * free. The owner and non-positive uids are skipped, and only the lowest seat holding the uid
     * is cleared.
     */
    private void resetUserSeat(int uid) {
        Logger.error(TAG, "resetUserSeat", "userId", uid);
        if (uid > 0 && uid != mOwnerId) {
            int index = mSeatArr.indexOfValue(uid);
            if (index >= 0) {
                int seat = mSeatArr.keyAt(index);
                mSeatArr.put(seat, 0);
            }
        }
    }

    /**
     * Deletes rather than storing 0, so the uid has no entry at all until the next volume report.
     */
    private void resetUserVolume(int uid) {
        Logger.error(TAG, "resetUserVolume", "userId", uid);
        if (uid > 0) {
            mVolumeArr.delete(uid);
        }
    }

    private void resetUserMute(int uid) {
        Logger.error(TAG, "resetUserMute", "userId", uid);
        if (uid > 0) {
            mMutedArr.delete(uid);
        }
    }

    private void resetUserAnchor(int uid) {
        Logger.error(TAG, "resetUserAnchor", "userId", uid);
        if (uid > 0) {
            mAnchorArr.delete(uid);
        }
    }

    /**
     * Runs on the main looper, so listener calls and event posts happen on the UI thread whichever
     * thread posted the message. The listener is held by a SoftReference; once it has been
     * cleared, listener callbacks are skipped but events are still posted.
     */
    private static class VoiceRoomMainHandler extends Handler {

        private SoftReference<VoiceRoomListener> mRoomListener;

        public VoiceRoomMainHandler(VoiceRoomListener listener) {
            super(Looper.getMainLooper());
            mRoomListener = new SoftReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.error(TAG, "handleMessage", "msg", msg.what);
            switch (msg.what) {
                // Enter failure, reached from the connect timeout, a login failure or a join
                // failure.
                case 1001: {
                    VoiceRoomListener listener = mRoomListener.get();
                    if (listener != null) {
                        listener.onEnterRoomFailed();
                    }
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2106);
                    EventBus.getDefault().post(event);
                    break;
                }
                case 1002: {
                    VoiceRoomListener listener = mRoomListener.get();
                    if (listener != null) {
                        listener.onRoomReconnected();
                    }
                    break;
                }
                case 1005: {
                    VoiceRoomListener listener = mRoomListener.get();
                    if (listener != null) {
                        listener.onRoomDisconnect();
                    }
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2110);
                    EventBus.getDefault().post(event);
                    break;
                }
                // Asks the listener to refresh rankings, then schedules itself again after
                // RANKING_DURATION, so a single postMessageNow(1003) starts a loop that repeats
                // every 10 minutes until onExitRoom removes handler messages.
                case 1003: {
                    VoiceRoomListener listener = mRoomListener.get();
                    if (listener != null) {
                        listener.updateRoomRanking();
                    }
                    sendEmptyMessageDelayed(1003, RANKING_DURATION);
                    break;
                }
                // Silence-list refresh runs once per post; unlike 1003 it does not reschedule
                // itself.
                case 1004: {
                    VoiceRoomListener listener = mRoomListener.get();
                    if (listener != null) {
                        listener.updateRoomSilent();
                    }
                    break;
                }
            }
        }
    }
}

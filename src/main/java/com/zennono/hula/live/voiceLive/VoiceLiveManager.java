/*
 * Holds at most one active voice room for the whole process and turns user actions into server
 * requests through API.liveApi or API.userApi. Each response is applied to the room and then
 * reported on the EventBus as a VoiceEvent. enterLiveRoom builds a VoiceLiveRoom wired to
 * mRoomListener, and the room calls back through that listener on enter failure, disconnect,
 * reconnect and ranking or silence changes. The shared state is mVoiceRoom. Until enterLiveRoom
 * succeeds, every room action here is ignored. makeFriends is the one action that works without a
 * room.
 */
package com.zennono.hula.live.voiceLive;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.AddVoiceRoomMemberRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.EnterVoiceRoomRespData;
import com.zennono.hula.core.data.GetRankingListRespData2;
import com.zennono.hula.core.data.GetVoiceRoomBlacklistRespData;
import com.zennono.hula.core.data.GetVoiceRoomSettingRespData;
import com.zennono.hula.core.data.GiveItemRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.VoiceRoomInfo;
import com.zennono.hula.core.data.VoiceRoomSettingData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.utils.JsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * Holds no state other than mVoiceRoom. Each response callback reads that field afresh rather than
 * a captured copy, so a late response acts on whatever room is current when it arrives.
 */
public class VoiceLiveManager implements IVoiceLiveManager {

    /**
     * Null whenever no room is active. It is set only in enterLiveRoom's success branch and
     * cleared by exitLiveRoom or a successful switchLiveRoom. Callbacks check it again because the
     * room may be cleared while a request is still in flight.
     */
    private IVoiceLiveRoom mVoiceRoom;

    /**
     * Passed to every VoiceLiveRoom this manager creates. A failed enter or a disconnect both go
     * through exitLiveRoom, which notifies the server and clears local state. A reconnect re-sends
     * the enter request for the same room. The other two callbacks only trigger refresh requests.
     */
    private VoiceRoomListener mRoomListener = new VoiceRoomListener() {
        @Override
        public void onEnterRoomFailed() {
            exitLiveRoom();
        }

        @Override
        public void onRoomReconnected() {
            restoreLiveRoom();
        }

        @Override
        public void onRoomDisconnect() {
            exitLiveRoom();
        }

        @Override
        public void updateRoomRanking() {
            updateRankingList();
        }

        @Override
        public void updateRoomSilent() {
            updateSilentList();
        }
    };

    /**
     * Holder is loaded on the first call, so the single instance is created lazily, and the JVM's
     * class-initialization locking makes that creation happen once.
     */
    public static IVoiceLiveManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Reports false when no room exists, so callers need no null check of their own.
     */
    @Override
    public boolean isActivated() {
        if (mVoiceRoom != null) {
            return mVoiceRoom.isActivated();
        } else {
            return false;
        }
    }

    /**
     * Does nothing, so minimizing leaves mVoiceRoom and its state as they are.
     */
    @Override
    public void onMinimize() {

    }

    @Override
    public IVoiceLiveRoom getLiveRoom() {
        return mVoiceRoom;
    }

    /**
     * Returns 0 when no room is active. enterLiveRoom ignores ids of 0 or below, so 0 never names
     * an entered room.
     */
    @Override
    public int getRid() {
        if (mVoiceRoom != null) {
            return mVoiceRoom.getRoomId();
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 without a room, in the same way as getRid.
     */
    @Override
    public int getOwner() {
        if (mVoiceRoom != null) {
            return mVoiceRoom.getOwner();
        } else {
            return 0;
        }
    }

    /**
     * Returns null without a room, so callers must check the result.
     */
    @Override
    public VoiceRoomInfo getRoomInfo() {
        if (mVoiceRoom != null) {
            return mVoiceRoom.getRoomInfo();
        } else {
            return null;
        }
    }

    /**
     * Ignores non-positive ids without posting any event. On success it stores the room info in
     * the cache and posts CacheEvent 506 before creating the room, so synchronous subscribers can
     * already read the cached info. It then initializes room, seats and silence, and calls
     * onEnterRoom last, once the room is fully set up. VoiceEvent 2105 reports the outcome, and
     * carries the server description when it fails.
     */
    @Override
    public void enterLiveRoom(int lrid) {
        if (lrid > 0) {
            CommonGeneralReqData generalReqData = CommonGeneralReqData.newInstance();
            generalReqData.putInt("lrid", lrid);
            API.liveApi((requestID, respData) -> {
                if (respData.isSuccess()) {
                    // The cast assumes the response to request code -51 is always
                    // EnterVoiceRoomRespData; restoreLiveRoom relies on the same assumption.
                    EnterVoiceRoomRespData enterData = (EnterVoiceRoomRespData) respData;
                    CacheEvent event = new CacheEvent();
                    event.setId(506);
                    Cache.getRoomRepository().put(enterData.getRoomInfo());
                    EventBus.getDefault().post(event);
                    // A new room object is created on each successful entry and replaces the
                    // field.
                    mVoiceRoom = new VoiceLiveRoom(mRoomListener);
                    mVoiceRoom.initRoom(enterData.getRoomInfo());
                    mVoiceRoom.initSeats(enterData.getSeatInfo());
                    mVoiceRoom.initSilent(enterData.isUnwelcome());
                    mVoiceRoom.onEnterRoom();
                    VoiceEvent event2 = new VoiceEvent();
                    event2.setId(2105);
                    event2.put("result", true);
                    EventBus.getDefault().post(event2);
                } else {
                    VoiceEvent event2 = new VoiceEvent();
                    event2.setId(2105);
                    event2.put("result", false);
                    event2.put("msg", respData.getDesc());
                    EventBus.getDefault().post(event2);
                }
            }, (byte) -51, generalReqData);
        }
    }

    /**
     * Does nothing unless a room is active. The request carries the current room id, not lrid, and
     * uses the same code and fields as exitLiveRoom. lrid is used only after the server confirms.
     * On failure, event 2142 is posted and the current room stays active.
     */
    @Override
    public void switchLiveRoom(int lrid) {
        if (lrid > 0 && mVoiceRoom != null) {
            CommonGeneralReqData generalReqData = CommonGeneralReqData.newInstance();
            generalReqData.putInt("lrid", mVoiceRoom.getRoomId());
            generalReqData.put("anchor", true);
            API.liveApi((requestID, respData) -> {
                if (respData.isSuccess()) {
                    if (mVoiceRoom != null) {
                        mVoiceRoom.onExitRoom();
                        mVoiceRoom = null;
                    }
                    // Entry starts only after the old room is torn down. If that entry fails,
                    // mVoiceRoom is already null, so the user is in no room and 2105 reports
                    // false.
                    enterLiveRoom(lrid);
                } else {
                    VoiceEvent event2 = new VoiceEvent();
                    event2.setId(2142);
                    EventBus.getDefault().post(event2);
                }
            }, (byte) -52, generalReqData);
        }
    }

    /**
     * Sends the leave request with no callback and tears the room down at once, whatever the
     * server answers. mRoomListener also calls this on enter failure and on disconnect, and it
     * does nothing when no room is active.
     */
    @Override
    public void exitLiveRoom() {
        if (mVoiceRoom != null) {
            CommonGeneralReqData generalReqData = CommonGeneralReqData.newInstance();
            generalReqData.putInt("lrid", mVoiceRoom.getRoomId());
            generalReqData.put("anchor", true);
            API.liveApi(null, (byte) -52, generalReqData);
            mVoiceRoom.onExitRoom();
            mVoiceRoom = null;
        }
    }

    /**
     * Uses the result pattern that most actions below repeat. The local seat changes only when the
     * transport succeeds and the server result is true. Event 2122 carries that result: it can be
     * false with no message when the server declines, or false with the server's description when
     * the request fails.
     */
    @Override
    public void onTakeSeat(int index) {
        if (mVoiceRoom != null) {
            CommonGeneralReqData generalReqData = CommonGeneralReqData.newInstance();
            generalReqData.put("lrid", mVoiceRoom.getRoomId());
            generalReqData.put("index", index);
            API.liveApi((requestID, respData) -> {
                if (respData.isSuccess()) {
                    ResultRespData data = (ResultRespData) respData;
                    if (data.isResult()) {
                        if (mVoiceRoom != null) {
                            mVoiceRoom.onTakeSeat(index);
                        }
                    }
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2122);
                    event.put("result", data.isResult());
                    EventBus.getDefault().post(event);
                } else {
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2122);
                    event.put("result", false);
                    event.put("msg", respData.getDesc());
                    EventBus.getDefault().post(event);
                }
            }, (byte) -61, generalReqData);
        }
    }

    /**
     * The request always sends index 0, and seat is used only for the local update. Any transport
     * success updates the seat without reading a result flag. It shares request code -60 with
     * kickOutSeat.
     */
    @Override
    public void onLeftSeat(int seat) {
        if (mVoiceRoom != null) {
            CommonGeneralReqData generalReqData = CommonGeneralReqData.newInstance();
            generalReqData.put("lrid", mVoiceRoom.getRoomId());
            generalReqData.put("index", 0);
            API.liveApi((requestID, respData) -> {
                if (respData.isSuccess()) {
                    if (mVoiceRoom != null) {
                        mVoiceRoom.onLeftSeat(seat);
                    }
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2123);
                    event.put("result", true);
                    EventBus.getDefault().post(event);
                } else {
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2123);
                    event.put("result", false);
                    event.put("msg", respData.getDesc());
                    EventBus.getDefault().post(event);
                }
            }, (byte) -60, generalReqData);
        }
    }

    /**
     * The target's seat index is looked up locally when the request is built. A user with no seat
     * is sent whatever getUserSeat returns. Event 2143 reports the outcome.
     */
    @Override
    public void kickOutSeat(int uid) {
        if (mVoiceRoom != null) {
            CommonGeneralReqData generalReqData = CommonGeneralReqData.newInstance();
            generalReqData.put("lrid", mVoiceRoom.getRoomId());
            generalReqData.put("uid", uid);
            generalReqData.put("index", mVoiceRoom.getUserSeat(uid));
            API.liveApi((requestID, respData) -> {
                if (respData.isSuccess()) {
                    ResultRespData data = (ResultRespData) respData;
                    if (data.isResult()) {
                        if (mVoiceRoom != null) {
                            mVoiceRoom.kickOutSeat(uid);
                        }
                    }
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2143);
                    event.put("result", data.isResult());
                    EventBus.getDefault().post(event);
                } else {
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2143);
                    event.put("result", false);
                    event.put("msg", respData.getDesc());
                    EventBus.getDefault().post(event);
                }
            }, (byte) -60, generalReqData);
        }
    }

    /**
     * Same result pattern as onTakeSeat, with code -85 and event 2144. The room removes uid
     * locally only after the server confirms.
     */
    @Override
    public void kickOutRoom(int uid) {
        if (mVoiceRoom != null) {
            CommonGeneralReqData generalReqData = CommonGeneralReqData.newInstance();
            generalReqData.put("lrid", mVoiceRoom.getRoomId());
            generalReqData.put("uid", uid);
            API.liveApi((requestID, respData) -> {
                if (respData.isSuccess()) {
                    ResultRespData data = (ResultRespData) respData;
                    if (data.isResult()) {
                        if (mVoiceRoom != null) {
                            mVoiceRoom.kickOutRoom(uid);
                        }
                    }
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2144);
                    event.put("result", data.isResult());
                    EventBus.getDefault().post(event);
                } else {
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2144);
                    event.put("result", false);
                    event.put("msg", respData.getDesc());
                    EventBus.getDefault().post(event);
                }
            }, (byte) -85, generalReqData);
        }
    }

    /**
     * Failures are dropped silently. Event 2127 is posted only when a room still exists to receive
     * the new settings.
     */
    @Override
    public void updateRoomSetting() {
        if (mVoiceRoom != null) {
            CommonGeneralReqData generalReqData = CommonGeneralReqData.newInstance();
            generalReqData.put("lrid", mVoiceRoom.getRoomId());
            API.liveApi((requestID, respData) -> {
                if (respData.isSuccess()) {
                    GetVoiceRoomSettingRespData data = (GetVoiceRoomSettingRespData) respData;
                    VoiceRoomSettingData setting = data.getSetting();
                    if (mVoiceRoom != null) {
                        mVoiceRoom.updateRoomSetting(setting);
                        VoiceEvent event = new VoiceEvent();
                        event.setId(2127);
                        EventBus.getDefault().post(event);
                    }
                }
            }, (byte) -77, generalReqData);
        }
    }

    /**
     * Needs no active room. The remark stored in Prefs for this uid goes with the friend request.
     * Event 2134 reports the server result, or false with the description on failure.
     */
    @Override
    public void makeFriends(int uid) {
        String remark = Prefs.getApplyRemark(uid);
        CommonGeneralReqData generalReqData = CommonGeneralReqData.newInstance();
        generalReqData.putInt("fuid", uid);
        generalReqData.putString("remark", remark);
        API.userApi((requestID, respData) -> {
            if (respData.isSuccess()) {
                ResultRespData data = (ResultRespData) respData;
                VoiceEvent event = new VoiceEvent();
                event.setId(2134);
                event.put("result", data.isResult());
                EventBus.getDefault().post(event);
            } else {
                VoiceEvent event = new VoiceEvent();
                event.setId(2134);
                event.put("result", false);
                event.put("msg", respData.getDesc());
                EventBus.getDefault().post(event);
            }
        }, (byte) 36, generalReqData);
    }

    /**
     * Builds its request with the constructor instead of newInstance. It tags the gift with
     * conType 3 and puts the current room id in typeArg. On a confirmed result, the currency
     * balances returned by the server are stored even if the room has gone, because they belong to
     * the user and not the room.
     */
    @Override
    public void sendGift(int uid, int id, int count) {
        if (mVoiceRoom != null) {
            CommonGeneralReqData generalReqData = new CommonGeneralReqData();
            generalReqData.putInt("uid", uid);
            generalReqData.putInt("iid", id);
            generalReqData.putInt("count", count);
            generalReqData.putInt("conType", 3);
            generalReqData.putInt("typeArg", mVoiceRoom.getRoomId());
            API.userApi((requestID, respData) -> {
                if (respData.isSuccess()) {
                    GiveItemRespData data = (GiveItemRespData) respData;
                    if (data.isResult()) {
                        if (mVoiceRoom != null) {
                            mVoiceRoom.sendLiveGift(uid, id, count);
                        }
                        AppData.updateCurrency(data.getDiamond(), data.getGold());
                    }
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2133);
                    event.put("result", data.isResult());
                    EventBus.getDefault().post(event);
                } else {
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2133);
                    event.put("result", false);
                    event.put("msg", respData.getDesc());
                    EventBus.getDefault().post(event);
                }
            }, (byte) -22, generalReqData);
        }
    }

    /**
     * Does nothing without a room. The new state is chosen from the room's local view before the
     * request: a currently silenced uid sends -1, anyone else sends 1. The same value is stored
     * locally once the server confirms, and event 2138 reports the result.
     */
    @Override
    public void setUserSilent(int uid) {
        if (mVoiceRoom != null) {
            // Toggles: -1 lifts the silence, 1 applies it
            int state;
            if (mVoiceRoom.isUserSilent(uid)) {
                state = -1;
            } else {
                state = 1;
            }
            CommonGeneralReqData generalReqData = CommonGeneralReqData.newInstance();
            generalReqData.put("lrid", mVoiceRoom.getRoomId());
            generalReqData.put("uid", uid);
            generalReqData.put("state", state);
            // The lambda can capture state because it is assigned exactly once on each branch, so
            // the local update applies the same value that was sent.
            API.liveApi((requestID, respData) -> {
                if (respData.isSuccess()) {
                    ResultRespData data = (ResultRespData) respData;
                    if (data.isResult()) {
                        if (mVoiceRoom != null) {
                            mVoiceRoom.setUserSilent(uid, state);
                        }
                    }
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2138);
                    event.put("result", data.isResult());
                    EventBus.getDefault().post(event);
                } else {
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2138);
                    event.put("result", false);
                    event.put("msg", respData.getDesc());
                    EventBus.getDefault().post(event);
                }
            }, (byte) -83, generalReqData);
        }
    }

    /**
     * Sends the room id as a one-element JSON array under favorite. On success the follow state is
     * set to the server's boolean result, which can be true or false. Event 2131 then reports true
     * for any successful request.
     */
    @Override
    public void followLiveRoom() {
        if (mVoiceRoom != null) {
            JSONArray array = JsonUtils.buildArray(mVoiceRoom.getRoomId());
            CommonGeneralReqData generalReqData = CommonGeneralReqData.newInstance();
            generalReqData.put("favorite", array);
            API.liveApi((requestID, respData) -> {
                if (respData.isSuccess()) {
                    ResultRespData data = (ResultRespData) respData;
                    if (mVoiceRoom != null) {
                        mVoiceRoom.updateFollowState(data.isResult());
                    }
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2131);
                    event.put("result", true);
                    EventBus.getDefault().post(event);
                } else {
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2131);
                    event.put("result", false);
                    event.put("msg", respData.getDesc());
                    EventBus.getDefault().post(event);
                }
            }, (byte) -58, generalReqData);
        }
    }

    /**
     * On a confirmed join, the server's diamond and gold balances are stored before the room is
     * marked joined. Event 2132 reports the result.
     */
    @Override
    public void joinLiveRoom() {
        if (mVoiceRoom != null) {
            CommonGeneralReqData generalReqData = CommonGeneralReqData.newInstance();
            generalReqData.put("lrid", mVoiceRoom.getRoomId());
            API.liveApi((requestID, respData) -> {
                if (respData.isSuccess()) {
                    AddVoiceRoomMemberRespData data = (AddVoiceRoomMemberRespData) respData;
                    if (data.isResult()) {
                        AppData.updateCurrency(data.getDiamond(), data.getGold());
                        if (mVoiceRoom != null) {
                            mVoiceRoom.updateJoinState(true);
                        }
                    }
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2132);
                    event.put("result", data.isResult());
                    EventBus.getDefault().post(event);
                } else {
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2132);
                    event.put("result", false);
                    event.put("msg", respData.getDesc());
                    EventBus.getDefault().post(event);
                }
            }, (byte) -62, generalReqData);
        }
    }

    /**
     * Returns early instead of wrapping the body, but uses the same pattern: the join state is
     * cleared only after a confirmed result, and event 2121 reports it.
     */
    @Override
    public void quitLiveRoom() {
        if (mVoiceRoom == null) {
            return;
        }
        CommonGeneralReqData generalReqData = CommonGeneralReqData.newInstance();
        generalReqData.put("lrid", mVoiceRoom.getRoomId());
        API.liveApi((requestID, respData) -> {
            if (respData.isSuccess()) {
                ResultRespData data = (ResultRespData) respData;
                if (data.isResult()) {
                    if (mVoiceRoom != null) {
                        mVoiceRoom.updateJoinState(false);
                    }
                }
                VoiceEvent event = new VoiceEvent();
                event.setId(2121);
                event.put("result", data.isResult());
                EventBus.getDefault().post(event);
            } else {
                VoiceEvent event = new VoiceEvent();
                event.setId(2121);
                event.put("result", false);
                event.put("msg", respData.getDesc());
                EventBus.getDefault().post(event);
            }
        }, (byte) -79, generalReqData);
    }

    /**
     * Triggered by the room listener. Sends two separate requests for the owner's rankings, with
     * subclass 4 feeding updateRankingList1 and subclass 5 feeding updateRankingList2. Only the
     * second response posts 2137, and it does not wait for the first. Both failures are ignored.
     */
    private void updateRankingList() {
        if (mVoiceRoom != null) {
            CommonGeneralReqData generalReqData = CommonGeneralReqData.newInstance();
            generalReqData.putInt("lrid", mVoiceRoom.getRoomId());
            generalReqData.putInt("subclass", 4);
            generalReqData.putInt("uid", mVoiceRoom.getOwner());
            API.userApi((requestID, respData) -> {
                if (respData.isSuccess()) {
                    GetRankingListRespData2 data = (GetRankingListRespData2) respData;
                    if (mVoiceRoom != null) {
                        mVoiceRoom.updateRankingList1(data);
                    }
                }
            }, (byte) -54, generalReqData);
            CommonGeneralReqData generalReqData2 = CommonGeneralReqData.newInstance();
            generalReqData2.putInt("lrid", mVoiceRoom.getRoomId());
            generalReqData2.putInt("subclass", 5);
            generalReqData2.putInt("uid", mVoiceRoom.getOwner());
            API.userApi((requestID, respData) -> {
                if (respData.isSuccess()) {
                    GetRankingListRespData2 data = (GetRankingListRespData2) respData;
                    if (mVoiceRoom != null) {
                        mVoiceRoom.updateRankingList2(data);
                    }
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2137);
                    EventBus.getDefault().post(event);
                }
            }, (byte) -54, generalReqData2);
        }
    }

    /**
     * Triggered by the room listener. On success the room gets the new list and event 2140 is
     * posted. On failure the room is asked to resend message 1004, and no event is posted.
     */
    private void updateSilentList() {
        if (mVoiceRoom != null) {
            CommonGeneralReqData generalReqData = CommonGeneralReqData.newInstance();
            generalReqData.put("lrid", mVoiceRoom.getRoomId());
            API.liveApi((requestID, respData) -> {
                if (respData.isSuccess()) {
                    GetVoiceRoomBlacklistRespData data = (GetVoiceRoomBlacklistRespData) respData;
                    if (mVoiceRoom != null) {
                        mVoiceRoom.updateSilentList(data.getList());
                    }
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2140);
                    EventBus.getDefault().post(event);
                } else {
                    if (mVoiceRoom != null) {
                        mVoiceRoom.resendMessage(1004);
                    }
                }
            }, (byte) -82, generalReqData);
        }
    }

    /**
     * Runs after mRoomListener reports a reconnect. It re-sends the enter request with code -51
     * and the current user's seat index. The existing room object is reused and re-initialized,
     * with onRestoreRoom in place of onEnterRoom. No cache update or 2105 event follows. Failure
     * posts 2109 and keeps the room.
     */
    private void restoreLiveRoom() {
        if (mVoiceRoom != null) {
            int index = mVoiceRoom.getUserSeat(AppData.getUid());
            CommonGeneralReqData generalReqData = CommonGeneralReqData.newInstance();
            generalReqData.putInt("lrid", mVoiceRoom.getRoomId());
            generalReqData.putInt("index", index);
            API.liveApi((requestID, respData) -> {
                if (respData.isSuccess()) {
                    EnterVoiceRoomRespData data = (EnterVoiceRoomRespData) respData;
                    if (mVoiceRoom != null) {
                        mVoiceRoom.initRoom(data.getRoomInfo());
                        mVoiceRoom.initSeats(data.getSeatInfo());
                        mVoiceRoom.initSilent(data.isUnwelcome());
                        mVoiceRoom.onRestoreRoom();
                    }
                } else {
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2109);
                    event.put("result", false);
                    event.put("msg", respData.getDesc());
                    EventBus.getDefault().post(event);
                }
            }, (byte) -51, generalReqData);
        }
    }

    /**
     * Only this nested class creates the singleton that getInstance returns.
     */
    private static class Holder {
        private static final IVoiceLiveManager INSTANCE = new VoiceLiveManager();
    }
}

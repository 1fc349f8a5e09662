/*
 * Wraps the server requests a voice room screen needs for the room currently held by the
 * VoiceLiveManager singleton. Each static method reads the room id (or owner uid) from that
 * singleton, builds a CommonGeneralReqData, and hands a lambda and a byte constant to API.userApi
 * or API.liveApi. The lambda casts the response to its expected type and reduces it to one value
 * for the caller's callback. On failure the callback gets false with null or 0. getUserRole and
 * getMemberList send the same request constant and read the same member response type.
 */
package com.zennono.hula.live.voiceLive;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetUserDetailsInfoRespData;
import com.zennono.hula.core.data.GetVoiceRoomInfoRespData;
import com.zennono.hula.core.data.GetVoiceRoomMemberRespData;
import com.zennono.hula.core.data.GetVoiceRoomSettingRespData;
import com.zennono.hula.core.data.VoiceRoomInfoData;
import com.zennono.hula.core.data.VoiceRoomMemberData;
import com.zennono.hula.core.data.VoiceRoomSettingData;
import com.zennono.hula.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONArray;

public class VoiceRoomApi {
    /**
     * Receives the outcome of one request; on failure the data is null for object results and 0
     * for integer results, so callers must check the success flag before trusting a 0.
     */
    public interface VoiceRoomCallback<T> {
        void onCallback(boolean success, T data);
    }

    /**
     * Fetches the profile of the room owner. If the owner is the signed-in user (uid equals
     * AppData.getUid()), the fresh model also replaces the app-wide user model before the callback
     * runs. A null callback is allowed; the request still runs and that update still happens.
     */
    public static void getOwnerInfo(final VoiceRoomCallback<UserObject> callback) {
        int owner = VoiceLiveManager.getInstance().getOwner();
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putInt("uid", owner);
        API.userApi((code, data) -> {
            if (data.isSuccess()) {
                GetUserDetailsInfoRespData result = (GetUserDetailsInfoRespData) data;
                UserObject userModel = result.getUserModel();
                if (userModel.getUid() == AppData.getUid()) {
                    AppData.setUserModel(userModel);
                }
                if (callback != null) {
                    callback.onCallback(true, userModel);
                }
            } else {
                if (callback != null) {
                    callback.onCallback(false, null);
                }
            }
        }, (byte) 17, reqData);
    }

    /**
     * Reports the room's member count. A successful reply without room info yields (true, 0), the
     * same as a genuinely empty room.
     */
    public static void getRoomMember(final VoiceRoomCallback<Integer> callback) {
        int rid = VoiceLiveManager.getInstance().getRid();
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.put("lrid", rid);
        API.liveApi((code, data) -> {
            if (data.isSuccess()) {
                GetVoiceRoomInfoRespData result = (GetVoiceRoomInfoRespData) data;
                VoiceRoomInfoData room = result.getRoomInfo();
                int count = 0;
                if (room != null) {
                    count = room.getCount();
                }
                if (callback != null) {
                    callback.onCallback(true, count);
                }
            } else {
                if (callback != null) {
                    callback.onCallback(false, 0);
                }
            }
        }, (byte) -84, reqData);
    }

    /**
     * Looks up one user's role in the current room by wrapping the uid in a one-element array, the
     * shape the member request takes. Only the first returned entry is read; an empty list or a
     * null first entry gives (true, 0).
     */
    public static void getUserRole(final VoiceRoomCallback<Integer> callback, int uid) {
        int rid = VoiceLiveManager.getInstance().getRid();
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.put("lrid", rid);
        reqData.put("uid", JsonUtils.buildArray(uid));
        API.liveApi((code, data) -> {
            if (data.isSuccess()) {
                GetVoiceRoomMemberRespData result = (GetVoiceRoomMemberRespData) data;
                List<VoiceRoomMemberData> list = result.getList();
                int role = 0;
                if (list != null && !list.isEmpty()) {
                    VoiceRoomMemberData member = list.get(0);
                    if (member != null) {
                        role = member.getRole();
                    }
                }
                if (callback != null) {
                    callback.onCallback(true, role);
                }
            } else {
                if (callback != null) {
                    callback.onCallback(false, 0);
                }
            }
        }, (byte) -63, reqData);
    }

    /**
     * Reports the room fee from the room settings, or (true, 0) when the reply has no settings.
     */
    public static void getRoomFee(final VoiceRoomCallback<Integer> callback) {
        int rid = VoiceLiveManager.getInstance().getRid();
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.put("lrid", rid);
        API.liveApi((code, data) -> {
            if (data.isSuccess()) {
                GetVoiceRoomSettingRespData result = (GetVoiceRoomSettingRespData) data;
                VoiceRoomSettingData setting = result.getSetting();
                int fee = 0;
                if (setting != null) {
                    fee = setting.getFee();
                }
                if (callback != null) {
                    callback.onCallback(true, fee);
                }
            } else {
                if (callback != null) {
                    callback.onCallback(false, 0);
                }
            }
        }, (byte) -77, reqData);
    }

    /**
     * Same member request as getUserRole, but for a caller-supplied uid array. The list is passed
     * through unchanged, so it can be null even when success is true.
     */
    public static void getMemberList(final VoiceRoomCallback<List<VoiceRoomMemberData>> callback, JSONArray uids) {
        int rid = VoiceLiveManager.getInstance().getRid();
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.put("lrid", rid);
        reqData.put("uid", uids);
        API.liveApi((code, data) -> {
            if (data.isSuccess()) {
                GetVoiceRoomMemberRespData result = (GetVoiceRoomMemberRespData) data;
                if (callback != null) {
                    callback.onCallback(true, result.getList());
                }
            } else {
                if (callback != null) {
                    callback.onCallback(false, null);
                }
            }
        }, (byte) -63, reqData);
    }
}

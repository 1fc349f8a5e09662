/*
 * Actions a voice room session offers: removing users from the room or a seat, seat changes,
 * settings, silencing, gifts and friending. It also exposes the room info, room id, owner id and
 * the IVoiceLiveRoom that holds the room logic.
 */
package com.zennono.hula.live.voiceLive;

import com.zennono.hula.core.data.VoiceRoomInfo;
import com.zennono.hula.live.ILiveManager;

public interface IVoiceLiveManager extends ILiveManager {

    void kickOutRoom(int toUserId); // 踢出房间

    void kickOutSeat(int toUserId); // 踢下麦

    void onTakeSeat(int seat); // 上麦

    void onLeftSeat(int seat); // 下麦

    void updateRoomSetting(); // 更新房间设置

    void setUserSilent(int toUserId); // 设置用户静默

    void makeFriends(int userId); // 交友

    VoiceRoomInfo getRoomInfo(); // 获取房间信息

    IVoiceLiveRoom getLiveRoom(); // 房间逻辑

    void sendGift(int toUserId, int giftId, int number);

    int getRid(); // 房间ID

    int getOwner(); // 房主ID

}

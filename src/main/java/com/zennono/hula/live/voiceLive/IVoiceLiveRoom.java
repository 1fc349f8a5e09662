package com.zennono.hula.live.voiceLive;

import android.util.SparseIntArray;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.data.GetRankingListRespData2;
import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.core.data.VoiceRoomInfo;
import com.zennono.hula.core.data.VoiceRoomSettingData;
import com.zennono.hula.core.db.model.LiveMusic;
import com.zennono.hula.live.ILiveRoom;

import java.util.List;

import org.json.JSONObject;

/**
 * Everything one voice room can do and report, grouped under the existing section headers: setup,
 * seats, restore, messages, music, rankings, room queries, member updates and data getters. Seats
 * are named by int index and users by int id; getSeatUser and getUserSeat map between the two.
 * Rankings come in two parallel sets, where suffix 1 is the daily list and suffix 2 the weekly
 * one, for the lists, hints and refresh times alike. IVoiceLiveManager.getLiveRoom returns this
 * type.
 */
public interface IVoiceLiveRoom extends ILiveRoom {

    /*****************************
     * 设置
     *****************************/

    void initRoom(VoiceRoomInfo voiceRoomInfo); // 初始化房间

    /**
     * The silent flag set here is read back per user through isUserSilent, and the whole list is
     * replaced through updateSilentList.
     */
    void initSilent(boolean silent); // 初始化手动静默

    void initSeats(JSONObject inSeats); // 初始化座位

    void kickOutRoom(int toUserId); // 踢出房间

    void updateJoinState(boolean showJoin); // 更新入场信息显示状态

    void updateRoomSetting(VoiceRoomSettingData setting); // 更新房间设置

    /**
     * Blocks one user's audio; isMuteAudio reports the same per-user setting.
     */
    void setMuteAudio(int uid);

    /**
     * A room-wide switch, separate from per-user muting; isDisableAudio reports it.
     */
    void disableAudio(boolean disable);

    /*****************************
     * 麦位
     *****************************/

    void inviteToSeat(int toUserId); // 邀上麦位

    void kickOutSeat(int toUserId); // 踢下麦位

    /**
     * Takes a seat index; getSeatUser and getUserSeat reflect the result.
     */
    void onTakeSeat(int seat); // 上麦

    void onLeftSeat(int seat); // 下麦

    /*****************************
     * 心跳
     *****************************/

    void onRestoreRoom(); // 恢复房间

    /*****************************
     * 消息
     *****************************/

    void sendTextMessage(String text); // 发送文字

    void sendImageMessage(MediaInfo mediaInfo); // 发送图片

    void sendLiveBubble(); // 发送弹幕

    /**
     * count is how many of giftId go to toUserId.
     */
    void sendLiveGift(int toUserId, int giftId, int count); // 推送礼物

    /**
     * mid names an entry that is already in getMessageList.
     */
    void resendMessage(int mid); // 重发信息

    /*****************************
     * 音乐
     *****************************/

    void togglePlayMusic(); // 切换播放音乐

    void startPlayMusic();

    void stopPlayMusic();

    /**
     * Takes the id of the current track and returns its neighbour; getFirstMusic and getLastMusic
     * give the two ends of the list.
     */
    LiveMusic getPrevMusic(String musicId); // 获取上一首歌曲

    LiveMusic getNextMusic(String musicId); // 获取下一首歌曲

    void playPrevMusic(); // 播放上一首

    void playNextMusic(); // 播放下一首

    /**
     * getMusicVolume returns the value set here.
     */
    void setMusicVolume(int volume); // 设置音频音量

    /*****************************
     * 排行榜
     *****************************/

    void updateRankingList1(GetRankingListRespData2 data); // 更新日排行榜

    void updateRankingList2(GetRankingListRespData2 data); // 更新周排行榜

    /**
     * Replaces the whole silent list, unlike setUserSilent, which changes one user.
     */
    void updateSilentList(List<Integer> silentList); // 更新静默队列

    /*****************************
     * 房间
     *****************************/

    VoiceRoomInfo getRoomInfo(); // 获取房间信息

    int getFreeSeat(); // 获取空闲麦位

    boolean isStreamer(int id); // 是否主播

    boolean isSeatFull(); // 麦位是否已满

    boolean isSeatLimit(); // 麦位限制提醒

    boolean isSeatLock(int seat); // 麦位是否锁定

    boolean isUserSilent(int id); // 判断游客手动静默

    boolean isMuteAudio(int toUserId); // 是否屏蔽了toUserId的麦

    boolean isDisableAudio(); // 是否设置了禁麦

    /**
     * includeSelf decides whether the local user's id is part of the returned list.
     */
    List<Integer> getInSeatList(boolean includeSelf); // 在麦队列

    void updateSeatUser(int seat, int userId); // 更新麦位用户

    /**
     * Takes an explicit status code, where the manager's setUserSilent takes only a user id.
     */
    void setUserSilent(int toUserId, int status); // 设置手动静默

    boolean isActivated(); // 是否活跃于页面

    /*****************************
     * 房间成员
     *****************************/

    void updateFollowState(boolean isFan); // 更新关注关系

    /*****************************
     * 更新数据
     *****************************/

    void updateMemberRole(int userId, int role); // 更新成员身份

    void updateRoomLevel(int level); // 更新房间等级

    void updateRoomMic(int mic); // 更新禁麦状态

    void updateRoomTheme(int theme); // 更新房间主题

    /*****************************
     * 获取数据
     *****************************/

    int getOwner(); // 房主

    int getUserRanking(int userId); // 贡献排名

    List<Integer> getGuestList(); // 游客队列

    int getSeatUser(int seat); // 麦位对应用户ID

    /**
     * The inverse of getSeatUser: for a user id it gives the seat index.
     */
    int getUserSeat(int userId); // 用户对应麦位

    int getGuestNum(); // 游客数量

    int getMusicState(); // 播放状态

    int getMusicVolume(); // 音量

    List<RankingItemData> getRankingList1(); // 日榜

    List<RankingItemData> getRankingList2(); // 周榜

    LiveMusic getFirstMusic(); // 第一首歌曲

    LiveMusic getLastMusic(); // 最后一首歌曲

    /**
     * SparseIntArray maps int keys to int values without boxing.
     */
    SparseIntArray getVolumeArray(); // 获取音量队列

    int getSelfRole(); // 获取自身角色

    int getRoomId(); // 获取房间ID

    List<VoiceLiveMessage> getMessageList();

    /**
     * The daily and weekly hint getters come in pairs, matching the 1 and 2 suffixes of the
     * ranking lists.
     */
    int getSelfHints1(); // 日榜还差多少颗星星

    int getSelfHints2(); // 周榜还差多少颗星星

    int getRankingHints1(); // 日榜差距提示

    int getRankingHints2(); // 周榜差距提示

    long getRankingTime1(); // 日榜刷新时间

    /**
     * The refresh time is a long, like a millisecond timestamp, while all the other ranking values
     * here are ints.
     */
    long getRankingTime2(); // 周榜刷新时间

}

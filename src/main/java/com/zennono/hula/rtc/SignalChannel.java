package com.zennono.hula.rtc;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.utils.StringUtils;

/**
 * Base class with empty default callbacks, so subclasses override only the events they need.
 */
public class SignalChannel {

    private String mChannelId;

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    /**
     * Compares by value through StringUtils, so it holds for any string equal to the stored
     * channel id.
     */
    public boolean isCurrent(String channelId) {
        return StringUtils.equals(mChannelId, channelId);
    }

    /**
     * The int and String overloads both compare against AppData.getUid(), so a uid given in either
     * form matches the local user.
     */
    public boolean isSelf(int uid) {
        return AppData.getUid() == uid;
    }

    public boolean isSelf(String uid) {
        return StringUtils.equals(uid, AppData.getUid());
    }

    /**
     * 加入频道成功
     */
    public void onSelfJoinChannelSuccess() { }

    /**
     * 加入频道失败
     * @param errorCode
     */
    public void onSelfJoinChannelFailed(int errorCode) {}

    /**
     * 离开频道(主动离开及被T也会收到此回调)
     * @param errorCode
     */
    public void onSelfChannelLeaved(int errorCode) {}

    /**
     * 自己的网络断开连接
     */
    public void onReconnecting() {}

    /**
     * 自己的网络重新连接成功
     */
    public void onReconnected() {}

    /**
     * 有用户加入频道
     * @param userId
     */
    public void onUserChannelJoined(String userId) {}

    /**
     * 有用户离开频道
     * @param userId
     */
    public void onUserChannelLeaved(String userId) {}

    /**
     *  接收频道消息
     * @param from
     * @param message
     */
    public void onReceiveChannelMessage(String from, String message) {}

    /**
     *  频道属性更新
     * @param channelId
     * @param key
     * @param value
     */
    public void onChannelAttrUpdated(String channelId, String key, String value) {}

    /**
     *  频道成员数
     * @param errorCode
     * @param count
     */
    public void onChannelQueryUserNumber(int errorCode, int count) {}

    /**
     *  频道成员列表
     * @param members
     */
    public void onChannelUserList(String[] members) {}

}

/*
 * Declares the notification contract that NotifyManager implements: fixed message ids, channel
 * names, and methods to post, cancel one, or clear all notifications.
 */
package com.zennono.hula.notification;

import android.content.Context;
import android.content.Intent;

/**
 * 通知
 */

public interface INotifyManager {
    // 消息 ID
    String CHAT_MESSAGE_ID = "666";
    String BROADCAST_MESSAGE_ID = "777";
    String SYSTEM_MESSAGE_ID = "888";
    String TASK_MESSAGE_ID = "999";
    // 消息渠道 ID & 名称
    String[] CHANNELS = new String[]{"Chat Message", "Broadcast Message", "System Message"};
    /**
     * Each constant aliases one CHANNELS entry, so renaming an entry renames its channel.
     */
    String CHANNEL_CHAT_MESSAGE = CHANNELS[0];
    String CHANNEL_BROADCAST_MESSAGE = CHANNELS[1];
    String CHANNEL_SYSTEM_MESSAGE = CHANNELS[2];

    /**
     * 创建通知
     */
    void createNotification(Context context, NotifyMessage notifyMessage);
    void createNotification(Context context, Intent intent, NotifyMessage notifyMessage);

    /**
     * 取消通知
     */
    void cancelNotification(int notificationId);

    /**
     * 清空通知
     */
    void clearNotifications();
}

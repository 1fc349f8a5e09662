/*
 * Numbers instant-messaging events from the base of 1400 in four bands of offsets: 0 to 6 for
 * syncing, receiving, sending and file upload and download; 20 to 32 for group renames, notices,
 * ownership, membership, quitting and chat info; 40 to 51 for creating chats, adding and sending
 * messages, read marks, pinning, removal, red dots, audio and call reads and backgrounds; and 60
 * to 63 for removing messages and clearing records. Declaration order differs from numeric order
 * in places, such as CHAT_MARK_AS_READ at 1444 declared after CHAT_TOP_CHANGED at 1445.
 */
package com.zennono.hula.core.event;

/**
 *  IM相关
 *  范围: 1400 ~ 1499
 */
public class IMEvent extends Event
{
    /**
     * Unlike the other blocks, offset 0 is used here, so SYNC_MESSAGE_START equals the base
     * itself, 1400. Offsets 7 to 19, 33 to 39, 52 to 59 and 64 to 99 are free; a new id must avoid
     * every offset already listed, since two constants with the same value cannot be told apart as
     * ints.
     */
    private static final int BASE = 1400;

    /**
     *  开始同步聊天消息
     */
    public static final int SYNC_MESSAGE_START = BASE + 0;

    /**
     *  同步完毕
     */
    public static final int SYNC_MESSAGE_FINISH = BASE + 1;

    /**
     *  正在同步聊天消息
     */
    public static final int SYNC_MESSAGE_UPDATE = BASE + 2;

    /**
     *  收到聊天消息时
     */
    public static final int RECEIVED_CHAT_MESSAGE = BASE + 3;

    /**
     *  收到发送消息响应
     */
    public static final int SEND_MESSAGE_RESPONSE = BASE + 4;

    /**
     *  上传文件回消息
     */
    public static final int UPLOAD_FILE_RESPONSE  = BASE + 5;

    /**
     *  下载文件回消息
     */
    public static final int DOWNLOAD_FILE_RESPONSE = BASE + 6;

    /**
     *  已经在数据库中创建聊天记录
     */
    public static final int CREATE_CHAT_SUCCESS = BASE + 40;

    /**
     *  通知界面刷新消息数量
     */
    public static final int INTERNAL_ADD_CHAT = BASE + 41;

    /**
     *  添加新聊天消息
     */
    public static final int POST_NEW_MESSAGE = BASE + 42;

    /**
     *  外部聊天页面添加消息
     */
    public static final int EXTERNAL_ADD_MESSAGE = BASE + 43;

    /**
     *  置顶和取消置顶会话
     */
    public static final int CHAT_TOP_CHANGED = BASE + 45;

    /**
     *  标记会话为已读
     */
    public static final int CHAT_MARK_AS_READ = BASE + 44;

    /**
     *  聊天会话已删除
     */
    public static final int CHAT_ITEM_REMOVED = BASE + 46;

    /**
     *  发送新消息
     */
    public static final int SEND_NEW_MESSAGE = BASE + 47;

    /**
     *  刷新小红点
     */
    public static final int REFRESH_RED_POINT = BASE + 48;

    /**
     *  读取语音消息，修改状态
     */
    public static final int READ_AUDIO_MESSAGE = BASE + 49;

    /**
     *  读取呼叫消息，修改状态
     */
    public static final int READ_CALLER_MESSAGE = BASE + 50;

    /**
     *  设置聊天背景改变
     */
    public static final int CHAT_BACKGROUND_CHANGED = BASE + 51;

    /**
     *   更改群名称
     */
    public static final int CHAT_GROUP_RENAME = BASE + 20;

    /**
     *  更新群聊成功
     */
    public static final int CHAT_GROUP_NAME_CHANGED = BASE + 21;

    /**
     *  更新群公告
     */
    public static final int CHAT_GROUP_UPDATE_NOTICE = BASE + 22;

    /**
     *  更新群公告成功
     */
    public static final int CHAT_GROUP_NOTICE_CHANGED = BASE + 23;

    /**
     *  群交出控制权
     */
    public static final int CHAT_GROUP_TRANSFER_OWNER = BASE + 24;

    /**
     *  群拥有者更换
     */
    public static final int CHAT_GROUP_OWNER_CHANGED = BASE + 25;

    /**
     *  添加群成员
     */
    public static final int CHAT_GROUP_ADD_MEMBER = BASE + 27;

    /**
     *  移除群成员
     */
    public static final int CHAT_GROUP_REMOVE_MEMBER = BASE + 26;

    /**
     *  退出群聊
     */
    public static final int QUIT_CHAT_GROUP = BASE + 30;

    /**
     *  显示群成员名称
     */
    public static final int SHOW_MEMBER_NAME = BASE + 31;

    /**
     *  更新会话信息
     */
    public static final int UPDATE_CHAT_INFO = BASE + 32;

    /**
     *  群成员状态改变
     */
    public static final int CHAT_GROUP_MEMBER_ADDED = BASE + 28;


    /**
     *  群成员状态改变
     */
    public static final int CHAT_GROUP_MEMBER_REMOVED = BASE + 29;

    /**
     *  删除聊天页面的系统消息
     */
    public static final int CHAT_ONE_MESSAGE_REMOVED = BASE + 60;

    /**
     *  删除聊天列表
     */
    public static final int CHAT_MESSAGE_LIST_REMOVED = BASE + 61;

    /**
     *  清空聊天记录
     */
    public static final int CLEAR_CHAT_RECORD = BASE + 62;

    /**
     *  清空全部聊天记录
     */
    public static final int CLEAR_All_RECORD = BASE + 63;

}

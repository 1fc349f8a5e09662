package com.zennono.hula.message.chat2;

import com.zennono.hula.core.db.model.IMMessage;

/**
 * 聊天数据存储(接口)
 */
public interface IChatMessageRepository {

    /**
     * 添加消息
     *
     * @param message:到来消息
     */
    void appendMessage(IMMessage message);

    /**
     * 添加消息(模拟消息)
     *
     * @param moid:消息moid
     */
    void appendMessage(String moid);

    /**
     * 更新消息状态
     *
     * @param moid:消息moid
     * @param state:消息状态
     */
    void updateMessageState(String moid, int state);

    /**
     * 更新消息已读
     *
     * @param moid:消息moid
     */
    void updateMessageRead(String moid);

    /**
     * 更新消息内容为多媒体类型
     *
     * @param moid:消息moid
     * @param url:缩略图路径/音频路径
     * @param path:多媒体本地路径
     * @param state:消息状态
     */
    void updateMessageMedia(String moid, String url, String path, int state);

    /**
     * 删除单条消息
     *
     * @param moid:消息moid
     */
    void deleteMessage(String moid);

    /**
     * 删除多条消息
     *
     * @param ids:多条消息moid
     */
    void deleteMessages(String ids);

    /**
     * 清空所有消息
     */
    void clearMessage();

    /**
     * 获取消息总量
     *
     * @return 消息总量
     */
    int getMessageCount();

    /**
     * 初始化时获取所有消息
     *
     * @param moid:定位到的消息moid
     */
    void initMessages(String moid);

    /**
     * 获取单条消息
     *
     * @param moid:消息moid
     * @return IMMessage:消息对象
     */
    IMMessage getMessageItem(String moid);

    /**
     * 获取单条消息
     *
     * @param position:消息position
     * @return IMMessage:消息对象
     */
    IMMessage getMessageItem(int position);

    /**
     * 获取下一页消息
     *
     * @return true:下一页成功 , false:下一页失败
     */
    boolean nextPage();
}

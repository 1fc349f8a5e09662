package com.zennono.hula.message.chat2;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.Official;

import java.util.List;

/**
 * 单、群 聊天室数据(接口)
 */
public interface IChatDataRepository extends IChatMessageRepository {

    /**
     * Must be called before the getters so the chat id and type are set.
     */
    void init(String chatId, int chatType);

    /**
     * 获取当前所处聊天对象ID(uid/gid)
     *
     * @return chatId:聊天室对象ID
     */
    String getChatId();

    /**
     * 获取当前聊天室类型
     *
     * @return type:聊天室对象类型(单聊、群聊)
     */
    int getChatType();

    /**
     * 获取图片/视频详细信息
     *
     * @param message:消息
     * @return MediaInfo:消息图片/视频详细信息，{@link MediaInfo}
     */
    MediaInfo getMediaInfo(IMMessage message);

    /**
     * 获取游戏信息
     *
     * @param gid:游戏ID
     * @return Game:游戏信息，{@link Game}
     */
    Game getGameInfo(int gid);

    /**
     * 获取用户信息
     *
     * @param uid:用户ID
     * @return UserObject:用户信息，{@link UserObject}
     */
    UserObject getUserInfo(int uid);

    /**
     * 获取公众账号信息
     *
     * @param oid:公众账号ID
     * @return Official:公众账号信息，{@link Official}
     */
    Official getOfficialInfo(String oid);

    /**
     * 更新群成员名称
     *
     * @param user:更新用户信息
     * @param chatId:聊天id
     * @param group:是否群聊, 群聊时使用群名片
     * @return 群名片
     */
    String getMemberName(UserObject user, String chatId, boolean group);

    /**
     * 获取群成员名称是否显示
     *
     * @return show:是否显示群成员名称
     */
    boolean isShowName();

    /**
     * 更新群成员名称是否显示
     *
     * @param show:是否显示群成员名称
     */
    void updateShowName(boolean show);

    /**
     * 是否正在播放语音
     *
     * @param index:播放语音索引
     * @return playing:是否正在播放语音
     */
    boolean isAudioPlaying(int index);

    /**
     * 标记正在播放语音
     *
     * @param name:语音名称
     */
    void setPlayingAudio(String name);

    /**
     * 获取内部保存的滚动条位置
     *
     * @return 恢复内部保存的滚动条位置
     */
    int getScrollPosition();

    /**
     * 清空内部保存的滚动条位置
     */
    void clearScrollPosition();

    /**
     * 设置搜索匹配字符
     *
     * @param keyword:搜索字符
     */
    void setLightKeyword(String keyword);

    /**
     * 获取搜索匹配字符
     *
     * @return 搜索字符
     */
    String getLightKeyword();

    /**
     * List of the currently loaded messages.
     */
    List<IMMessage> getDataList();

    /**
     * 是否最后一次加载
     *
     * @return isLast:是否最后一页
     */
    boolean isLastFlag();

    /**
     * Releases the repository's resources; it is not to be used afterwards.
     */
    void onDestroy();
}

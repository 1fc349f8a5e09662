package com.zennono.hula.game;

import com.zennono.hula.game.IGameCallback;

/**
 * What the app (GameService) does for a running game (GameActivity): chat, share, pay, adverts,
 * notifications, the browser, game mail and the voice channel.
 */
interface IGameBridge {
    void setCallback(IGameCallback callback);

    void sendMessage(int type, String toId, String member, String content, String url, String extension);

    String getMessageList(String chatId, int count, int order);

    String getTaskId(String moId);

    void startDownload(String moId, String taskId);

    void share(int gameId, int shareId, int type, String picPath, String id, String title, String content,
            String link, String extra, int roomId);

    void sendGauntlet(int gameId, int roomId, String targetId, int imType, String title, String picUrl,
            String link, String extra);

    void sendNotification(int gameId, String content, String title, String icon, long time, int type,
            long duration, String url, int ext);

    void openBrowser(String title, String url);

    void startPay(int gameId, int id);

    void openAdvertising(int gameId);

    int getMailCount(int gameId);

    void clearMailMessage(int gameId);

    void joinVoiceChannel(String cid);

    int enableVoiceChannel(int enable);

    void leaveVoiceChannel();
}

package com.zennono.hula.game;

/**
 * What the app (GameService) tells a running game (GameActivity).
 */
interface IGameCallback {
    void onReceivedMessage(String message);

    void onDownloadResponse(boolean result, String moId, String filePath);

    void onSessionExpired(String tip);

    void onShareResponse(String callback, int result);

    void onAdvertisingEnd(boolean result);

    void onReceiveNewMail(String chatId, int count);

    void onTaskComplete(String taskId, String backStr);

    void onNetworkStateChanged(int state);

    void onPaymentCallback(String backStr);

    void onJoinVoiceChannel();

    void onVoiceChannelVolumeIndication(String volume);
}

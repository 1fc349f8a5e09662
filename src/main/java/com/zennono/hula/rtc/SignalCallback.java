package com.zennono.hula.rtc;

/**
 * resultCode and info come from the signalling request identified by requestId.
 */
public interface SignalCallback {

    /**
     *  信令请求返回, 带错误信息(如果有)
     * @param requestId
     * @param resultCode
     * @param info
     */
    void onResult(String requestId, int resultCode, String info);
}

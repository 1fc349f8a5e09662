/*
 * Message lifecycle codes: 0 unsent, 1 to 3 upload, 4 to 6 send, 7 to 9 download, and 10 received.
 * Within each phase the three codes run in the order in progress, failed, succeeded; for example,
 * a failed send is 5.
 */
package com.zennono.hula.core.data.constant;

public class MessageState {

    public static final int UNSENT = 0;

    // 上传状态
    /**上传中
     */
    public static final int UPLOADING = 1;

    /**上传失败
     */
    public static final int UPLOAD_FAILED = 2;

    /**上传成功
     */
    public static final int UPLOAD_SUCCESS = 3;

    // 发送状态
    /**发送中
     */
    public static final int SENDING = 4;

    /**发送失败
     */
    public static final int SEND_FAILED = 5;

    /**发送成功
     */
    public static final int SEND_SUCCESS = 6;

    /**下载中
     */
    public static final int DOWNLOADING = 7;

    /**下载失败
     */
    public static final int DOWNLOAD_FAILED = 8;

    /**下载成功
     */
    public static final int DOWNLOAD_SUCCESS = 9;

    /**已收取
     */
    public static final int RECEIVED = 10;

}

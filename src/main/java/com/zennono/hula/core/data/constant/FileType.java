/*
 * Codes for the area a file belongs to: chat 1, dynamic 2, system 3, user 4, other 5 and live 6.
 */
package com.zennono.hula.core.data.constant;

public class FileType {

    /**聊天文件
     */
    public static final int CHAT = 1;

    /**动态文件
     */
    public static final int DYNAMIC = 2;

    /**系统文件
     */
    public static final int SYSTEM = 3;

    /**用户文件
     */
    public static final int USER = 4;

    /**其他
     */
    public static final int OTHER = 5;

    /**直播文件
     */
    public static final int LIVE = 6;

}

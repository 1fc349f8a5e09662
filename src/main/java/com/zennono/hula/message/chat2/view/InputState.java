/*
 * Holds the int codes 1 to 5 for the chat input modes that ChatRoomInputView switches between.
 */
package com.zennono.hula.message.chat2.view;

public class InputState {

    // 一般状态
    public static final int NORMAL = 1;
    // 输入文本
    public static final int TEXT = 2;
    // 语音输入
    public static final int AUDIO = 3;
    // 表情选择
    public static final int SMILIE = 4;
    // 更多选择
    public static final int MORE = 5;
}

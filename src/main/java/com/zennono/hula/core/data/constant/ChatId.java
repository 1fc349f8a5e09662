/*
 * Builds per-user notification chat ids and recognizes the bare system notification id.
 */
package com.zennono.hula.core.data.constant;

import com.zennono.hula.core.utils.StringUtils;

public class ChatId {

    public static final String SYSTEM_NOTIFICATION = "system_chat_notification";

    /**
     * Compares against the bare constant, so an id built by notification(), which has a suffix,
     * does not equal it.
     */
    public static boolean isNotification(String chatId) {
        return StringUtils.equals(chatId, SYSTEM_NOTIFICATION);
    }

    /**
     * For userId 42 this gives system_chat_notification_42, and the '_' is joined as a character
     * because the left operand is already a String.
     */
    public static String notification(int userId) {
        return SYSTEM_NOTIFICATION + '_' + userId;
    }

}

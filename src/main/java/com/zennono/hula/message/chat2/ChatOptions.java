/*
 * Maps chat option icons to numeric option ids and label strings, and picks the icon list for a
 * chat type. Each list holds six drawables in the same order. The adapter stores drawables, so the
 * drawable resource is the key that both lookups use.
 */
package com.zennono.hula.message.chat2;

import com.zennono.hula.message.R;

class ChatOptions {
    static final int OPTION_PHOTO_ALBUM = 1;
    static final int OPTION_TAKE_PHOTO = 2;
    static final int OPTION_RECORD_VIDEO = 3;
    static final int OPTION_VIDEO_CHAT = 4;
    static final int OPTION_NAME_CARD = 5;
    static final int OPTION_SEND_GIFT = 6;

    /**
     * The order here sets the on-screen order. It differs from GROUP_ITEMS only at index 3.
     */
    private static final int[] SINGLE_ITEMS = {
            R.drawable.chat_option_photo_album,
            R.drawable.chat_option_take_photo,
            R.drawable.chat_option_record_video,
            R.drawable.chat_option_video_chat,
            R.drawable.chat_option_name_card,
            R.drawable.chat_option_send_gift
    };

    private static final int [] GROUP_ITEMS = {
            R.drawable.chat_option_photo_album,
            R.drawable.chat_option_take_photo,
            R.drawable.chat_option_record_video,
            R.drawable.chat_option_group_call,
            R.drawable.chat_option_name_card,
            R.drawable.chat_option_send_gift
    };

    /**
     * Only chatType 1 selects the single list, and every other value falls back to the group list.
     * The shared static array is returned as it is, so callers must not write into it.
     */
    static int[] getOptions(int chatType) {
        if(chatType == 1) return SINGLE_ITEMS;
        return GROUP_ITEMS;
    }

    /**
     * Works on the drawable alone, so in a group chat index 3 (group call) returns
     * OPTION_VIDEO_CHAT, which is 4. Returns 0, which is not an option id, for any other drawable.
     */
    static int getId(int iconRes) {
        if(iconRes == R.drawable.chat_option_photo_album) return OPTION_PHOTO_ALBUM;
        if(iconRes == R.drawable.chat_option_take_photo) return OPTION_TAKE_PHOTO;
        if(iconRes == R.drawable.chat_option_record_video) return OPTION_RECORD_VIDEO;
        if(iconRes == R.drawable.chat_option_video_chat) return OPTION_VIDEO_CHAT;
        if(iconRes == R.drawable.chat_option_name_card) return OPTION_NAME_CARD;
        if(iconRes == R.drawable.chat_option_send_gift) return OPTION_SEND_GIFT;
        // group call shares the video chat option id
        if(iconRes == R.drawable.chat_option_group_call) return OPTION_VIDEO_CHAT;
        return 0;
    }

    /**
     * Returns 0 for an unknown drawable. Passing that 0 to setText as a string resource would
     * fail.
     */
    static int getName(int iconRes) {
        if(iconRes == R.drawable.chat_option_photo_album) return R.string.photo_album;
        if(iconRes == R.drawable.chat_option_take_photo) return R.string.take_photo;
        if(iconRes == R.drawable.chat_option_record_video) return R.string.chat_option_record_video;
        if(iconRes == R.drawable.chat_option_video_chat) return R.string.chat_option_video_chat;
        if(iconRes == R.drawable.chat_option_name_card) return R.string.name_card;
        if(iconRes == R.drawable.chat_option_send_gift) return R.string.chat_option_send_gift;
        if(iconRes == R.drawable.chat_option_group_call) return R.string.chat_option_group_call;
        return 0;
    }
}

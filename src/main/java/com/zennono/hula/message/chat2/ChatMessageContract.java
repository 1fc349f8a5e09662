/*
 * Defines integer codes in three separate groups: chat message view types, events and actions. The
 * right-side message types are the negatives of their left-side counterparts, so the sign of a
 * view type tells the side and its absolute value tells the kind. The event and action groups both
 * start at 1 and share values, so a bare number only has meaning together with the group it is
 * taken from.
 */
package com.zennono.hula.message.chat2;

public class ChatMessageContract {

    /**
     * Zero is its own negation, so the system type has no right-side twin. The simulated-user and
     * group-invite types also have no negative counterpart.
     */
    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_LEFT_TEXT = 1;
    public static final int TYPE_LEFT_AUDIO = 2;
    public static final int TYPE_LEFT_IMAGE = 3;
    public static final int TYPE_LEFT_VIDEO = 4;
    public static final int TYPE_LEFT_NAME_CARD = 5;
    public static final int TYPE_LEFT_RED_PACKET = 6;
    public static final int TYPE_LEFT_SHARE = 7;
    public static final int TYPE_LEFT_GIFT = 8;
    public static final int TYPE_LEFT_SMILIE = 9;
    public static final int TYPE_SIM_USER = 10;
    public static final int TYPE_GROUP_INVITE = 11;
    public static final int TYPE_LEFT_CALLING = 12;
    public static final int TYPE_LINK_EVENT = 13;
    public static final int TYPE_LEFT_LIVE = 14;
    /**
     * Each right-side type is the negative of its left-side type, for example TYPE_RIGHT_IMAGE is
     * -3. Any new left type in the 1..14 range needs a matching negation here to keep this
     * pairing.
     */
    public static final int TYPE_RIGHT_TEXT = -TYPE_LEFT_TEXT;
    public static final int TYPE_RIGHT_AUDIO = -TYPE_LEFT_AUDIO;
    public static final int TYPE_RIGHT_IMAGE = -TYPE_LEFT_IMAGE;
    public static final int TYPE_RIGHT_VIDEO = -TYPE_LEFT_VIDEO;
    public static final int TYPE_RIGHT_NAME_CARD = -TYPE_LEFT_NAME_CARD;
    public static final int TYPE_RIGHT_RED_PACKET = -TYPE_LEFT_RED_PACKET;
    public static final int TYPE_RIGHT_SHARE = -TYPE_LEFT_SHARE;
    public static final int TYPE_RIGHT_GIFT = -TYPE_LEFT_GIFT;
    public static final int TYPE_RIGHT_SMILIE = -TYPE_LEFT_SMILIE;
    public static final int TYPE_RIGHT_CALLING = -TYPE_LEFT_CALLING;
    /**
     * Pairs with TYPE_LINK_EVENT, which is 13, so this value is -13.
     */
    public static final int TYPE_RIGHT_EVENT = -TYPE_LINK_EVENT;
    public static final int TYPE_RIGHT_LIVE = -TYPE_LEFT_LIVE;
    /**
     * 100 lies outside the -14..14 range of the other types, so neither it nor its negation
     * collides with them.
     */
    public static final int TYPE_OTHER = 100;

    /**
     * These values overlap the ACTION_ codes below; for example both EVENT_START_REMIND_MEMBER and
     * ACTION_USER_AVATAR_CLICK are 1.
     */
    public static final int EVENT_START_REMIND_MEMBER = 1;
    public static final int EVENT_SEND_TEXT_MESSAGE = 2;
    public static final int EVENT_FRIEND_AVATAR_CLICKED = 3;
    public static final int EVENT_ADD_FRIEND_CLICKED = 4;
    public static final int EVENT_UPDATE_RECORD_CANCELED = 5;
    public static final int EVENT_RECORD_BUTTON_DOWN = 6;
    public static final int EVENT_RECORD_BUTTON_UP = 7;
    public static final int EVENT_CALL_CHANNEL_EXPANDED = 8;
    public static final int EVENT_JOIN_CALL_CLICKED = 9;
    public static final int EVENT_SHARE_NAME_CARD = 10;
    public static final int EVENT_LOAD_NEXT_PAGE = 11;
    public static final int EVENT_RESTORE_INPUT_STATE = 12;
    public static final int EVENT_SEND_FRIEND_APPLY = 13;
    public static final int EVENT_TRANSFER_ITEM_MESSAGE = 14;
    public static final int EVENT_COPY_MESSAGE_CONTENT = 15;
    public static final int EVENT_RESEND_CHAT_MESSAGE = 16;
    public static final int EVENT_DELETE_ITEM_MESSAGE = 17;
    public static final int EVENT_CLEAR_SCROLL_POSITION = 18;
    public static final int EVENT_SEND_SMILIE_MESSAGE = 19;

    public static final int ACTION_USER_AVATAR_CLICK = 1;
    public static final int ACTION_USER_AVATAR_PRESS = 2;
    public static final int ACTION_VIEW_USER_PAGE = 3;
    public static final int ACTION_SHOW_VERIFICATION_DIALOG = 4;
    public static final int ACTION_RESTORE_INPUT_STATE = 5;
    public static final int ACTION_MENU_ITEM_CLICK = 6;
    public static final int ACTION_MENU_ITEM_PRESS = 7;
    public static final int ACTION_RESEND_CHAT_MESSAGE = 8;
    public static final int ACTION_OPEN_BROWSER = 9;
}

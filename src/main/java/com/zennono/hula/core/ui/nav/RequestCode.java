/*
 * Integer request codes, grouped loosely by feature, all lying between 101 and 208. The constants
 * are not declared in numeric order, and some numbers in that span are unassigned. A new code
 * therefore has to be checked against every value in the class, not just the last line.
 */
package com.zennono.hula.core.ui.nav;

public class RequestCode {

    /**
     * Media codes occupy 101 to 104, while OPEN_VIDEO_CAMERA sits far away at 199.
     */
    public static final int MEDIA_GALLERY = 101;
    public static final int MEDIA_PREVIEW = 102;
    public static final int OPEN_PHOTO_CAMERA = 103;
    public static final int CAPTURE           = 104;
    /**
     * Settings codes run from 105 to 111, with SETTING_PRIVACY at 153 and SETTING_ADDRESS at 166.
     */
    public static final int SETTING           = 105;
    public static final int SETTING_MESSAGE   = 106;
    public static final int SETTING_DND       = 107;
    public static final int SETTING_CHAT             = 108;
    public static final int SETTING_CHAT_BACKGROUND  = 109;
    public static final int SETTING_SELECT_CHAT_BACKGROUND  = 110;
    public static final int SETTING_SAFETY            = 111;
    public static final int BIND_ACCOUNT              = 112;
    public static final int BLACK_LIST                = 113;
    public static final int CHAT_GROUP_LIST           = 114;
    public static final int NEW_FRIENDS               = 115;
    public static final int CONCERNED_LIST            = 116;
    public static final int FANS_LIST                 = 117;
    public static final int HOME_PAGE                 = 118;
    public static final int AREA_SELECT               = 119;
    public static final int AREA_CHILDREN             = 120;
    public static final int CLIP_PICTURE              = 121;
    /**
     * User profile editor codes are consecutive from 122 to 127.
     */
    public static final int USER_INFO_EDITOR          = 122;
    public static final int USER_AVATAR_EDITOR        = 123;
    public static final int USER_NICKNAME_EDITOR      = 124;
    public static final int USER_GENDER_EDITOR        = 125;
    public static final int USER_BIRTHDAY_EDITOR      = 126;
    public static final int USER_SIGNATURE_EDITOR     = 127;
    /**
     * 128 is not assigned, and numbering resumes at 129.
     */
    public static final int SELECT_CONTACTS           = 129;
    public static final int ADD_FRIENDS               = 130;
    public static final int ADDRESS_BOOK              = 131;
    public static final int SEARCH_FRIEND             = 132;
    /**
     * 133 is skipped before FRIEND_APPLY.
     */
    public static final int FRIEND_APPLY              = 134;
    public static final int CHAT_GROUP_RENAME         = 135;
    public static final int CHAT_GROUP_OWNER_TRANSFER = 136;
    public static final int SEARCH_RECORD             = 137;
    public static final int CHAT_INFO                 = 138;
    public static final int PASSWORD_RESET            = 139;
    public static final int FRIEND_VALIDATION         = 140;
    public static final int SELECT_CHAT               = 141;
    public static final int SHARE_NAME_CARD           = 142;
    public static final int USER_REMARK_SETTING       = 143;
    public static final int USER_BLACKLIST            = 144;
    public static final int USER_REPORT               = 145;
    public static final int BROWSER                   = 146;
    public static final int MEDIA_DISPLAY             = 147;
    public static final int CHAT_GROUP_MANAGER        = 148;
    public static final int CHAT_GROUP_MEMBER         = 149;
    public static final int CHAT_GROUP_REMOVE_MEMBER  = 149;
    public static final int CREATE_CHAT_GROUP         = 150;
    public static final int CHAT_GROUP_INFO           = 151;
    /**
     * 152 is skipped before SETTING_PRIVACY.
     */
    public static final int SETTING_PRIVACY           = 153;
    /**
     * Chat record codes run from 154 to 157, with CHAT_RECORD_MEMBER_RECORD placed separately at
     * 191.
     */
    public static final int CHAT_RECORD_MEMBER        = 154;
    public static final int CHAT_RECORD_DATE          = 155;
    public static final int CHAT_RECORD_LINK          = 156;
    public static final int CHAT_RECORD_MEDIA         = 157;
    /**
     * This block covers every number from 182 to 192 but is listed out of order, starting at 189
     * and ending at 190.
     */
    public static final int CHAT_GROUP_NOTICE         = 189;
    public static final int DYNAMIC_MESSAGE           = 182;
    public static final int GAME_CENTER               = 183;
    public static final int ALBUM_PICTURE             = 184;
    public static final int SELECT_CHAT_GROUP         = 185;
    public static final int SEARCH                    = 186;
    public static final int GLOBAL_SEARCH             = 187;
    public static final int SEARCH_CHAT_RECORD        = 188;
    public static final int CHAT_GROUP_REMIND_MEMBER  = 192;
    public static final int CHAT_RECORD_MEMBER_RECORD = 191;
    public static final int CHAT_BACKGROUND_PREVIEW   = 190;


    /**
     * Mixed codes from 166 to 200, again not in numeric order.
     */
    public static final int NEARBY_USER               = 168;
    public static final int AREA_CODE                 = 195;
    public static final int SELECT_GIFT_TARGET        = 200;
    public static final int NEW_FRIEND_LIST           = 198;
    public static final int OPEN_VIDEO_CAMERA         = 199;
    public static final int CHAT_SELECT_MEMBER        = 196;
    public static final int TASK_LIST                 = 197;
    public static final int NEARBY_MORE               = 193;
    public static final int SETTING_ADDRESS           = 166;

    /**
     * Voice room codes are consecutive from 202 to 208. SEND_GIFT at 201 and RECOMMEND at 194 are
     * listed after them.
     */
    public static final int VOICE_ROOM_SETTING_TITLE       = 202;
    public static final int VOICE_ROOM_SETTING_CONTENT     = 203;
    public static final int VOICE_ROOM_SETTING_TAG         = 204;
    public static final int VOICE_ROOM_SETTING_PERMISSION  = 205;
    public static final int VOICE_ROOM_THEMES              = 206;
    public static final int VOICE_ROOM_MUSIC_LIST          = 207;
    public static final int VOICE_ROOM_ADD_MUSIC           = 208;
    public static final int SEND_GIFT                      = 201;
    public static final int RECOMMEND = 194;
    
}

// Part of the backend stand-in (the app's servers can't be had): the header ids of core/api2/API
// and core/socket2/Header that the stand-in handles.
package backend;

final class Headers {
    static final byte ERROR_FEEDBACK = 0;
    static final byte CHECK_VERSION = 1;
    static final byte REGISTER = 10;
    static final byte LOGIN = 11;
    static final byte LOGOUT = 12;
    static final byte UPDATE_PASSWORD = 13;
    static final byte GET_CAPTCHA = 14;
    static final byte GET_USER_BASIC_LIST = 15;
    static final byte GET_USER_BASIC_INFO = 16;
    static final byte GET_USER_DETAILS_INFO = 17;
    static final byte GET_USER_CURRENCY = 18;
    static final byte UPDATE_USER_BASIC_INFO = 19;
    static final byte THIRD_LOGIN_BIND_PHONE = 20;
    static final byte SEARCH_USER = 21;
    static final byte GET_USER_SETTING = 22;
    static final byte UPDATE_USER_SETTING = 23;
    static final byte COMPLAINT = 24;
    static final byte GET_USER_SETTING_BY_TYPE = 65;
    static final byte GET_ONLINE_INFO = 66;
    static final byte ALLOC = -4;
    static final byte USER_LOG = -5;

    // moments and topics
    static final byte GET_DYNAMIC_ALBUM = 64;
    static final byte ADD_DYNAMIC_COMMENT = 80;
    static final byte DEL_DYNAMIC_COMMENT = 81;
    static final byte GET_DYNAMIC_COMMENT = 82;
    static final byte DELETE_ONE_DYNAMIC = 83;
    static final byte GET_DYNAMIC_BY_ID = 84;
    static final byte GET_USER_DYNAMIC_LIST = 86;
    static final byte CREATE_NEW_DYNAMIC = 87;
    static final byte GET_DYNAMIC_LIKE = 88;
    static final byte ADD_DYNAMIC_LIKE = 89;
    static final byte GET_SUBJECT_LIST = 111;
    static final byte CREATE_NEW_TOPIC = 116;
    static final byte SEND_YOU_FLOWER = 117;
    static final byte FORWARD_TOPIC = 118;
    static final byte GET_TOPIC_BY_ID = 119;
    static final byte GET_SUBJECT_INFO = -24;
    static final byte GET_DYNAMIC_LIST = -37;
    static final byte GET_HOT_TOPIC_LIST = -39;
    static final byte GET_HOT_SUBJECT_TOPIC_LIST = -40;
    static final byte GET_NEW_TOPIC_LIST = -41;
    static final byte GET_NEW_SUBJECT_TOPIC_LIST = -42;

    // voice rooms
    static final byte GET_VOICE_ROOM_LIST = -49;
    static final byte CREATE_VOICE_ROOM = -50;
    static final byte ENTER_VOICE_ROOM = -51;
    static final byte EXIT_VOICE_ROOM = -52;
    static final byte GET_USER_VOICE_ROOM_LIST = -53;
    static final byte GET_LIVE_ROOM_RANKING_LIST = -54;
    static final byte GET_FOLLOWED_VOICE_ROOM_LIST = -55;
    static final byte GET_JOINED_VOICE_ROOM_LIST = -56;
    static final byte GET_RECOMMEND_VOICE_ROOM_LIST = -57;
    static final byte FOLLOW_LIVE_ROOM = -58;
    static final byte VOICE_ROOM_LEAVE_SEAT = -60;
    static final byte VOICE_ROOM_TAKE_SEAT = -61;
    static final byte ADD_VOICE_ROOM_MEMBER = -62;
    static final byte GET_VOICE_ROOM_MEMBER = -63;
    static final byte GET_VOICE_ROOM_MEMBER_LIST = -64;
    static final byte DELETE_VOICE_ROOM_MEMBER = -65;
    static final byte UPDATE_VOICE_ROOM_MEMBER = -66;
    static final byte GET_LIVE_TAG_LIST = -69;
    static final byte UPDATE_VOICE_ROOM_LEVEL = -71;
    static final byte BUY_USER_LIVE_THEME = -74;
    static final byte GET_LIVE_THEME_LIST = -75;
    static final byte GET_USER_LIVE_THEME_LIST = -76;
    static final byte GET_VOICE_ROOM_SETTING = -77;
    static final byte UPDATE_VOICE_ROOM_SETTING = -78;
    static final byte QUIT_VOICE_ROOM_MEMBER = -79;
    static final byte GET_VOICE_ROOM_BLACK_LIST = -82;
    static final byte UPDATE_VOICE_ROOM_BLACK_LIST = -83;
    static final byte GET_VOICE_ROOM_INFO = -84;
    static final byte VOICE_ROOM_KICK_OUT_ROOM = -85;
    static final byte GET_VOICE_ROOM_BASIC_LIST = -86;

    // games
    static final byte UPDATE_GAME_EVENT = 77;
    static final byte GET_USER_GAME_LIST = 78;
    static final byte GET_GAME_LIST = 90;
    static final byte GET_ADVERTISING_LIST = 91;
    static final byte GET_USER_GAME_DATA = 92;
    static final byte GET_GAME_STATE = -26;
    static final byte GET_PLAYING_GAME = -47;

    // items, gifts and rankings
    static final byte GET_ITEM_LIST = -20;
    static final byte GET_USER_ITEM_LIST = -21;
    static final byte GIVE_USER_ITEM = -22;
    static final byte GET_GIFT_RECORD = -23;
    static final byte GET_RANKING_LIST = -34;
    static final byte GET_GIFT_FRIEND_LIST = -35;
    static final byte GET_CHARM_RANKING_LIST = -87;
    static final byte GET_USER_PROFIT = -89;

    // tasks and rewards
    static final byte GET_ACTIVITY_LIST = 48;
    static final byte GET_ACTIVITY_BY_TYPE = 50;
    static final byte GET_USER_SIGN_INFO = 68;
    static final byte USER_SIGN_IN = 69;
    static final byte GET_DAILY_TASK_LIST = -28;
    static final byte GET_TASK_META_LIST = -31;
    static final byte GET_TASK_REWARD = -33;
    static final byte USER_TASK_EVENT = -43;

    // store, VIP and levels
    static final byte CREATE_ORDER = 120;
    static final byte GET_PRODUCT_LIST = 123;
    static final byte PURCHASE_VERIFY = 124;
    static final byte GET_VIP_LIST = -67;
    static final byte BUY_USER_VIP = -80;
    static final byte GET_USER_VIP = -88;
    static final byte GET_LEVEL_LIST = -68;
    static final byte GET_PERMISSION_LIST = -70;

    // friends and people
    static final byte IMPORT_CONTACT = 30;
    static final byte GET_FRIEND_LIST = 31;
    static final byte GET_CONTACT_LIST = 32;
    static final byte GET_FRIEND_REQUEST_LIST = 33;
    static final byte FOLLOW_USER = 34;
    static final byte GET_FOLLOW_USER_LIST = 35;
    static final byte APPLY_MAKE_FRIENDS = 36;
    static final byte GET_BLACK_LIST = 37;
    static final byte ADD_BLACK_LIST = 38;
    static final byte REMOVE_BLACK_LIST = 39;
    static final byte GET_FANS_LIST = 40;
    static final byte UPDATE_FRIEND_INFO = 41;
    static final byte ACCEPT_FRIEND = 42;
    static final byte GET_USER_SOCIAL = 43;
    static final byte DELETE_FRIEND = 44;
    static final byte GLOBAL_SEARCH = 75;
    static final byte GET_RECOMMEND_LIST = 79;
    static final byte GET_NEARBY_PEOPLE = 96;
    static final byte UPDATE_LOCATION = 97;
    static final byte CHECK_BLACKLIST = 108;
    static final byte CHECK_FRIENDS = 109;
    static final byte GET_SELECTED_PEOPLE = -27;
    static final byte ADD_FEATURE_FRIEND = -46;
    static final byte ADD_FEATURE_GROUP = -45;
    static final byte GET_FEATURE_LIST = -44;

    // groups
    static final byte CREATE_CHAT_GROUP = 51;
    static final byte ADD_GROUP_MEMBER = 52;
    static final byte REMOVE_GROUP_MEMBER = 53;
    static final byte GET_GROUP_MEMBER_LIST = 54;
    static final byte GET_GROUP_BASIC = 55;
    static final byte QUIT_CHAT_GROUP = 56;
    static final byte UPDATE_GROUP_INFO = 57;
    static final byte UPDATE_GROUP_OWNER = 58;
    static final byte GET_GROUP_LIST = 59;
    static final byte GET_GROUP_SETTING = 60;
    static final byte GET_GROUP_INFO = 61;
    static final byte UPDATE_GROUP_SETTING = 62;
    static final byte JOIN_CHAT_GROUP = 76;

    // messages and mail
    static final byte GET_USER_MAIL_LIST = 70;
    static final byte CLEAR_USER_MAIL_LIST = 71;
    static final byte GET_OFFLINE_MESSAGE_LIST = 72;
    static final byte UPDATE_USER_MAIL = 73;
    static final byte GET_OFFICIAL_INFO = 107;
    static final byte CALLER_EVENT = 110;

    // socket
    static final byte HEART_BEAT = Byte.MIN_VALUE;
    static final byte BIND_USER = 2;
    static final byte KICK_USER = 5;
    static final byte PUSH_MESSAGE = 6;
    static final byte SEND_MESSAGE = 7;
    static final byte APP_STATE_CHANGED = 9;

    /** Sent as an Auth message (APIBase.auth); every other request is a General message. */
    static boolean authRequest(byte header) {
        return header == ERROR_FEEDBACK || authReply(header);
    }

    /** Answered as an Auth message (API.setRespData); every other reply is a General message. */
    static boolean authReply(byte header) {
        return header == USER_LOG || header == CHECK_VERSION || header == GET_CAPTCHA
                || header == REGISTER || header == LOGIN;
    }

    private Headers() {
    }
}

// Part of the backend stand-in (the app's servers can't be had): the result codes of
// core/api2/HttpConst.Code that the stand-in answers.
package backend;

final class Codes {
    static final int SUCCESS = 1000;
    static final int FAILED = 1001;
    static final int PARAM_ERROR = 1002;
    static final int LOGIN_OVERDUE = 1003;
    static final int LOGIN_OTHER = 1004;
    static final int CREDENTIAL_FAILED = 1005;
    static final int NOT_REGISTERED = 1006;
    static final int ALREADY_REGISTERED = 1007;
    static final int USER_NOT_EXISTS = 1009;
    static final int REGISTER_PARAM_ERROR = 1104;
    static final int PASSWORD_EMPTY = 1105;
    static final int CAPTCHA_ERROR = 1107;
    static final int REGISTER_SUCCESS = 1110;
    static final int LOGIN_SUCCESS = 1111;
    static final int NEW_USER = 1115;
    static final int RELATION_PARAM_ERROR = 1116;
    static final int ADD_FRIEND_PARAM_ERROR = 1117;
    static final int FRIEND_NOT_EXISTS = 1118;
    static final int ALREADY_FRIENDS = 1119;
    static final int DELETE_FRIEND_PARAM_ERROR = 1120;
    static final int RELATION_REQUEST_PARAM_ERROR = 1121;
    static final int BLOCKED = 1122;
    static final int BLACKLIST_PARAM_ERROR = 1123;
    static final int ALREADY_BLOCKED = 1124;
    static final int NOT_FRIEND = 1125;
    static final int RELATION_UPDATE_PARAM_ERROR = 1126;
    static final int GROUP_PARAM_ERROR = 1200;
    static final int JOIN_GROUP_PARAM_ERROR = 1201;
    static final int OWNER_CANNOT_QUIT = 1202;
    static final int NO_GROUP_RIGHT = 1203;
    static final int TRANSFER_PARAM_ERROR = 1204;
    static final int INVITE_PARAM_ERROR = 1205;
    static final int INVITE_SELF = 1206;
    static final int NOT_ON_SELF_OR_OWNER = 1208;
    static final int ALREADY_MEMBERS = 1212;
    static final int GROUP_FULL = 1215;
    static final int NOT_MEMBER = 1216;
    static final int SETTING_EMPTY = 1602;
    static final int ROOM_PARAM_ERROR = 1700;
    static final int GIFT_PARAM_ERROR = 1800;
    static final int GIFT_NOT_EXISTS = 1802;
    static final int NOT_ENOUGH_BALANCE = 1803;

    private Codes() {
    }
}

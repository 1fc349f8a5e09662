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
    static final int SETTING_EMPTY = 1602;
    static final int ROOM_PARAM_ERROR = 1700;
    static final int GIFT_PARAM_ERROR = 1800;
    static final int GIFT_NOT_EXISTS = 1802;
    static final int NOT_ENOUGH_BALANCE = 1803;

    private Codes() {
    }
}

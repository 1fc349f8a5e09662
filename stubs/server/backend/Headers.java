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

    // socket
    static final byte HEART_BEAT = Byte.MIN_VALUE;
    static final byte BIND_USER = 2;
    static final byte KICK_USER = 5;
    static final byte PUSH_MESSAGE = 6;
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

/*
 * Sends requests to the app's backend servers and turns their replies into typed response objects.
 * Each operation is named by a one-byte header constant. The ...Api entry methods pair that header
 * and a request body with one server URL from Server, then hand them to the general or auth helper
 * inherited from APIBase. createResult takes a header, a status code and a Packet, picks a
 * response class for the header, and has setRespData fill it from an Auth.AuthResponse or a
 * General.GeneralResponse parsed from the packet body. The header byte is the one value shared by
 * sending and result handling, so the same constant must be used on both sides.
 */
package com.zennono.hula.core.api2;

import com.zennono.hula.core.App;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.AddVoiceRoomMemberRespData;
import com.zennono.hula.core.data.AllocRespData;
import com.zennono.hula.core.data.AuthReqData;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.BuyLiveThemeResultRespData;
import com.zennono.hula.core.data.BuyVipRespData;
import com.zennono.hula.core.data.CallEventRespData;
import com.zennono.hula.core.data.ChatGroupResultRespData;
import com.zennono.hula.core.data.CheckBlacklistRespData;
import com.zennono.hula.core.data.CheckUserFriendRespData;
import com.zennono.hula.core.data.CreateGroupRespData;
import com.zennono.hula.core.data.CreateOrderRespData;
import com.zennono.hula.core.data.CreateVoiceRoomRespData;
import com.zennono.hula.core.data.DeleteDynamicRespData;
import com.zennono.hula.core.data.DynamicResultRespData;
import com.zennono.hula.core.data.EnterVoiceRoomRespData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.ForwardTopicRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetActivityListRespData;
import com.zennono.hula.core.data.GetAdListRespData;
import com.zennono.hula.core.data.GetBlackListRespData;
import com.zennono.hula.core.data.GetCharmRankListRespData;
import com.zennono.hula.core.data.GetCommentRespData;
import com.zennono.hula.core.data.GetContactListRespData;
import com.zennono.hula.core.data.GetDailyQuestListRespData;
import com.zennono.hula.core.data.GetDynamicListRespData;
import com.zennono.hula.core.data.GetDynamicRespData;
import com.zennono.hula.core.data.GetFansListRespData;
import com.zennono.hula.core.data.GetFeatureRespData;
import com.zennono.hula.core.data.GetFollowListRespData;
import com.zennono.hula.core.data.GetFriendListRespData;
import com.zennono.hula.core.data.GetFriendRequestListRespData;
import com.zennono.hula.core.data.GetGameListRespData;
import com.zennono.hula.core.data.GetGameStateRespData;
import com.zennono.hula.core.data.GetGiftRecordRespData;
import com.zennono.hula.core.data.GetGroupBasicRespData;
import com.zennono.hula.core.data.GetGroupInfoRespData;
import com.zennono.hula.core.data.GetGroupListRespData;
import com.zennono.hula.core.data.GetGroupMemberRespData;
import com.zennono.hula.core.data.GetGroupSettingRespData;
import com.zennono.hula.core.data.GetItemListRespData;
import com.zennono.hula.core.data.GetLevelListRespData;
import com.zennono.hula.core.data.GetLikeRespData;
import com.zennono.hula.core.data.GetLiveTagListRespData;
import com.zennono.hula.core.data.GetLiveThemeListRespData;
import com.zennono.hula.core.data.GetMessageListRespData;
import com.zennono.hula.core.data.GetNearbyPeopleRespData;
import com.zennono.hula.core.data.GetOfficialRespData;
import com.zennono.hula.core.data.GetOnlineInfoRespData;
import com.zennono.hula.core.data.GetOnlineRewardRespData;
import com.zennono.hula.core.data.GetOrderStatusRespData;
import com.zennono.hula.core.data.GetPermissionListRespData;
import com.zennono.hula.core.data.GetPlayerListRespData;
import com.zennono.hula.core.data.GetPlayingGameRespData;
import com.zennono.hula.core.data.GetProductListRespData;
import com.zennono.hula.core.data.GetProfitRespData;
import com.zennono.hula.core.data.GetQuestListRespData;
import com.zennono.hula.core.data.GetRankingListRespData;
import com.zennono.hula.core.data.GetRankingListRespData2;
import com.zennono.hula.core.data.GetRoomBasicListRespData;
import com.zennono.hula.core.data.GetSelectedPeopleRespData;
import com.zennono.hula.core.data.GetSettingByTypeRespData;
import com.zennono.hula.core.data.GetSubjectListRespData;
import com.zennono.hula.core.data.GetSubjectRespData;
import com.zennono.hula.core.data.GetTaskRewardRespData;
import com.zennono.hula.core.data.GetUserAlbumRespData;
import com.zennono.hula.core.data.GetUserBasicRespData;
import com.zennono.hula.core.data.GetUserCurrencyRespData;
import com.zennono.hula.core.data.GetUserDetailsInfoRespData;
import com.zennono.hula.core.data.GetUserGameByIdRespData;
import com.zennono.hula.core.data.GetUserGameListRespData;
import com.zennono.hula.core.data.GetUserItemListRespData;
import com.zennono.hula.core.data.GetUserListRespData;
import com.zennono.hula.core.data.GetUserLiveThemeListRespData;
import com.zennono.hula.core.data.GetUserSettingRespData;
import com.zennono.hula.core.data.GetUserSignInfoRespData;
import com.zennono.hula.core.data.GetUserSocialRespData;
import com.zennono.hula.core.data.GetUserVipRespData;
import com.zennono.hula.core.data.GetUserVoiceRoomListRespData;
import com.zennono.hula.core.data.GetUserVoiceRoomRespData;
import com.zennono.hula.core.data.GetVipListRespData;
import com.zennono.hula.core.data.GetVoiceRoomBlacklistRespData;
import com.zennono.hula.core.data.GetVoiceRoomInfoRespData;
import com.zennono.hula.core.data.GetVoiceRoomListRespData;
import com.zennono.hula.core.data.GetVoiceRoomMemberListRespData;
import com.zennono.hula.core.data.GetVoiceRoomMemberRespData;
import com.zennono.hula.core.data.GetVoiceRoomSettingRespData;
import com.zennono.hula.core.data.GiveItemRespData;
import com.zennono.hula.core.data.LikeRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.SearchRespData;
import com.zennono.hula.core.data.SearchUserRespData;
import com.zennono.hula.core.data.SendFlowerRespData;
import com.zennono.hula.core.data.SignInRespData;
import com.zennono.hula.core.data.VersionRespData;
import com.zennono.hula.core.protobuf.Packet;
import com.zennono.hula.core.protobuf.auth.Auth;
import com.zennono.hula.core.protobuf.general.General;
import com.zennono.hula.core.tools.Logger;

/**
 * Holds no instance state: every member shown is static, so the header constants and the entry
 * methods are used directly on the class.
 */
public class API extends APIBase {

    /**
     * Tag passed to Logger so the log lines written by createResult can be told apart from other
     * classes' output.
     */
    public static final String TAG = "API";

    /**
     * Operation codes, sent as the request header and matched again in createResult's switch. Java
     * rejects two case labels with the same constant value, so a new code that repeats the value
     * of one already in the switch will not compile. A code that is left out of the switch
     * compiles, but its replies come back with code 803.
     */
    public static final byte ERROR_FEEDBACK = 0;
    public static final byte CHECK_VERSION = 1;
    /**
     * REGISTER and LOGIN, together with CHECK_VERSION, GET_CAPTCHA and USER_LOG, are the only
     * codes whose replies setRespData parses as Auth.AuthResponse. Every other code, including
     * LOGOUT and UPDATE_PASSWORD, is parsed as General.GeneralResponse.
     */
    public static final byte REGISTER = 10;
    public static final byte LOGIN = 11;
    public static final byte LOGOUT = 12;
    public static final byte UPDATE_PASSWORD = 13;
    public static final byte GET_CAPTCHA = 14;
    public static final byte GET_USER_BASIC_LIST = 15;
    public static final byte GET_USER_BASIC_INFO = 16;
    public static final byte GET_USER_DETAILS_INFO = 17;
    public static final byte GET_USER_CURRENCY = 18;
    public static final byte UPDATE_USER_BASIC_INFO = 19;
    public static final byte THIRD_LOGIN_BIND_PHONE = 20;
    public static final byte SEARCH_USER = 21;
    public static final byte GET_USER_SETTING = 22;
    public static final byte UPDATE_USER_SETTING = 23;
    public static final byte COMPLAINT = 24;
    /**
     * Values jump from 24 to 30 here and from 44 to 48 below; no constant in this class uses the
     * skipped values.
     */
    public static final byte IMPORT_CONTACT = 30;
    public static final byte GET_FRIEND_LIST = 31;
    public static final byte GET_CONTACT_LIST = 32;
    public static final byte GET_FRIEND_REQUEST_LIST = 33;
    public static final byte FOLLOW_USER = 34;
    public static final byte GET_FOLLOW_USER_LIST = 35;
    public static final byte APPLY_MAKE_FRIENDS = 36;
    public static final byte GET_BLACK_LIST = 37;
    public static final byte ADD_BLACK_LIST = 38;
    public static final byte REMOVE_BLACK_LIST = 39;
    public static final byte GET_FANS_LIST = 40;
    public static final byte UPDATE_FRIEND_INFO = 41;
    public static final byte ACCEPT_FRIEND = 42;
    public static final byte GET_USER_SOCIAL = 43;
    public static final byte DELETE_FRIEND = 44;
    /**
     * GET_ACTIVITY_LIST and GET_ACTIVITY_BY_TYPE have different values but produce the same
     * response class in createResult.
     */
    public static final byte GET_ACTIVITY_LIST = 48;
    public static final byte GET_ACTIVITY_BY_TYPE = 50;
    public static final byte CREATE_CHAT_GROUP = 51;
    public static final byte ADD_GROUP_MEMBER = 52;
    public static final byte REMOVE_GROUP_MEMBER = 53;
    public static final byte GET_GROUP_MEMBER_LIST = 54;
    public static final byte GET_GROUP_BASIC = 55;
    public static final byte QUIT_CHAT_GROUP = 56;
    public static final byte UPDATE_GROUP_INFO = 57;
    public static final byte UPDATE_GROUP_OWNER = 58;
    public static final byte GET_GROUP_LIST = 59;
    public static final byte GET_GROUP_SETTING = 60;
    public static final byte GET_GROUP_INFO = 61;
    public static final byte UPDATE_GROUP_SETTING = 62;
    public static final byte GET_GROUP_MEMBER_ALIAS = 63;
    public static final byte GET_DYNAMIC_ALBUM = 64;
    public static final byte GET_USER_SETTING_BY_TYPE = 65;
    public static final byte GET_ONLINE_INFO = 66;
    public static final byte GET_ONLINE_REWARD = 67;
    public static final byte GET_USER_SIGN_INFO = 68;
    public static final byte USER_SIGN_IN = 69;
    public static final byte GET_USER_MAIL_LIST = 70;
    public static final byte CLEAR_USER_MAIL_LIST = 71;
    public static final byte GET_OFFLINE_MESSAGE_LIST = 72;
    public static final byte UPDATE_USER_MAIL = 73;
    public static final byte GLOBAL_SEARCH = 75;
    public static final byte JOIN_CHAT_GROUP = 76;
    public static final byte UPDATE_GAME_EVENT = 77;
    public static final byte GET_USER_GAME_LIST = 78;
    public static final byte GET_RECOMMEND_LIST = 79;
    public static final byte ADD_DYNAMIC_COMMENT = 80;
    public static final byte DEL_DYNAMIC_COMMENT = 81;
    public static final byte GET_DYNAMIC_COMMENT = 82;
    public static final byte DELETE_ONE_DYNAMIC = 83;
    public static final byte GET_DYNAMIC_BY_ID = 84;
    public static final byte GET_USER_DYNAMIC_LIST = 86;
    public static final byte CREATE_NEW_DYNAMIC = 87;
    public static final byte GET_DYNAMIC_LIKE = 88;
    public static final byte ADD_DYNAMIC_LIKE = 89;
    public static final byte GET_GAME_LIST = 90;
    public static final byte GET_ADVERTISING_LIST = 91;
    public static final byte GET_USER_GAME_DATA = 92;
    /**
     * UPDATE_LOCATION is declared before GET_NEARBY_PEOPLE although its value is larger;
     * declaration order has no effect, because only the values are compared.
     */
    public static final byte UPDATE_LOCATION = 97;
    public static final byte GET_NEARBY_PEOPLE = 96;
    public static final byte CHECK_BLACKLIST = 108;
    public static final byte CHECK_FRIENDS = 109;
    public static final byte CALLER_EVENT = 110;
    public static final byte GET_SUBJECT_LIST = 111;
    public static final byte CREATE_NEW_TOPIC = 116;
    public static final byte GET_OFFICIAL_INFO = 107;
    public static final byte SEND_YOU_FLOWER = 117;
    public static final byte FORWARD_TOPIC = 118;
    public static final byte GET_TOPIC_BY_ID = 119;
    public static final byte CREATE_ORDER = 120;
    public static final byte GET_ORDER_STATUS = 121;
    public static final byte GET_PRODUCT_LIST = 123;
    public static final byte PURCHASE_VERIFY = 124;
    /**
     * A Java byte is signed and runs from -128 to 127, so the codes from here on are written as
     * negative literals. They reach the switch as these same negative values, and any new code
     * must also fit that range.
     */
    public static final byte GET_SUBJECT_INFO = -24;
    public static final byte GET_GIFT_RECORD = -23;
    public static final byte GIVE_USER_ITEM = -22;
    public static final byte GET_USER_ITEM_LIST = -21;
    public static final byte GET_ITEM_LIST = -20;
    public static final byte GET_PLAYER_LIST = -25;
    public static final byte GET_GAME_STATE = -26;
    public static final byte GET_SELECTED_PEOPLE = -27;
    public static final byte GET_DAILY_TASK_LIST = -28;
    public static final byte GET_TASK_META_LIST = -31;
    public static final byte GET_TASK_REWARD = -33;
    public static final byte GET_RANKING_LIST = -34;
    public static final byte GET_DYNAMIC_LIST = -37;
    public static final byte GET_GIFT_FRIEND_LIST = -35;
    public static final byte GET_HOT_TOPIC_LIST = -39;
    public static final byte GET_HOT_SUBJECT_TOPIC_LIST = -40;
    public static final byte GET_NEW_TOPIC_LIST = -41;
    public static final byte GET_NEW_SUBJECT_TOPIC_LIST = -42;
    public static final byte USER_TASK_EVENT = -43;
    public static final byte ADD_FEATURE_FRIEND = -46;
    public static final byte ADD_FEATURE_GROUP = -45;
    public static final byte GET_FEATURE_LIST = -44;
    public static final byte GET_PLAYING_GAME = -47;
    /**
     * Voice room codes run from -49 to -89, declared out of numeric order. createResult maps most
     * of the updates among them to ResultRespData and gives each read operation its own class.
     */
    public static final byte CREATE_VOICE_ROOM = -50;
    public static final byte ENTER_VOICE_ROOM = -51;
    public static final byte EXIT_VOICE_ROOM = -52;
    public static final byte GET_USER_VOICE_ROOM_LIST = -53;
    public static final byte GET_VOICE_ROOM_LIST = -49;
    public static final byte GET_LIVE_ROOM_RANKING_LIST = -54;
    public static final byte GET_JOINED_VOICE_ROOM_LIST = -56;
    public static final byte GET_FOLLOWED_VOICE_ROOM_LIST = -55;
    public static final byte GET_RECOMMEND_VOICE_ROOM_LIST = -57;
    public static final byte FOLLOW_LIVE_ROOM = -58;
    public static final byte VOICE_ROOM_LEAVE_SEAT = -60;
    public static final byte VOICE_ROOM_TAKE_SEAT = -61;
    public static final byte GET_VOICE_ROOM_MEMBER = -63;
    public static final byte GET_VOICE_ROOM_MEMBER_LIST = -64;
    public static final byte DELETE_VOICE_ROOM_MEMBER = -65;
    public static final byte ADD_VOICE_ROOM_MEMBER = -62;
    public static final byte UPDATE_VOICE_ROOM_MEMBER = -66;
    /**
     * GET_VIP_LIST and GET_USER_VIP are separate codes with separate response classes,
     * GetVipListRespData and GetUserVipRespData.
     */
    public static final byte GET_VIP_LIST = -67;
    public static final byte GET_LEVEL_LIST = -68;
    public static final byte GET_LIVE_TAG_LIST = -69;
    public static final byte GET_PERMISSION_LIST = -70;
    public static final byte UPDATE_VOICE_ROOM_LEVEL = -71;
    public static final byte GET_LIVE_THEME_LIST = -75;
    public static final byte BUY_USER_LIVE_THEME = -74;
    public static final byte GET_USER_LIVE_THEME_LIST = -76;
    public static final byte GET_VOICE_ROOM_SETTING = -77;
    public static final byte UPDATE_VOICE_ROOM_SETTING = -78;
    public static final byte QUIT_VOICE_ROOM_MEMBER = -79;
    public static final byte BUY_USER_VIP = -80;
    public static final byte GET_USER_VIP = -88;
    public static final byte GET_USER_PROFIT = -89;
    public static final byte GET_CHARM_RANKING_LIST = -87;
    public static final byte GET_VOICE_ROOM_BASIC_LIST = -86;
    public static final byte VOICE_ROOM_KICK_OUT_ROOM = -85;
    public static final byte GET_VOICE_ROOM_INFO = -84;
    public static final byte UPDATE_VOICE_ROOM_BLACK_LIST = -83;
    public static final byte GET_VOICE_ROOM_BLACK_LIST = -82;

    /**
     * ALLOC replies become AllocRespData, the only header mapped to that class.
     */
    public static final byte ALLOC = -4;
    /**
     * USER_LOG is one of the five headers whose reply body is parsed with the auth protocol; its
     * reply object is a plain BaseRespData.
     */
    public static final byte USER_LOG = -5;
    /*
     API for alloc server
     */

    public static void allocApi(HttpReceiver receiver, byte header, GeneralReqData body) {
        // Reads the URL from Server.getAllocUrl on each call and goes through the general helper,
        // so this path takes a GeneralReqData body.
        general(receiver, Server.getAllocUrl(), header, body);
    }

    /*
     API for auth server
     */

    public static void authApi(HttpReceiver receiver, byte header, AuthReqData body) {
        // Uses the same user server URL as userApi but goes through the auth helper with an
        // AuthReqData body. setRespData chooses its decoder by header alone, so only
        // CHECK_VERSION, GET_CAPTCHA, REGISTER, LOGIN and USER_LOG replies are read as auth
        // responses, whichever entry method sent them.
        auth(receiver, Server.getUserUrl(), header, body);
    }

    /*
     API for user server
     */

    public static void userApi(HttpReceiver receiver, byte header, GeneralReqData body) {
        // General-protocol requests to the user server. Nothing checks that the header belongs to
        // this server; picking the right entry method is the caller's job.
        general(receiver, Server.getUserUrl(), header, body);
    }

    /*
     API for msg server
     */

    public static void msgApi(HttpReceiver receiver, byte header, GeneralReqData body) {
        // Same pattern as the other general entry methods, with the URL from Server.getMsgUrl. The
        // header is passed through unchecked.
        general(receiver, Server.getMsgUrl(), header, body);
    }

    /*
     API for dynamic server
     */

    public static void dynamicApi(HttpReceiver receiver, byte header, GeneralReqData body) {
        // Same pattern, with the URL from Server.getDynamicUrl.
        general(receiver, Server.getDynamicUrl(), header, body);
    }


    /*
     API for game server
     */

    public static void gameApi(HttpReceiver receiver, byte header, GeneralReqData body) {
        // Same pattern, with the URL from Server.getGameUrl.
        general(receiver, Server.getGameUrl(), header, body);
    }

/*
     API for payment server
     */

    public static void paymentApi(HttpReceiver receiver, byte header, GeneralReqData body) {
        // Same pattern, with the URL from Server.getPaymentUrl.
        general(receiver, Server.getPaymentUrl(), header, body);
    }

    /*
     API for mail server
     */

    public static void mailApi(HttpReceiver receiver, byte header, GeneralReqData body) {
        // Same pattern, with the URL from Server.getMailUrl.
        general(receiver, Server.getMailUrl(), header, body);
    }

    /*
     API for search server
     */

    public static void searchApi(HttpReceiver receiver, byte header, GeneralReqData body) {
        // Same pattern, with the URL from Server.getSearchUrl.
        general(receiver, Server.getSearchUrl(), header, body);
    }

    /*
     API for location server
     */

    public static void locationApi(HttpReceiver receiver, byte header, GeneralReqData body) {
        // Same pattern, with the URL from Server.getLocationUrl.
        general(receiver, Server.getLocationUrl(), header, body);
    }

    /*
    API for live server
     */

    public static void liveApi(HttpReceiver receiver, byte header, GeneralReqData body) {
        // Same pattern, with the URL from Server.getLiveUrl.
        general(receiver, Server.getLiveUrl(), header, body);
    }

    /*
    Error Feedback
     */

    public static void errorApi(HttpReceiver receiver, byte header, AuthReqData body) {
        // Uses the auth helper like authApi but sends to the alloc server URL. The reply for
        // ERROR_FEEDBACK becomes a ResultRespData, and since that header is not in setRespData's
        // auth list, its body is parsed as General.GeneralResponse.
        auth(receiver, Server.getAllocUrl(), header, body);
    }

    /**
     * Builds the response object for a finished request. Decoding runs only when the code is from
     * 200 to 299 and a packet is present; anything else returns a bare BaseRespData carrying the
     * code it was given. For example, code 500 returns code 500 with its description, and code 200
     * with a null packet returns code 200 with no parsed fields.
     */
    public static BaseRespData createResult(byte header, int code, Packet packet) {
        // Writes the header and code to the log at error level on every call, whether the request
        // succeeded or not.
        Logger.error(TAG, "httpResult", "header", header, "code", code);
        // Both checks are needed. The decoding path reads packet.getBody, so a successful code
        // without a packet is handled like a failure and never parsed.
        if (isSuccessful(code) && packet != null) {
            // Stays null when no case matches the header; the check after the switch uses this to
            // detect unknown codes.
            BaseRespData respData = null;
            // Construction and parsing both run inside this try. Any exception, including a
            // malformed protobuf body, ends as code 803 instead of reaching the caller.
            try {
                // Several headers share one response class. Which class a header gets decides
                // which typed getters the caller can use on the result.
                switch (header) {
                    // ERROR_FEEDBACK shares ResultRespData with the update and friend operations
                    // further down.
                    case ERROR_FEEDBACK:
                        respData = new ResultRespData();
                        break;
                    case CHECK_VERSION:
                        respData = new VersionRespData();
                        break;
                    // These headers get a plain BaseRespData, so the caller sees only the code,
                    // uid, sid and params that setRespData copies.
                    case GET_CAPTCHA:
                    case LOGOUT:
                    case THIRD_LOGIN_BIND_PHONE:
                        respData = BaseRespData.newInstance();
                        break;
                    // Register and login share EntryRespData. Both are also in setRespData's auth
                    // list, so their body is read as Auth.AuthResponse.
                    case REGISTER:
                    case LOGIN:
                        respData = new EntryRespData();
                        break;
                    case SEARCH_USER:
                        respData = new SearchUserRespData();
                        break;
                    case GET_USER_BASIC_LIST:
                        respData = new GetUserListRespData();
                        break;
                    case GET_USER_BASIC_INFO:
                        respData = new GetUserBasicRespData();
                        break;
                    case GET_USER_DETAILS_INFO:
                        respData = new GetUserDetailsInfoRespData();
                        break;
                    // Operations from several areas share ResultRespData. Adding another header
                    // with this reply type needs only a new case label here.
                    case UPDATE_PASSWORD:
                    case UPDATE_USER_BASIC_INFO:
                    case COMPLAINT:
                    case UPDATE_USER_SETTING:
                    case UPDATE_FRIEND_INFO:
                    case IMPORT_CONTACT:
                    case DELETE_FRIEND:
                    case ACCEPT_FRIEND:
                    case FOLLOW_USER:
                    case REMOVE_BLACK_LIST:
                    case ADD_BLACK_LIST:
                    case APPLY_MAKE_FRIENDS:
                    case UPDATE_GROUP_SETTING:
                    case QUIT_CHAT_GROUP:
                    case UPDATE_GAME_EVENT:
                        respData = new ResultRespData();
                        break;
                    case GET_USER_CURRENCY:
                        respData = new GetUserCurrencyRespData();
                        break;
                    case GET_USER_SETTING:
                        respData = new GetUserSettingRespData();
                        break;
                    case GET_FRIEND_LIST:
                        respData = new GetFriendListRespData();
                        break;
                    case GET_USER_SOCIAL:
                        respData = new GetUserSocialRespData();
                        break;
                    case GET_FANS_LIST:
                        respData = new GetFansListRespData();
                        break;
                    case GET_FRIEND_REQUEST_LIST:
                        respData = new GetFriendRequestListRespData();
                        break;
                    case GET_CONTACT_LIST:
                        respData = new GetContactListRespData();
                        break;
                    case GET_FOLLOW_USER_LIST:
                        respData = new GetFollowListRespData();
                        break;
                    case GET_BLACK_LIST:
                        respData = new GetBlackListRespData();
                        break;
                    // Two different codes, 48 and 50, produce the same GetActivityListRespData.
                    case GET_ACTIVITY_LIST:
                    case GET_ACTIVITY_BY_TYPE:
                        respData = new GetActivityListRespData();
                        break;
                    case CREATE_CHAT_GROUP:
                        respData = new CreateGroupRespData();
                        break;
                    // Joining, member changes, owner changes and info updates share
                    // ChatGroupResultRespData. QUIT_CHAT_GROUP and UPDATE_GROUP_SETTING above use
                    // ResultRespData instead.
                    case JOIN_CHAT_GROUP:
                    case ADD_GROUP_MEMBER:
                    case UPDATE_GROUP_OWNER:
                    case UPDATE_GROUP_INFO:
                    case REMOVE_GROUP_MEMBER:
                        respData = new ChatGroupResultRespData();
                        break;
                    case GET_GROUP_MEMBER_LIST:
                        respData = new GetGroupMemberRespData();
                        break;
                    case GET_GROUP_BASIC:
                        respData = new GetGroupBasicRespData();
                        break;
                    case GET_GROUP_LIST:
                        respData = new GetGroupListRespData();
                        break;
                    case GET_GROUP_SETTING:
                        respData = new GetGroupSettingRespData();
                        break;
                    case GET_GROUP_INFO:
                        respData = new GetGroupInfoRespData();
                        break;
                    case GET_DYNAMIC_ALBUM:
                        respData = new GetUserAlbumRespData();
                        break;
                    case GET_USER_SETTING_BY_TYPE:
                        respData = new GetSettingByTypeRespData();
                        break;
                    case GET_ONLINE_INFO:
                        respData = new GetOnlineInfoRespData();
                        break;
                    case GET_ONLINE_REWARD:
                        respData = new GetOnlineRewardRespData();
                        break;
                    case GET_USER_SIGN_INFO:
                        respData = new GetUserSignInfoRespData();
                        break;
                    case USER_SIGN_IN:
                        respData = new SignInRespData();
                        break;
                    // Mail, member alias and location operations get a plain BaseRespData, so any
                    // payload they carry is reachable only through params.
                    case GET_USER_MAIL_LIST:
                    case CLEAR_USER_MAIL_LIST:
                    case UPDATE_USER_MAIL:
                    case GET_GROUP_MEMBER_ALIAS:
                    case UPDATE_LOCATION:
                        respData = BaseRespData.newInstance();
                        break;
                    case GET_OFFLINE_MESSAGE_LIST:
                        respData = new GetMessageListRespData();
                        break;
                    case GLOBAL_SEARCH:
                        respData = new SearchRespData();
                        break;
                    case GET_USER_GAME_LIST:
                        respData = new GetUserGameListRespData();
                        break;
                    // Recommend and nearby-people lists share GetNearbyPeopleRespData.
                    case GET_RECOMMEND_LIST:
                    case GET_NEARBY_PEOPLE:
                        respData = new GetNearbyPeopleRespData();
                        break;
                    case DEL_DYNAMIC_COMMENT:
                        respData = new DeleteDynamicRespData();
                        break;
                    case GET_DYNAMIC_COMMENT:
                        respData = new GetCommentRespData();
                        break;
                    // Lookups of a dynamic or a topic by id both produce GetDynamicRespData.
                    case GET_DYNAMIC_BY_ID:
                    case GET_TOPIC_BY_ID:
                        respData = new GetDynamicRespData();
                        break;
                    // Deleting a dynamic and creating comments, dynamics and topics all produce
                    // DynamicResultRespData. Deleting a comment is different and uses
                    // DeleteDynamicRespData above.
                    case DELETE_ONE_DYNAMIC:
                    case ADD_DYNAMIC_COMMENT:
                    case CREATE_NEW_DYNAMIC:
                    case CREATE_NEW_TOPIC:
                        respData = new DynamicResultRespData();
                        break;
                    case GET_USER_DYNAMIC_LIST:
                        respData = new GetDynamicListRespData();
                        break;
                    case GET_DYNAMIC_LIKE:
                        respData = new GetLikeRespData();
                        break;
                    case ADD_DYNAMIC_LIKE:
                        respData = new LikeRespData();
                        break;
                    case GET_GAME_LIST:
                        respData = new GetGameListRespData();
                        break;
                    case GET_ADVERTISING_LIST:
                        respData = new GetAdListRespData();
                        break;
                    case GET_USER_GAME_DATA:
                        respData = new GetUserGameByIdRespData();
                        break;
                    case GET_SUBJECT_LIST:
                        respData = new GetSubjectListRespData();
                        break;
                    case CHECK_BLACKLIST:
                        respData = new CheckBlacklistRespData();
                        break;
                    case CHECK_FRIENDS:
                        respData = new CheckUserFriendRespData();
                        break;
                    case CALLER_EVENT:
                        respData = new CallEventRespData();
                        break;
                    case GET_OFFICIAL_INFO:
                        respData = new GetOfficialRespData();
                        break;
                    case SEND_YOU_FLOWER:
                        respData = new SendFlowerRespData();
                        break;
                    case FORWARD_TOPIC:
                        respData = new ForwardTopicRespData();
                        break;
                    case CREATE_ORDER:
                        respData = new CreateOrderRespData();
                        break;
                    case GET_ORDER_STATUS:
                        respData = new GetOrderStatusRespData();
                        break;
                    case GET_PRODUCT_LIST:
                        respData = new GetProductListRespData();
                        break;
                    // Purchase verification returns a plain BaseRespData, while order creation and
                    // order status above have their own classes.
                    case PURCHASE_VERIFY:
                        respData = BaseRespData.newInstance();
                        break;

                    // From here on the headers are the negative codes; they are matched exactly
                    // like the positive ones.
                    case GET_SUBJECT_INFO:
                        respData = new GetSubjectRespData();
                        break;
                    case GET_GIFT_RECORD:
                        respData = new GetGiftRecordRespData();
                        break;
                    case GIVE_USER_ITEM:
                        respData = new GiveItemRespData();
                        break;
                    case GET_USER_ITEM_LIST:
                        respData = new GetUserItemListRespData();
                        break;
                    case GET_ITEM_LIST:
                        respData = new GetItemListRespData();
                        break;
                    case GET_TASK_META_LIST:
                        respData = new GetQuestListRespData();
                        break;
                    // GET_DYNAMIC_LIST and the hot and new topic lists get a plain BaseRespData,
                    // unlike GET_USER_DYNAMIC_LIST, which gets GetDynamicListRespData.
                    case GET_DYNAMIC_LIST:
                        respData = BaseRespData.newInstance();
                        break;
                    case GET_HOT_TOPIC_LIST:
                    case GET_HOT_SUBJECT_TOPIC_LIST:
                    case GET_NEW_TOPIC_LIST:
                    case GET_NEW_SUBJECT_TOPIC_LIST:
                        respData = BaseRespData.newInstance();
                        break;

                    case GET_TASK_REWARD:
                        respData = new GetTaskRewardRespData();
                        break;
                    case USER_TASK_EVENT:
                    case ADD_FEATURE_FRIEND:
                    case ADD_FEATURE_GROUP:
                        respData = BaseRespData.newInstance();
                        break;
                    case GET_FEATURE_LIST:
                        respData = new GetFeatureRespData();
                        break;
                    // GET_RANKING_LIST, and GET_LIVE_ROOM_RANKING_LIST further down, use
                    // GetRankingListRespData2. GET_GIFT_FRIEND_LIST uses the similarly named
                    // GetRankingListRespData, which is a different class.
                    case GET_RANKING_LIST:
                        respData = new GetRankingListRespData2();
                        break;
                    case GET_GIFT_FRIEND_LIST:
                        respData = new GetRankingListRespData();
                        break;
                    case GET_DAILY_TASK_LIST:
                        respData = new GetDailyQuestListRespData();
                        break;
                    case GET_SELECTED_PEOPLE:
                        respData = new GetSelectedPeopleRespData();
                        break;
                    case GET_GAME_STATE:
                        respData = new GetGameStateRespData();
                        break;
                    case GET_PLAYER_LIST:
                        respData = new GetPlayerListRespData();
                        break;
                    case GET_PLAYING_GAME:
                        respData = new GetPlayingGameRespData();
                        break;

                    // Creating and entering a voice room have their own classes. Exiting,
                    // following, seat changes, member changes and setting updates all use
                    // ResultRespData.
                    case CREATE_VOICE_ROOM:
                        respData = new CreateVoiceRoomRespData();
                        break;
                    case ENTER_VOICE_ROOM:
                        respData = new EnterVoiceRoomRespData();
                        break;
                    case EXIT_VOICE_ROOM:
                        respData = new ResultRespData();
                        break;

                    case GET_USER_VOICE_ROOM_LIST:
                        respData = new GetUserVoiceRoomRespData();
                        break;
                    case GET_VOICE_ROOM_LIST:
                        respData = new GetVoiceRoomListRespData();
                        break;
                    case GET_LIVE_ROOM_RANKING_LIST:
                        respData = new GetRankingListRespData2();
                        break;
                    // Joined, followed and recommended room lists share
                    // GetUserVoiceRoomListRespData, while GET_USER_VOICE_ROOM_LIST above uses
                    // GetUserVoiceRoomRespData.
                    case GET_JOINED_VOICE_ROOM_LIST:
                        respData = new GetUserVoiceRoomListRespData();
                        break;
                    case GET_FOLLOWED_VOICE_ROOM_LIST:
                        respData = new GetUserVoiceRoomListRespData();
                        break;
                    case FOLLOW_LIVE_ROOM:
                        respData = new ResultRespData();
                        break;
                    case GET_RECOMMEND_VOICE_ROOM_LIST:
                        respData = new GetUserVoiceRoomListRespData();
                        break;
                    case VOICE_ROOM_LEAVE_SEAT:
                    case VOICE_ROOM_TAKE_SEAT:
                        respData = new ResultRespData();
                        break;
                    case GET_VOICE_ROOM_MEMBER:
                        respData = new GetVoiceRoomMemberRespData();
                        break;
                    case GET_VOICE_ROOM_MEMBER_LIST:
                        respData = new GetVoiceRoomMemberListRespData();
                        break;
                    case DELETE_VOICE_ROOM_MEMBER:
                    case UPDATE_VOICE_ROOM_MEMBER:
                        respData = new ResultRespData();
                        break;
                    case ADD_VOICE_ROOM_MEMBER:
                        respData = new AddVoiceRoomMemberRespData();
                        break;
                    case GET_LEVEL_LIST:
                        respData = new GetLevelListRespData();
                        break;
                    case GET_VIP_LIST:
                        respData = new GetVipListRespData();
                        break;
                    case GET_LIVE_TAG_LIST:
                        respData = new GetLiveTagListRespData();
                        break;
                    case GET_PERMISSION_LIST:
                        respData = new GetPermissionListRespData();
                        break;
                    case UPDATE_VOICE_ROOM_LEVEL:
                        respData = new ResultRespData();
                        break;
                    case GET_LIVE_THEME_LIST:
                        respData = new GetLiveThemeListRespData();
                        break;
                    case GET_USER_LIVE_THEME_LIST:
                        respData = new GetUserLiveThemeListRespData();
                        break;
                    case GET_VOICE_ROOM_SETTING:
                        respData = new GetVoiceRoomSettingRespData();
                        break;
                    case QUIT_VOICE_ROOM_MEMBER:
                    case UPDATE_VOICE_ROOM_SETTING:
                        respData = new ResultRespData();
                        break;
                    case BUY_USER_LIVE_THEME:
                        respData = new BuyLiveThemeResultRespData();
                        break;
                    case BUY_USER_VIP:
                        respData = new BuyVipRespData();
                        break;
                    case GET_USER_VIP:
                        respData = new GetUserVipRespData();
                        break;
                    case GET_USER_PROFIT:
                        respData = new GetProfitRespData();
                        break;
                    case GET_CHARM_RANKING_LIST:
                        respData = new GetCharmRankListRespData();
                        break;
                    case GET_VOICE_ROOM_BASIC_LIST:
                        respData = new GetRoomBasicListRespData();
                        break;
                    // Kick-out and blacklist update share ResultRespData; reading the room
                    // blacklist has its own class below.
                    case VOICE_ROOM_KICK_OUT_ROOM:
                    case UPDATE_VOICE_ROOM_BLACK_LIST:
                        respData = new ResultRespData();
                        break;
                    case GET_VOICE_ROOM_INFO:
                        respData = new GetVoiceRoomInfoRespData();
                        break;
                    case GET_VOICE_ROOM_BLACK_LIST:
                        respData = new GetVoiceRoomBlacklistRespData();
                        break;

                    // USER_LOG gets a plain BaseRespData, and setRespData parses its body as
                    // Auth.AuthResponse.
                    case USER_LOG:
                        respData = BaseRespData.newInstance();
                        break;
                    // ALLOC maps to AllocRespData, which no other header uses.
                    case ALLOC:
                        respData = new AllocRespData();
                        break;

                }
                // Null here means the header matched no case. Code 803 marks that result, and
                // setRespData is skipped, so the packet body is never parsed.
                if (respData == null) {
                    respData = BaseRespData.newInstance();
                    respData.setCode(803);
                } else {
                    // Replaces the transport code passed in with the code decoded from the body.
                    // From here on the object reports the server's result code, which can be
                    // outside 200 to 299 even though the transport code was not.
                    setRespData(respData, header, packet);
                }
            } catch (Exception e) {
                // A new object replaces any partly filled one, so a failure partway through
                // setRespData leaves none of the uid, sid or params copied before the exception.
                respData = BaseRespData.newInstance();
                respData.setCode(803);
            }
            // The header is set only on the decoding path, both after success and after an 803
            // outcome.
            respData.setHeader(header);
            // The description is looked up from the final code. A body carrying 1003 gets
            // HttpConst's description for 1003, and a failure gets the one for 803.
            respData.setDesc(HttpConst.getCodeDesc(respData.getCode()));
            return respData;
        } else {
            // Failure path: nothing is parsed, the header is not set, and the returned code is the
            // one passed in.
            BaseRespData respData = BaseRespData.newInstance();
            respData.setCode(code);
            // The description comes from the same HttpConst table used on the decoding path, keyed
            // by the transport code.
            respData.setDesc(HttpConst.getCodeDesc(code));
            return respData;
        }
    }

    /**
     * Parses packet.getBody as one of two protobuf message types, chosen by the header alone, and
     * copies code, uid, sid and params onto the response. The choice does not depend on which
     * entry method sent the request. Any parse exception propagates to createResult, which turns
     * it into code 803.
     */
    private static void setRespData(BaseRespData respData, byte header, Packet packet) throws Exception {
        // Log, version, captcha, register and login replies use the auth protocol
        if (header == USER_LOG || header == CHECK_VERSION || header == GET_CAPTCHA || header == REGISTER || header == LOGIN) {
            // parseFrom throws on a malformed body; that exception reaches createResult's catch
            // and becomes code 803.
            Auth.AuthResponse authResponse = Auth.AuthResponse.parseFrom(packet.getBody());
            respData.setCode(authResponse.getCode());
            respData.setUid(authResponse.getUid());
            respData.setSid(authResponse.getSid());
            respData.setParams(authResponse.getParams());
        } else {
            // Every header other than the five above is read as General.GeneralResponse, including
            // ERROR_FEEDBACK and LOGOUT.
            General.GeneralResponse generalResponse = General.GeneralResponse.parseFrom(packet.getBody());
            respData.setCode(generalResponse.getCode());
            respData.setUid(generalResponse.getUid());
            respData.setSid(generalResponse.getSid());
            respData.setParams(generalResponse.getParams());
            // Only general replies are checked for an expired session; replies to the five
            // auth-protocol headers never reach checkExpired.
            checkExpired(header, respData);
        }
    }

    /**
     * Triggers the app's session-expired handling when the decoded code is 1003 or 1004. For
     * example, a GET_FRIEND_LIST reply with code 1004 clears the description and calls
     * App.showSessionExpired with HttpConst's description for 1004. The same code on a LOGOUT
     * reply does neither, so a logout never raises the expired-session handling.
     */
    private static void checkExpired(byte header, BaseRespData respData) {
        if ((respData.getCode() == 1003 || respData.getCode() == 1004)
                && header != LOGOUT) {
            respData.setDesc(null);
            // The message passed to the app is looked up from the code directly, not taken from
            // the description cleared on the line before.
            App.showSessionExpired(HttpConst.getCodeDesc(respData.getCode()));
        }
    }

    /**
     * Status codes 200 through 299 count as success: 200 and 299 pass, while 199 and 300 take the
     * failure path in createResult.
     */
    private static boolean isSuccessful(int code) {
        return code >= 200 && code < 300;
    }
}

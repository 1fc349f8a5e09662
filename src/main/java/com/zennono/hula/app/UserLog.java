/*
 * Sends login and registration funnel events to the server as user-log requests over the auth API.
 * Each public method builds an account string and a JSON params string. postLog then adds an
 * extend JSON with version and hardware id and sends the request with header -5. Responses are
 * only logged with their code. All state is static, so no instance is needed.
 */
package com.zennono.hula.app;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.data.UserLogReqData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLog {
    public static final String EVENT_START_LOGIN = "start_login";
    public static final String EVENT_LOGIN_OK = "login_ok";
    public static final String EVENT_START_REGISTER = "start_register";
    public static final String EVENT_BIRTH_BUTTON = "birth_button";
    public static final String EVENT_AVATAR_BUTTON = "avatar_button";
    public static final String EVENT_CLIP_BUTTON = "clip_button";
    public static final String EVENT_REGISTER_OK = "register_ok";
    public static final String EVENT_PHONE_BUTTON = "phone_button";
    public static final String EVENT_FACEBOOK_BUTTON = "facebook_button";
    public static final String EVENT_FACEBOOK_BUTTON2 = "facebook_button2";
    public static final String EVENT_HUAWEI_BUTTON = "huawei_button";
    public static final String EVENT_GET_CAPTCHA = "captcha_button";
    public static final String EVENT_GET_CAPTCHA2 = "captcha_button2";
    public static final String EVENT_CAPTCHA_OK = "captcha_ok";
    public static final String EVENT_LOGIN_ERROR = "login_error";

    public static final String EVENT_FEATURE_OK = "feature_ok";
    public static final String EVENT_AVATAR_OK = "avatar_ok";
    public static final String EVENT_NAME_BUTTON = "name_button";
    public static final String EVENT_GENDER_BUTTON = "gender_button";
    public static final String EVENT_ENTRY_VIEW = "entry_view";
    public static final String EVENT_ACCOUNT_VIEW = "account_view";
    public static final String EVENT_ACCOUNT_LOGIN = "account_login";

    /**
     * Shared by every post. It ignores the first argument and only logs the response code.
     */
    private static HttpReceiver sReceiver = (token, resp) -> Logger.info("UserLog", "response", "code", resp.getCode());

    public static void postSuccess(Account account, String event) {
        JSONObject params = JsonUtils.buildJson("uid", AppData.getUid(), "accountType", account.getLoginType());
        // The account string is the login code followed by the account, built by getAccount.
        postLog(getAccount(account), event, params.toString());
    }

    public static void postRegStep(RegisterReqData reqData, String event) {
        JSONObject params = JsonUtils.buildJson("registerType", reqData.getAuthType());
        // The account is the country code joined to the mobile with no separator, for example "44"
        // and "7700" give "447700".
        postLog(reqData.getCountryCode() + reqData.getMobile(), event, params.toString());
    }

    public static void postRegister(RegisterReqData reqData) {
        JSONObject params = JsonUtils.buildJson("registerType", reqData.getAuthType());
        // Same request as postRegStep, with the event fixed to EVENT_START_REGISTER.
        postLog(reqData.getCountryCode() + reqData.getMobile(), EVENT_START_REGISTER, params.toString());
    }

    public static void postRegister(Account account, int authType) {
        JSONObject params = JsonUtils.buildJson("registerType", authType);
        postLog(getAccount(account), EVENT_START_REGISTER, params.toString());
    }

    public static void postCaptcha(String countryCode, String mobile, int captchaType, String event) {
        JSONObject params = JsonUtils.buildJson("captchaType", captchaType);
        postLog(countryCode + mobile, event, params.toString());
    }

    public static void postCaptchaOK(String countryCode, String mobile) {
        // A null params value means the request carries no params JSON.
        postLog(countryCode + mobile, EVENT_CAPTCHA_OK, null);
    }

    public static void postLogin(Account account, String event) {
        JSONObject params = JsonUtils.buildJson("accountType", account.getLoginType());
        postLog(getAccount(account), event, params.toString());
    }

    public static void post(String event) {
        // Events with no known account send the literal "non" as the account.
        postLog("non", event, null);
    }

    public static void postError(String event, String error) {
        JSONObject params = JsonUtils.buildJson("error", error);
        postLog("non", event, params.toString());
    }

    /**
     * params may be null, as from post and postCaptchaOK. The extend JSON is rebuilt on every
     * call.
     */
    private static void postLog(String account, String event, String params) {
        UserLogReqData reqData = new UserLogReqData();
        reqData.setEvent(event);
        reqData.setAccount(account);
        reqData.setParams(params);
        reqData.setExtend(buildExtend());
        API.authApi(sReceiver, (byte) -5, reqData);
    }

    private static String buildExtend() {
        JSONObject extend = new JSONObject();
        try {
            // appVersion is the constant 36, separate from versionCode, which is read from the
            // installed package.
            extend.putOpt("appVersion", 36);
            extend.putOpt("versionCode", ApolloUtils.getAppVersionCode(App.getContext()));
            extend.putOpt("hardId", AppData.getHardId());
        } catch (JSONException e) {
            // The exception is only printed. extend is still returned with whatever keys were set
            // before the failure.
            e.printStackTrace();
        }
        return extend.toString();
    }

    /**
     * Null or empty parts are skipped and the rest are joined with no separator, so login code
     * "fb" and account "123" give "fb123", and both empty give "".
     */
    private static String getAccount(Account account) {
        String result = "";
        if (!StringUtils.isEmpty(account.getLoginCode())) {
            result += account.getLoginCode();
        }
        if (!StringUtils.isEmpty(account.getAccount())) {
            result += account.getAccount();
        }
        return result;
    }
}

// Part of the backend stand-in (the app's servers can't be had): accounts and sessions (version
// check, captcha, register, login, logout, password, phone binding, logs and error feedback).
package backend;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class Accounts {

    // AuthType of src/main/proto/auth.proto; any other type is a third-party platform.
    private static final int PHONE = 1;
    private static final int CAPTCHA = 5;
    private static final int SESSION = 6;
    private static final int LOGIN_KEY = 7;

    private final Store store;

    Accounts(Store store) {
        this.store = store;
    }

    void register(Map<String, Map<Byte, Request.Handler>> routes) {
        Map<Byte, Request.Handler> user = routes.get("user");
        user.put(Headers.CHECK_VERSION, this::checkVersion);
        user.put(Headers.GET_CAPTCHA, this::getCaptcha);
        user.put(Headers.REGISTER, this::register);
        user.put(Headers.LOGIN, this::login);
        user.put(Headers.LOGOUT, this::logout);
        user.put(Headers.UPDATE_PASSWORD, this::updatePassword);
        user.put(Headers.THIRD_LOGIN_BIND_PHONE, this::bindPhone);
        user.put(Headers.USER_LOG, request -> report("log", request));
        routes.get("alloc").put(Headers.ERROR_FEEDBACK, request -> report("error", request));
    }

    private Reply checkVersion(Request request) {
        boolean update = request.params.optInt("version") < store.latestVersion;
        Reply reply = Reply.success().put("result", update).put("client", store.client)
                .put("config", store.config);
        if (update) {
            // the offered release, in the keys VersionData reads; the user may skip it unless
            // it is mandatory
            reply.put("new", new JSONObject(Map.of("version", store.latestVersion,
                    "name", String.valueOf(store.latestVersion),
                    "mandatory", store.mandatoryUpdate ? 1 : 0)).toString());
        }
        return reply;
    }

    private Reply getCaptcha(Request request) {
        String mobile = request.params.optString("mobile");
        if (mobile.isEmpty()) {
            return new Reply(Codes.PARAM_ERROR);
        }
        return Reply.success().put("expire", store.sendCaptcha(request.params.optString("code"), mobile));
    }

    private Reply register(Request request) {
        JSONObject p = request.params;
        Account account;
        if (request.authType == PHONE) {
            String mobile = p.optString("mobile");
            if (mobile.isEmpty()) {
                return new Reply(Codes.REGISTER_PARAM_ERROR);
            }
            if (!store.checkCaptcha(mobile, p.optString("authCode"))) {
                return new Reply(Codes.CAPTCHA_ERROR);
            }
            if (store.findByMobile(mobile) != null) {
                return new Reply(Codes.ALREADY_REGISTERED);
            }
            store.useCaptcha(mobile);
            account = store.newAccount();
            account.mobile = mobile;
            account.countryCode = p.optString("countryCode");
            account.password = store.newPassword();
        } else if (isThirdParty(request.authType) && !p.optString("tpUid").isEmpty()) {
            // The app falls back to a login when the platform id is registered already.
            if (store.findByThirdParty(request.authType, p.optString("tpUid")) != null) {
                return new Reply(Codes.CAPTCHA_ERROR);
            }
            account = store.newAccount();
            account.thirdType = request.authType;
            account.thirdUid = p.optString("tpUid");
            account.userName = p.optString("userName");
        } else {
            return new Reply(Codes.REGISTER_PARAM_ERROR);
        }
        account.update(p);
        return entry(Codes.REGISTER_SUCCESS, account, store.openSession(account));
    }

    private Reply login(Request request) {
        String principal = request.principal;
        Account account;
        switch (request.authType) {
            case CAPTCHA:
                if (!store.checkCaptcha(principal, request.credential)) {
                    return new Reply(Codes.CAPTCHA_ERROR);
                }
                account = store.findByMobile(principal);
                if (account == null) {
                    // the captcha stays good for the registration that follows
                    return new Reply(Codes.NEW_USER);
                }
                store.useCaptcha(principal);
                break;
            case SESSION:
                // The app's auto log-in sends the stored sid with the account (number or platform
                // id) it belongs to, and no uid.
                Store.Session session = store.sessions.get(request.sid);
                account = session == null ? null : store.accounts.get(session.uid);
                if (account == null
                        || !(principal.equals(account.mobile) || principal.equals(account.thirdUid))) {
                    return new Reply(Codes.LOGIN_OVERDUE);
                }
                if (session.state != Codes.SUCCESS) {
                    return new Reply(session.state);
                }
                account.deviceId = request.params.optString("deviceId");
                return entry(Codes.LOGIN_SUCCESS, account, session);
            case LOGIN_KEY:
                account = store.findByMobile(principal);
                if (account == null) {
                    return new Reply(Codes.NOT_REGISTERED);
                }
                if (!account.password.equals(request.credential)) {
                    return new Reply(Codes.CREDENTIAL_FAILED);
                }
                break;
            default:
                if (!isThirdParty(request.authType) || principal.isEmpty()) {
                    return new Reply(Codes.PARAM_ERROR);
                }
                account = store.findByThirdParty(request.authType, principal);
                if (account == null) {
                    return new Reply(Codes.NEW_USER);
                }
        }
        account.deviceId = request.params.optString("deviceId");
        return entry(Codes.LOGIN_SUCCESS, account, store.openSession(account));
    }

    private static boolean isThirdParty(int authType) {
        return authType > LOGIN_KEY;
    }

    /** The EntryRespData form: the user under "data", the credentials under "account". */
    private static Reply entry(int code, Account account, Store.Session session) {
        JSONObject data = account.toJson();
        JSONObject credentials = new JSONObject();
        try {
            data.put("extend", account.extend).put("gold", account.gold).put("diamond", account.diamond);
            credentials.put("userName", account.mobile != null ? account.mobile : account.userName)
                    .put("password", account.password != null ? account.password : "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Reply reply = new Reply(code).put("data", data).put("account", credentials);
        reply.uid = session.uid;
        reply.sid = session.sid;
        return reply;
    }

    private Reply logout(Request request) {
        Store.Session session = store.sessions.get(request.sid);
        session.state = Codes.LOGIN_OVERDUE;
        if (session.channel != null) {
            session.channel.close();
        }
        return Reply.success();
    }

    private Reply updatePassword(Request request) {
        String password = request.params.optString("new");
        if (password.isEmpty()) {
            return new Reply(Codes.PASSWORD_EMPTY);
        }
        Account account = request.account;
        if (account.password == null || !account.password.equals(request.params.optString("old"))) {
            return Reply.result(false);
        }
        account.password = password;
        return Reply.result(true);
    }

    private Reply bindPhone(Request request) {
        String mobile = request.params.optString("mobile");
        if (mobile.isEmpty()) {
            return new Reply(Codes.PARAM_ERROR);
        }
        if (!store.checkCaptcha(mobile, request.params.optString("authCode"))) {
            return new Reply(Codes.CAPTCHA_ERROR);
        }
        Account owner = store.findByMobile(mobile);
        if (owner != null && owner != request.account) {
            return new Reply(Codes.ALREADY_REGISTERED);
        }
        store.useCaptcha(mobile);
        request.account.mobile = mobile;
        request.account.countryCode = request.params.optString("code");
        if (request.account.password == null) {
            request.account.password = store.newPassword();
        }
        return Reply.success();
    }

    /** USER_LOG and ERROR_FEEDBACK; feedback answers ResultRespData. */
    private Reply report(String kind, Request request) {
        store.report(kind, request.uid, request.rawParams);
        return request.header == Headers.ERROR_FEEDBACK ? Reply.result(true) : Reply.success();
    }
}

// Part of the backend stand-in (the app's servers can't be had): the server's state, kept in
// memory: accounts, sessions, the SMS codes sent, and what the app reported.
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.netty.channel.Channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {

    static final int SID_LENGTH = 32;
    private static final long CAPTCHA_SECONDS = 300;
    private static final String HEX = "0123456789abcdef";
    private static final String LETTERS = "abcdefghijkmnpqrstuvwxyz";

    static final class Session {
        final String sid;
        final int uid;
        /** SUCCESS while valid, else the code the session answers (logged out, replaced). */
        int state = Codes.SUCCESS;
        Channel channel;
        boolean background;

        Session(String sid, int uid) {
            this.sid = sid;
            this.uid = uid;
        }
    }

    private static final class Captcha {
        final String code;
        final long expire;

        Captcha(String code, long expire) {
            this.code = code;
            this.expire = expire;
        }
    }

    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Captcha> captchas = new HashMap<>();
    final List<JSONObject> reports = new ArrayList<>();

    /**
     * What CHECK_VERSION hands out: the newest app version (0, the default, is none: no update is
     * offered; -Dbackend.latestVersion sets one), whether the update to it is mandatory
     * (-Dbackend.mandatoryUpdate=true), the client config (the catalogues' versions) and config list.
     */
    int latestVersion = Integer.getInteger("backend.latestVersion", 0);
    boolean mandatoryUpdate = Boolean.getBoolean("backend.mandatoryUpdate");
    final JSONObject client = Catalogue.versions();
    final JSONArray config = new JSONArray();

    private final SecureRandom random = new SecureRandom();
    private int nextUid = 1001;

    Account newAccount() {
        Account account = new Account(nextUid++);
        accounts.put(account.uid, account);
        return account;
    }

    Account findByMobile(String mobile) {
        for (Account account : accounts.values()) {
            if (mobile.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    Account findByThirdParty(int type, String thirdUid) {
        for (Account account : accounts.values()) {
            if (account.thirdType == type && thirdUid.equals(account.thirdUid)) {
                return account;
            }
        }
        return null;
    }

    /** The code an SMS would carry: kept for the number and printed to the log. */
    long sendCaptcha(String countryCode, String mobile) {
        String code = String.valueOf(100_000 + random.nextInt(900_000));
        long expire = System.currentTimeMillis() / 1000 + CAPTCHA_SECONDS;
        captchas.put(mobile, new Captcha(code, expire));
        System.out.println("backend: SMS to " + countryCode + " " + mobile + ": verification code " + code);
        return expire;
    }

    /** The last code sent to the number, as the phone would show it; null if none. */
    String sentCode(String mobile) {
        Captcha captcha = captchas.get(mobile);
        return captcha == null ? null : captcha.code;
    }

    boolean checkCaptcha(String mobile, String code) {
        Captcha captcha = captchas.get(mobile);
        return captcha != null && captcha.code.equals(code)
                && System.currentTimeMillis() / 1000 < captcha.expire;
    }

    void useCaptcha(String mobile) {
        captchas.remove(mobile);
    }

    /** What the app reports (logs, error feedback, complaints): kept and printed. */
    void report(String kind, int uid, String params) {
        JSONObject report = new JSONObject();
        try {
            report.put("kind", kind).put("uid", uid).put("params", params);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        reports.add(report);
        System.out.println("backend: " + report);
    }

    String newPassword() {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            password.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        return password.append(1000 + random.nextInt(9000)).toString();
    }

    /** A new session for the account; its earlier ones answer LOGIN_OTHER and are kicked. */
    Session openSession(Account account) {
        for (Session old : sessions.values()) {
            if (old.uid == account.uid && old.state == Codes.SUCCESS) {
                old.state = Codes.LOGIN_OTHER;
                SocketServer.kick(old);
            }
        }
        StringBuilder sid = new StringBuilder();
        for (int i = 0; i < SID_LENGTH; i++) {
            sid.append(HEX.charAt(random.nextInt(HEX.length())));
        }
        Session session = new Session(sid.toString(), account.uid);
        sessions.put(session.sid, session);
        return session;
    }

    /** SUCCESS for a valid session of the uid, else LOGIN_OVERDUE or LOGIN_OTHER. */
    int check(int uid, String sid) {
        Session session = sessions.get(sid);
        if (session == null || session.uid != uid) {
            return Codes.LOGIN_OVERDUE;
        }
        return session.state;
    }
}

// Part of the backend stand-in (the app's servers can't be had): one user, with the profile keys
// that the app's user object reads.
package backend;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class Account {

    static final String[] SETTING_SECTIONS = {"general", "security", "privacy", "message", "dynamic", "game"};

    final int uid;
    final String unionId;
    String mobile;
    String countryCode;
    String password;
    int thirdType;
    String thirdUid;
    String userName;
    /** The push token ("deviceId") of the phone it last logged in from. */
    String deviceId;

    String nickName = "";
    String avatarUrl = "";
    String birthday = "";
    String region = "";
    String signature = "";
    String extend = "";
    int sex;
    int age;
    int level;
    int exp;
    int vip;
    int hits;
    int gold;
    int diamond;

    /** Online reward record (GET_ONLINE_INFO); the reward headers move it on. */
    int onlineState;
    int onlineCount;
    String lastDate = "";
    String lastTime = "";

    final Map<String, JSONObject> settings = new HashMap<>();

    Account(int uid) {
        this.uid = uid;
        this.unionId = String.valueOf(10_000_000 + uid);
        for (String section : SETTING_SECTIONS) {
            settings.put(section, new JSONObject());
        }
    }

    /** Takes the profile keys present in the request (register, UPDATE_USER_BASIC_INFO). */
    void update(JSONObject p) {
        nickName = p.optString("nickName", nickName);
        avatarUrl = p.optString("avatarUrl", p.optString("avatar", avatarUrl));
        region = p.optString("region", region);
        signature = p.optString("signature", signature);
        extend = p.optString("extend", extend);
        sex = p.optInt("sex", sex);
        if (p.has("birthday")) {
            birthday = p.optString("birthday");
            try {
                age = Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
            } catch (DateTimeParseException e) {
                age = p.optInt("age", age);
            }
        }
    }

    JSONObject toJson() {
        try {
            return new JSONObject()
                    .put("uid", uid)
                    .put("unionId", unionId)
                    .put("nickName", nickName)
                    .put("avatarUrl", avatarUrl)
                    .put("sex", sex)
                    .put("birthday", birthday)
                    .put("age", age)
                    .put("region", region)
                    .put("signature", signature)
                    .put("level", level)
                    .put("exp", exp)
                    .put("vip", vip)
                    .put("hits", hits);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

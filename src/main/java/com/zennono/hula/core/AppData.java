/*
 * Keeps the signed-in user's state in static fields (user and session ids, account and profile
 * objects, location, currency and follower counts) and mirrors most of it to Prefs so it lasts
 * across restarts. Getters load lazily: a field still holding its not-loaded value (0, null or -1)
 * is filled from Prefs or the database on first use. Setters write both the field and Prefs.
 * onLogin fills and saves everything in one pass and onLogout resets it, while the two build
 * methods collect device and app details into login and registration requests.
 */
package com.zennono.hula.core;

import android.os.Build;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.LoginReqData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.mgt.AccountDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.SessionDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.tools.Device;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class AppData {

    private static String token;
    private static int uid;
    private static String sid;
    private static Account sAccount;
    private static UserObject sUser;
    private static double sLongitude;
    private static double sLatitude;
    private static String sAddress;
    /**
     * -1 marks "not loaded yet" for the four counters, and any negative value makes its getter
     * reread Prefs.
     */
    private static int sDiamond = -1;
    private static int sGold = -1;
    private static int sFollowing = -1;
    private static int sFollowers = -1;
    private static String hardId;

    public static Integer getUid() {
        // 0 is the not-loaded marker. After onLogout, which also saves 0, every call rereads Prefs
        // and still gets 0.
        if (uid == 0) {
            uid = Prefs.getSavedUserId();
        }

        return uid;
    }

    public static String getSid() {
        if (sid == null) {
            sid = Prefs.getSavedSessionId();
        }

        // Never returns null: a missing saved session id becomes an empty string.
        if (sid == null) {
            sid = "";
        }

        return sid;
    }

    public static int getUnionId() {
        return getUserModel().getUnionId();
    }

    public static String getNickname() {
        return getUserModel().getNickName();
    }

    public static String getAvatarUrl() {
        return getUserModel().getAvatarUrl();
    }

    public static int getGender() {
        return getUserModel().getSex();
    }

    public static double getLatitude() {
        return sLatitude;
    }

    public static double getLongitude() {
        return sLongitude;
    }

    public static String getAddress() {
        return sAddress;
    }

    public static void saveLocation(double latitude, double longitude, String address) {
        sLatitude = latitude;
        sLongitude = longitude;
        sAddress = address;
    }

    public static JSONObject getLocation() {
        JSONObject obj = new JSONObject();
        JsonUtils.putDouble(obj, "lat", sLatitude);
        JsonUtils.putDouble(obj, "lon", sLongitude);
        JsonUtils.putString(obj, "name", sAddress);
        return obj;
    }

    public static String getPushToken() {
        if (token == null) {
            token = Prefs.getSavedPushToken();
        }

        // With no saved push token, the hardware id is used and saved as the token, so later calls
        // find it in Prefs.
        if (StringUtils.isEmpty(token)) {
            setPushToken(Device.getHardwareId());
        }

        return token;
    }

    public static void setPushToken(String token) {
        AppData.token = token;
        Prefs.setSavedPushToken(token);
    }

    public static Account getAccountModel() {
        if (sAccount == null) {
            sAccount = AccountDBManager.getInstance().getAccountInfo();
        }

        return sAccount;
    }

    /**
     * A null user is ignored. Otherwise the user becomes current, its string form is saved to
     * Prefs and it is put into the shared user repository.
     */
    public static void setUserModel(UserObject user) {
        if (user != null) {
            sUser = user;
            Prefs.setSavedUserData(sUser.toString());

            Cache.getUserRepository().put(user);
        }
    }

    public static UserObject getUserModel() {
        // Rebuilt from the saved JSON string when nothing is in memory. After this the field is
        // never null, whatever the saved data held.
        if (sUser == null) {
            String userData = Prefs.getSavedUserData();
            sUser = new UserObject(JsonUtils.toJsonObj(userData));
        }

        return sUser;
    }

    /**
     * Each update method below is read-modify-write: load the current user, change one field, then
     * let setUserModel save it to Prefs and the repository.
     */
    public static void updateUserAvatar(String avatarUrl) {
        UserObject user = getUserModel();
        user.setAvatarUrl(avatarUrl);
        setUserModel(user);
    }

    public static void updateNickname(String nickname) {
        UserObject user = getUserModel();
        user.setNickName(nickname);
        setUserModel(user);
    }

    public static void updateGender(int gender) {
        UserObject user = getUserModel();
        user.setSex(gender);
        setUserModel(user);
    }

    public static void updateAge(int age) {
        UserObject user = getUserModel();
        user.setAge(age);
        setUserModel(user);
    }

    public static void updateBirthDay(String birthday) {
        UserObject user = getUserModel();
        user.setBirthday(birthday);
        setUserModel(user);
    }

    public static void updateSignature(String signature) {
        UserObject user = getUserModel();
        user.setSignature(signature);
        setUserModel(user);
    }

    public static void updateRegion(String region) {
        UserObject user = getUserModel();
        user.setRegion(region);
        setUserModel(user);
    }

    public static void updateLevel(int level) {
        UserObject user = getUserModel();
        user.setLevel(level);
        setUserModel(user);
    }

    public static void updateVip(int vip) {
        UserObject user = getUserModel();
        user.setVip(vip);
        setUserModel(user);
    }

    public static String getRegion() {
        return getUserModel().getRegion();
    }

    public static int getVip() {
        return getUserModel().getVip();
    }

    public static int getLevel() {
        return getUserModel().getLevel();
    }

    public static int getFollowers() {
        // Prefs is read only while the cached value is negative. onLogout sets it to 0, so after
        // logout it stays 0 until setUserSocial is called.
        if (sFollowers < 0) {
            sFollowers = Prefs.getSavedUserFollowers();
        }

        return sFollowers;
    }

    public static int getFollowing() {
        if (sFollowing < 0) {
            sFollowing = Prefs.getSavedUserFollowing();
        }

        return sFollowing;
    }

    /**
     * Memory and Prefs change together, so the lazy getters and later restarts see the same
     * counts.
     */
    public static void setUserSocial(int follower, int following) {
        sFollowers = follower;
        sFollowing = following;
        Prefs.setSavedUserFollowers(follower);
        Prefs.setSavedUserFollowing(following);
    }

    public static int getGold() {
        if (sGold < 0) {
            sGold = Prefs.getSavedUserGold();
        }
        return sGold;
    }

    public static int getDiamond() {
        if (sDiamond < 0) {
            sDiamond = Prefs.getSavedUserDiamond();
        }
        return sDiamond;
    }

    /**
     * Example: after updateCurrency(12, 300), isEnoughGold(300) is true and isEnoughGold(301) is
     * false.
     */
    public static void updateCurrency(int diamond, int gold) {
        sDiamond = diamond;
        sGold = gold;

        Prefs.setSavedUserDiamond(diamond);
        Prefs.setSavedUserGold(gold);
    }

    public static boolean isEnoughGold(int goldNum) {
        // The comparison is inclusive, so holding exactly the required amount counts as enough.
        return getGold() >= goldNum;
    }

    public static boolean isEnoughDiamond(int diamondNum) {
        return getDiamond() >= diamondNum;
    }

    public static boolean needSync(int type, String checkKey) {
        // A key counts as synced only when the stored value for this user, type and key reads as
        // true. Anything else, including no row at all, means a sync is needed.
        return !SessionDBManager.getInstance().getBooleanValue(getUid(), type, checkKey);
    }

    public static void setSyncOK(int type, String checkKey) {
        // Stores the string "true", which needSync reads back as a boolean for the same user, type
        // and key.
        SessionDBManager.getInstance().insertOrUpdate(getUid(), type, checkKey, "true");
    }

    public static void deleteSession(int category, String session) {
        SessionDBManager.getInstance().deleteSession(getUid(), category, session);
    }

    /**
     * Unlike deleteSession, the session and friend clears get only the category and no user id.
     * The path cache is cleared first.
     */
    public static void clearSession(int category) {
        PathManager.clearCache();
        SessionDBManager.getInstance().clearAll(category);
        FriendDBManager.getInstance().clearAll(category);
    }

    /**
     * getPushToken may save a token to Prefs as a side effect of building the request.
     */
    public static LoginReqData buildLoginRequest() {
        LoginReqData data = new LoginReqData();
        data.setUuid(ApolloUtils.getIMEI(App.getContext()));
        data.setAppVersion(String.valueOf(AppConfig.APP_VERSION));
        data.setPhoneModel(Build.MODEL);
        data.setSystemVersion(Build.VERSION.RELEASE);
        data.setSystemName("android");
        data.setDeviceId(AppData.getPushToken());
        data.setChannel(AppConfig.getChannel());
        data.setPlatform(AppConfig.getPlatform());
        data.setHardId(AppData.getHardId());
        data.setLanguage(Language.getLanguage());

        return data;
    }

    public static RegisterReqData buildRegisterRequest() {
        RegisterReqData data = new RegisterReqData();
        data.setChannel(AppConfig.getChannel());
        data.setPlatform(AppConfig.getPlatform());
        data.setDeviceId(AppData.getPushToken());
        data.setUuid(ApolloUtils.getIMEI(App.getContext()));
        data.setAppVersion(String.valueOf(AppConfig.APP_VERSION));
        data.setPhoneModel(Build.MODEL);
        data.setSystemVersion(Build.VERSION.RELEASE);
        data.setSystemName("android");
        data.setHardId(AppData.getHardId());
        data.setLanguage(Language.getLanguage());
        return data;
    }

    public static void saveRegisterInfo(RegisterReqData args, int nextStep) {
        // Only auth type 1 saves its params and next step. Other types change nothing.
        if (args.getAuthType() == 1) {
            Prefs.saveUserRegisterInfo(args.getParams());
            Prefs.setUserRegisterStep(nextStep);
        }
    }

    /**
     * Cached for the life of the process; onLogout does not reset it.
     */
    public static String getHardId() {
        if (hardId == null) {
            hardId = Device.getHardwareId();
        }

        return hardId;
    }

    /**
     * The fields are assigned before setUserModel, so a null user leaves sUser null and the next
     * getUserModel rebuilds it from Prefs.
     */
    public static void onLogin(int uid, String sid, Account account, UserObject user) {
        AppData.uid = uid;
        AppData.sid = sid;
        AppData.sAccount = account;
        AppData.sUser = user;

        AppData.setUserModel(user);

        Prefs.setSavedUserId(uid);
        Prefs.setSavedSessionId(sid);

        // Clears the login state of every stored account before saving this one, so only the
        // latest login is marked.
        AccountDBManager.getInstance().clearLoginState();
        AccountDBManager.getInstance().setAccountInfo(getUid(), account);
        // Keeps at most three saved accounts. A fourth login brings the count to 4, and the row
        // returned by getFirstId is deleted. Each call removes at most one row.
        if (AccountDBManager.getInstance().getAccountCount() > 3) {
            int userId = AccountDBManager.getInstance().getFirstId();
            AccountDBManager.getInstance().deleteItem(userId);
        }
    }

    /**
     * Resets in-memory state and the saved id and session. Stored accounts, the hardware id and
     * the currency values are kept. The push token is cleared only in memory, so the next
     * getPushToken reloads it from Prefs.
     */
    public static void onLogout() {
        uid = 0;
        sid = null;
        token = null;
        sAccount = null;
        sUser = null;
        sLongitude = 0;
        sLatitude = 0;
        sAddress = null;
        sFollowers = 0;
        sFollowing = 0;

        Cache.clear();    //清缓存

        Prefs.setSavedUserId(0);
        Prefs.setSavedSessionId("");
        AccountDBManager.getInstance().clearLoginState();
    }

}

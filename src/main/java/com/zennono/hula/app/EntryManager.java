/*
 * Runs an activity's sign-in and start-up sequence. A version check comes first, then a config
 * update, then either a token login with the stored account or a jump to the entry screens. The
 * public login and register methods start the same sequence from a later step. After a successful
 * login, an optional feature step runs, then a chain of catalogue syncs: tasks, items, vip,
 * levels, permissions, live tags and live themes. Each catalogue is refetched only when its config
 * version is newer than the one saved in Prefs. The chain ends with user settings and the main
 * screen. Every server reply comes back to onReceiveResult keyed by command number, where success
 * calls the next step and failure offers a retry of the same step. mEntryWay and mAccount are
 * shared by all steps and decide the dialogs, the failure routing and what the login reply fills
 * in.
 */
package com.zennono.hula.app;

import android.content.Intent;

import com.zennono.hula.R;
import com.zennono.hula.contact.synchro.FriendsManager;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppConfig;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Config;
import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.ConfigListener;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetFeatureRespData;
import com.zennono.hula.core.data.GetItemListRespData;
import com.zennono.hula.core.data.GetLevelListRespData;
import com.zennono.hula.core.data.GetLiveTagListRespData;
import com.zennono.hula.core.data.GetLiveThemeListRespData;
import com.zennono.hula.core.data.GetPermissionListRespData;
import com.zennono.hula.core.data.GetQuestListRespData;
import com.zennono.hula.core.data.GetUserSettingRespData;
import com.zennono.hula.core.data.GetVipListRespData;
import com.zennono.hula.core.data.LoginReqData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.data.VersionData;
import com.zennono.hula.core.data.VersionReqData;
import com.zennono.hula.core.data.VersionRespData;
import com.zennono.hula.core.data.constant.AuthType;
import com.zennono.hula.core.db.mgt.AccountDBManager;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.mgt.LevelDBManager;
import com.zennono.hula.core.db.mgt.PermissionDBManager;
import com.zennono.hula.core.db.mgt.QuestDBManager;
import com.zennono.hula.core.db.mgt.TagDBManager;
import com.zennono.hula.core.db.mgt.ThemeDBManager;
import com.zennono.hula.core.db.mgt.VipDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.db.model.Level;
import com.zennono.hula.core.db.model.LiveTag;
import com.zennono.hula.core.db.model.LiveTheme;
import com.zennono.hula.core.db.model.Permission;
import com.zennono.hula.core.db.model.Quest;
import com.zennono.hula.core.db.model.Vip;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.NetworkUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.fcm.FirebaseLog;

import java.util.List;

import org.json.JSONObject;

/**
 * Implements HttpReceiver so every API call below can pass this as its receiver, and
 * ConfigListener so the config update in checkConfig reports back through onConfigFinish or
 * onConfigError.
 */
public class EntryManager implements HttpReceiver, ConfigListener {

    /**
     * Entry ways are stored in mEntryWay by each public entry point. They pick the loading text,
     * the branch taken when a login or register reply fails, whether the session is cleared on
     * login, and whether the main screen is opened at the end.
     */
    public static final int ENTRY_SPLASH_LOGIN = 1;
    public static final int ENTRY_ACCOUNT_LOGIN = 2;
    public static final int ENTRY_OTHER_LOGIN = 3;
    public static final int ENTRY_PHONE_LOGIN = 4;
    public static final int ENTRY_STATIC_LOGIN = 5;
    public static final int ENTRY_PHONE_REGISTER = 6;
    public static final int ENTRY_OTHER_REGISTER = 7;
    public static final int ENTRY_FEATURE = 8;

    /**
     * Sent as the version field of the version check request, the one whose reply is handled under
     * case 1.
     */
    private static final int CONFIG_VERSION = 36;

    /**
     * Set to null by onDestroy, and onReceiveResult then drops any reply that arrives later, so
     * steps never run against a destroyed activity.
     */
    private BaseActivity mActivity;
    private EntryListener mListener;

    /**
     * Built or loaded before each auth request and then completed by the login or register reply
     * (uid, sid, union id, state, time, key) before it is handed to AppData.onLogin.
     */
    private Account mAccount;
    /**
     * Kept only so a 1115 reply to a phone login can pass the same captcha on to the name screen.
     */
    private String mCaptcha;

    /**
     * Set only by registerBy3 and read only by the 1107 branch of the register reply, which
     * retries as a login.
     */
    private String mTpUid;
    /**
     * Set by the third-party loginWith and passed to the listener's onOtherRegister when that
     * login gets a 1115 reply.
     */
    private int mAuthType;
    private int mEntryWay;
    /**
     * Paging offsets for the task and item lists. Each is reset to 0 when its version bump starts
     * a refetch and advanced by the size of every page that arrives.
     */
    private int mTaskStart;
    private int mItemStart;

    /**
     * The tip dialog is created once and reused for every message, while the update dialog is
     * built anew each time it is shown.
     */
    private MessageDialog mTipDialog;
    private MessageDialog mUpdateDialog;

    /**
     * No listener is set here. setListener is optional, because the listener is only called on a
     * 1115 reply to a third-party login.
     */
    public EntryManager(BaseActivity activity) {
        mActivity = activity;
    }

    public void setListener(EntryListener listener) {
        mListener = listener;
    }

    /**
     * The only entry point that starts with the version check. The reply then moves on to config
     * and to checkLogin, so the stored account is loaded there and not taken from the caller.
     */
    public void loginWith(int way) {
        mEntryWay = way;
        checkVersion();
    }

    /**
     * This logs in with a stored login key using AuthType.ACCOUNT. A null account is ignored.
     */
    public void loginWith(int way, Account account) {
        if (account != null) {
            mEntryWay = way;
            mAccount = account;
            showLoadingDialog();
            LoginReqData req = AppData.buildLoginRequest();
            req.setCode(mAccount.getLoginCode());
            req.setPrincipal(mAccount.getAccount());
            req.setCredential(mAccount.getLoginKey());
            req.setAuthType(AuthType.ACCOUNT);
            API.authApi(this, (byte) 11, req);
        }
    }

    /**
     * The captcha is sent as the credential with AuthType.AUTH_CODE and is kept for the name screen
     * if the server answers 1115.
     */
    public void loginWith(int way, Account account, String captcha) {
        if (account != null) {
            mEntryWay = way;
            mAccount = account;
            mCaptcha = captcha;
            showLoadingDialog();
            LoginReqData req = AppData.buildLoginRequest();
            req.setCode(mAccount.getLoginCode());
            req.setPrincipal(mAccount.getAccount());
            req.setCredential(mCaptcha);
            req.setAuthType(AuthType.AUTH_CODE);
            API.authApi(this, (byte) 11, req);
        }
    }

    /**
     * The third-party id is used as both principal and credential. A fresh Account carrying that
     * id and type is built first so the 1111 reply has something to fill in.
     */
    public void loginWith(int way, String tpUid, int authType) {
        mEntryWay = way;
        mAuthType = authType;
        mAccount = new Account();
        mAccount.setAccount(tpUid);
        mAccount.setLoginType(authType);
        showLoadingDialog();
        LoginReqData req = AppData.buildLoginRequest();
        req.setPrincipal(tpUid);
        req.setCredential(tpUid);
        req.setAuthType(authType);
        API.authApi(this, (byte) 11, req);
    }

    /**
     * The phone registration is keyed by mobile and country code, so a failed reply can reopen the
     * phone screen with that account. The reply is handled under case 10.
     */
    public void registerBy(int way, RegisterReqData req) {
        if (req != null) {
            mEntryWay = way;
            mAccount = new Account();
            mAccount.setAccount(req.getMobile());
            mAccount.setLoginCode(req.getCountryCode());
            mAccount.setLoginType(req.getAuthType());
            showLoadingDialog();
            API.authApi(this, (byte) 10, req);
        }
    }

    /**
     * Keeps the third-party id so that a 1107 reply can fall back to logging in with it instead of
     * registering.
     */
    public void registerBy3(int way, RegisterReqData req) {
        if (req != null) {
            mEntryWay = way;
            mTpUid = req.getTpUid();
            mAccount = new Account();
            mAccount.setAccount(req.getUserName());
            mAccount.setLoginType(req.getAuthType());
            showLoadingDialog();
            API.authApi(this, (byte) 10, req);
        }
    }

    /**
     * The reply (case 1) stores the client and config data that every later version comparison
     * reads. It then shows the update dialog or moves on to checkConfig.
     */
    private void checkVersion() {
        showLoadingDialog();
        VersionReqData req = new VersionReqData();
        req.setVersion(CONFIG_VERSION);
        req.setChannel(AppConfig.getChannel());
        req.setPlatform(AppConfig.getPlatform());
        req.setPackageId(AppData.getHardId());
        API.authApi(this, (byte) 1, req);
    }

    /**
     * LanguageManager.update reports back to this object, and onConfigFinish continues with
     * checkLogin.
     */
    private void checkConfig() {
        showLoadingDialog();
        LanguageManager.update(this);
    }

    @Override
    public void onConfigFinish() {
        checkLogin();
    }

    @Override
    public void onConfigError() {
        dismissLoadingDialog();
        // Confirming the tip runs the config update again. While offline, the same dialog shows
        // the network message but still retries on confirm.
        showTipDialog(R.string.sync_data_failed, () -> checkConfig());
    }

    /**
     * An auto-login reuses the stored sid with AuthType.TOKEN. A missing stored account goes to the
     * entry screens instead.
     */
    private void checkLogin() {
        // A stored account gets a token login under command 11, so its reply goes through the same
        // login branch as a manual login.
        mAccount = AccountDBManager.getInstance().getAccountInfo();
        if (mAccount != null) {
            showLoadingDialog();
            LoginReqData req = AppData.buildLoginRequest();
            req.setPrincipal(mAccount.getAccount());
            req.setCode(mAccount.getLoginCode());
            req.setSid(mAccount.getSid());
            req.setAuthType(AuthType.TOKEN);
            API.authApi(this, (byte) 11, req);
        } else if (mEntryWay == ENTRY_STATIC_LOGIN){
            dismissLoadingDialog();
            showTipDialog(R.string.login_expired, () -> startEntryActivity());
        } else {
            dismissLoadingDialog();
            startEntryActivity();
            mActivity.finish();
        }
    }

    /**
     * Opens the account screen when any account is stored in the database, and the plain entry
     * screen otherwise.
     */
    private void startEntryActivity() {
        if (AccountDBManager.getInstance().existsAccount()) {
            Navigation.startAccountActivity(mActivity);
        } else {
            Navigation.startEntryActivity(mActivity);
        }
    }

    /**
     * Starts the catalogue sync directly with the given way, skipping version, config, login and
     * the feature check. It still ends with the user settings request.
     */
    public void syncData(int way) {
        mEntryWay = way;
        syncTaskList();
    }

    /**
     * Reads "version" from the task config object. A missing object gives 0, so the task step is
     * skipped whenever the saved version is 0 or more.
     */
    private int newTaskVersion() {
        JSONObject configs = Config.getJSONObject(LanguageManager.CONFIG_TASK);
        return configs != null ? configs.optInt("version") : 0;
    }

    /**
     * Step one of the sync chain. For example, a saved version of 3 and a config version of 4
     * cause a clear and a refetch, while equal versions pass straight to items.
     */
    private void syncTaskList() {
        int newVersion = newTaskVersion();
        if (Prefs.getTaskVersion() < newVersion) {
            // The table is cleared before paging starts because every page is inserted on top of
            // what is already there, and the offset restarts at 0 to match.
            QuestDBManager.getInstance().clearAll();
            mTaskStart = 0;
            getTaskList();
        } else {
            syncItemList();
        }
    }

    /**
     * Asks for one page starting at mTaskStart. Case -31 keeps calling this until the offset
     * reaches the reported count.
     */
    private void getTaskList() {
        showLoadingDialog();
        CommonGeneralReqData req = CommonGeneralReqData.newInstance();
        req.setStart(mTaskStart);
        req.put("type", 1);
        API.userApi(this, (byte) -31, req);
    }

    private int newItemVersion() {
        JSONObject configs = Config.getJSONObject(LanguageManager.CONFIG_ITEM);
        return configs != null ? configs.optInt("version") : 0;
    }

    /**
     * Same pattern as the task step: clear, restart the offset and page through, or skip to vip
     * when the saved version is current.
     */
    private void syncItemList() {
        int newVersion = newItemVersion();
        if (Prefs.getItemVersion() < newVersion) {
            ItemDBManager.getInstance().clearAll();
            mItemStart = 0;
            getItemList();
        } else {
            syncVipList();
        }
    }

    private void getItemList() {
        showLoadingDialog();
        CommonGeneralReqData req = CommonGeneralReqData.newInstance();
        req.setStart(mItemStart);
        req.put("type", 1);
        API.userApi(this, (byte) -20, req);
    }

    /**
     * The vip and level versions are read as plain config ints, not from a config object as the
     * other versions are.
     */
    private int newVipVersion() {
        return Config.getInt("vip_version");
    }

    /**
     * The vip list arrives in a single reply (case -67), so there is no offset to reset here.
     */
    private void syncVipList() {
        int newVersion = newVipVersion();
        if (Prefs.getVipVersion() < newVersion) {
            VipDBManager.getInstance().clearAll();
            getVipList();
        } else {
            syncLevelList();
        }
    }

    private void getVipList() {
        showLoadingDialog();
        API.userApi(this, (byte) -67, CommonGeneralReqData.newInstance());
    }

    private int newLevelVersion() {
        return Config.getInt("level_version");
    }

    /**
     * The level list also arrives in one reply (case -68), then the chain moves on to permissions.
     */
    private void syncLevelList() {
        int newVersion = newLevelVersion();
        if (Prefs.getLevelVersion() < newVersion) {
            LevelDBManager.getInstance().clearAll();
            getLevelList();
        } else {
            syncPermissionList();
        }
    }

    private void getLevelList() {
        showLoadingDialog();
        API.userApi(this, (byte) -68, CommonGeneralReqData.newInstance());
    }

    private int newPermissionVersion() {
        JSONObject configs = Config.getJSONObject(LanguageManager.CONFIG_PERMISSION);
        return configs != null ? configs.optInt("version") : 0;
    }

    /**
     * The permission list arrives in one reply (case -70), then the chain moves on to live tags.
     */
    private void syncPermissionList() {
        int newVersion = newPermissionVersion();
        if (Prefs.getPermissionVersion() < newVersion) {
            PermissionDBManager.getInstance().clearAll();
            getPermissionList();
        } else {
            syncLiveTagList();
        }
    }

    private void getPermissionList() {
        showLoadingDialog();
        API.userApi(this, (byte) -70, CommonGeneralReqData.newInstance());
    }

    private int newLiveTagVersion() {
        JSONObject configs = Config.getJSONObject(LanguageManager.CONFIG_TAG);
        return configs != null ? configs.optInt("version") : 0;
    }

    /**
     * The tag list is requested from the live API, and its reply (case -69) continues with live
     * themes.
     */
    private void syncLiveTagList() {
        int newVersion = newLiveTagVersion();
        if (Prefs.getLiveTagVersion() < newVersion) {
            TagDBManager.getInstance().clearAll();
            getLiveTagList();
        } else {
            syncLiveThemeList();
        }
    }

    private void getLiveTagList() {
        showLoadingDialog();
        API.liveApi(this, (byte) -69, CommonGeneralReqData.newInstance());
    }

    private int newLiveThemeVersion() {
        JSONObject configs = Config.getJSONObject(LanguageManager.CONFIG_THEME);
        return configs != null ? configs.optInt("version") : 0;
    }

    /**
     * The last catalogue step. When it is skipped, the chain goes straight to the user settings
     * request.
     */
    private void syncLiveThemeList() {
        int newVersion = newLiveThemeVersion();
        if (Prefs.getLiveThemeVersion() < newVersion) {
            ThemeDBManager.getInstance().clearAll();
            getLiveThemeList();
        } else {
            getUserSetting();
        }
    }

    private void getLiveThemeList() {
        showLoadingDialog();
        API.liveApi(this, (byte) -75, CommonGeneralReqData.newInstance());
    }

    /**
     * The final request of every sync path. Its reply (case 22) saves the settings and opens the
     * main screen.
     */
    private void getUserSetting() {
        showLoadingDialog();
        API.userApi(this, (byte) 22, GeneralReqData.newInstance());
    }

    /**
     * The feature screen is chosen only when the login's extend JSON has a "feature" key whose int
     * value is 0. Empty or unparsable text, a missing key or any other value goes straight to the
     * sync. For example, {"feature":0} shows the features and {"feature":1} syncs.
     */
    private void checkFeatureStep(String extend) {
        boolean showFeature = false;
        if (!StringUtils.isEmpty(extend)) {
            JSONObject json = JsonUtils.toJsonObj(extend);
            if (json != null) {
                if (json.has("feature")) {
                    showFeature = json.optInt("feature") == 0;
                }
            }
        }
        if (showFeature) {
            getFeatureList();
        } else {
            syncTaskList();
        }
    }

    /**
     * The reply is handled under case -44. On success it opens the feature screen and does not
     * continue the sync chain, and on failure it falls back to the sync.
     */
    private void getFeatureList() {
        showLoadingDialog();
        CommonGeneralReqData req = CommonGeneralReqData.newInstance();
        req.put("uid", AppData.getUid());
        req.put("language", Language.getLanguage());
        API.locationApi(this, (byte) -44, req);
    }

    @Override
    public void onReceiveResult(int cmd, BaseRespData resp) {
        // Replies that arrive after onDestroy are ignored, because every branch below uses the
        // activity.
        if (mActivity == null) return;
        switch (cmd) {
            case 1:
                // Client and config are stored before anything else so that the config update and
                // all later version checks read the new values. When isResult is true the update
                // dialog takes over, otherwise the config check runs.
                if (resp.isSuccess()) {
                    VersionRespData data = (VersionRespData) resp;
                    Config.setClient(data.getClient());
                    Config.setConfig(data.getConfig());
                    if (data.isResult()) {
                        dismissLoadingDialog();
                        showUpdateDialog(data.getVersion());
                    } else {
                        checkConfig();
                    }
                } else {
                    dismissLoadingDialog();
                    showTipDialog(R.string.get_version_info_error, () -> checkVersion());
                }
                break;
            case 10:
                // 1110: registration accepted
                if (resp.getCode() == 1110) {
                    // On success the account is filled in the same way as for a login, the saved
                    // register progress and captcha are cleared, and the flow goes straight to the
                    // feature list without checking extend.
                    EntryRespData data = (EntryRespData) resp;
                    UserObject user = data.getUserModel();
                    if (mAccount != null) {
                        mAccount.setUnionId(user.getUnionId());
                        mAccount.setUid(data.getUid());
                        mAccount.setSid(data.getSid());
                        mAccount.setLoginState(Account.STATE_LOGIN);
                        mAccount.setLoginTime(System.currentTimeMillis());
                        if (!StringUtils.isEmpty(data.getPassword())) {
                            mAccount.setLoginKey(data.getPassword());
                        }

                        AppData.onLogin(data.getUid(), data.getSid(), mAccount, user);
                        AppData.updateCurrency(data.getDiamond(), data.getGold());
                        App.getApp(mActivity).onUserLogin();
                        FriendsManager.getInstance().sync();

                        Prefs.setUserRegisterStep(0);
                        Prefs.saveUserRegisterInfo("");
                        Prefs.saveCaptchaInfo("");

                        FirebaseLog.onRegisterOK();
                        UserLog.postSuccess(mAccount, "register_ok");

                        getFeatureList();
                    }
                } else if(resp.getCode() == 1017 || resp.getCode() == 1118){
                    // For a phone registration, both of these codes lead back to the phone screen
                    // with the account that was built. Other ways only show the server message.
                    if (mEntryWay == ENTRY_PHONE_REGISTER) {
                        dismissLoadingDialog();
                        Navigation.startPhoneActivity(mActivity, mAccount);
                    } else {
                        mActivity.showToast(resp.getDesc());
                        dismissLoadingDialog();
                    }
                } else if (resp.getCode() == 1107) {
                    // third-party registration falls back to a login with the same id
                    if (mEntryWay == ENTRY_PHONE_REGISTER) {
                        // For a phone registration, the saved register step and info are also
                        // reset before the phone screen reopens.
                        mActivity.showToast(resp.getDesc());
                        dismissLoadingDialog();
                        Prefs.setUserRegisterStep(0);
                        Prefs.saveUserRegisterInfo("");
                        Navigation.startPhoneActivity(mActivity, mAccount);
                    } else {
                        loginWith(mEntryWay, mTpUid, mAuthType);
                    }
                } else {
                    // Any other code: a phone registration is reset and returned to the phone
                    // screen, as in the 1107 case, while other ways only show the server message.
                    if (mEntryWay == ENTRY_PHONE_REGISTER) {
                        mActivity.showToast(resp.getDesc());
                        dismissLoadingDialog();
                        Prefs.setUserRegisterStep(0);
                        Prefs.saveUserRegisterInfo("");
                        Navigation.startPhoneActivity(mActivity, mAccount);
                    } else {
                        mActivity.showToast(resp.getDesc());
                        dismissLoadingDialog();
                    }
                }
                break;
            case 11:
                // 1111: login accepted
                if (resp.getCode() == 1111) {
                    EntryRespData data = (EntryRespData) resp;
                    UserObject user = data.getUserModel();
                    if (mAccount != null) {
                        mAccount.setUnionId(user.getUnionId());
                        mAccount.setUid(data.getUid());
                        mAccount.setSid(data.getSid());
                        mAccount.setLoginState(Account.STATE_LOGIN);
                        mAccount.setLoginTime(System.currentTimeMillis());
                        if (!StringUtils.isEmpty(data.getPassword())) {
                            mAccount.setLoginKey(data.getPassword());
                        }
                        // Every way except the splash login clears the session for the returned
                        // uid before AppData.onLogin records the new one.
                        if (mEntryWay != ENTRY_SPLASH_LOGIN) {
                            AppData.clearSession(data.getUid());
                        }
                        Prefs.saveCaptchaInfo("");

                        AppData.onLogin(data.getUid(), data.getSid(), mAccount, user);
                        AppData.updateCurrency(data.getDiamond(), data.getGold());
                        App.getApp(mActivity).onUserLogin();

                        FirebaseLog.onLoginOK();
                        UserLog.postSuccess(mAccount, "login_ok");

                        checkFeatureStep(data.getExtend());
                        // Returning here skips the shared failure handling below the if-chain.
                        return;
                    }
                } else if (resp.getCode() == 1115) {
                    // A phone login opens the name screen with the account and captcha. A
                    // third-party login hands off to the listener. Other ways fall through to the
                    // failure handling.
                    if (mEntryWay == ENTRY_PHONE_LOGIN) {
                        Navigation.startNameActivity(mActivity, mAccount, mCaptcha);
                        return;
                    } else if (mEntryWay == ENTRY_OTHER_LOGIN) {
                        if (mListener != null) {
                            mListener.onOtherRegister(mAuthType);
                        }
                        return;
                    }
                } else if (resp.getCode() == 1104) {
                    // For an account login, the expiry tip can be cancelled, and confirming it
                    // opens the entry screen.
                    if (mEntryWay == ENTRY_ACCOUNT_LOGIN) {
                        String desc = mActivity.getString(R.string.login_expired);
                        String ok = mActivity.getString(R.string.confirm);
                        showTipDialog(desc, ok, true, () -> Navigation.startEntryActivity(mActivity));
                        dismissLoadingDialog();
                        return;
                    }
                }
                // Reached by any other code, and also by 1115 or 1104 under ways those branches
                // don't handle, and by 1111 when mAccount is null. A splash login moves to the
                // entry screens, while a static login offers a retry of checkLogin.
                if (mEntryWay == ENTRY_SPLASH_LOGIN) {
                    dismissLoadingDialog();
                    startEntryActivity();
                } else if (mEntryWay == ENTRY_STATIC_LOGIN) {
                    dismissLoadingDialog();
                    showTipDialog(R.string.sync_data_failed, () -> checkLogin());
                } else if (mEntryWay == ENTRY_ACCOUNT_LOGIN) {
                    dismissLoadingDialog();
                    showTipDialog(R.string.res_code_1005, R.string.confirm, null);
                } else if (mEntryWay == ENTRY_PHONE_LOGIN) {
                    dismissLoadingDialog();
                    showTipDialog(resp.getDesc(), R.string.confirm, null);
                } else if (mEntryWay == ENTRY_OTHER_LOGIN) {
                    dismissLoadingDialog();
                    showTipDialog(resp.getDesc(), R.string.confirm, null);
                } else {
                    dismissLoadingDialog();
                }
                break;
            case -31:
                // Paging example: with a count of 45 and pages of 20, the offset goes 20, 40, 45.
                // At 45 the next page is not asked for, and the version is saved.
                if (resp.isSuccess()) {
                    GetQuestListRespData data = (GetQuestListRespData) resp;
                    List<Quest> list = data.getList();
                    if (list != null && !list.isEmpty()) {
                        QuestDBManager.getInstance().insertList(list);
                        mTaskStart += list.size();
                    }
                    if (mTaskStart < data.getCount()) {
                        getTaskList();
                    } else {
                        // The version is saved only after the last page, so a sync that stops
                        // midway is redone from the start on the next run.
                        Prefs.saveTaskVersion(newTaskVersion());
                        syncItemList();
                    }
                } else {
                    dismissLoadingDialog();
                    showTipDialog(R.string.sync_data_failed, () -> syncTaskList());
                }
                break;
            case -20:
                if (resp.isSuccess()) {
                    GetItemListRespData data = (GetItemListRespData) resp;
                    List<Item> list = data.getList();
                    if (list != null && !list.isEmpty()) {
                        ItemDBManager.getInstance().insertList(list);
                        mItemStart += list.size();
                    }
                    if (mItemStart < data.getCount()) {
                        getItemList();
                    } else {
                        Prefs.saveItemVersion(newItemVersion());
                        syncVipList();
                    }
                } else {
                    dismissLoadingDialog();
                    showTipDialog(R.string.sync_data_failed, () -> syncItemList());
                }
                break;
            case -67:
                if (resp.isSuccess()) {
                    GetVipListRespData data = (GetVipListRespData) resp;
                    List<Vip> list = data.getList();
                    if (list != null && !list.isEmpty()) {
                        // A single reply holds the whole vip list, so the version is saved as soon
                        // as it arrives, even when the list is empty.
                        VipDBManager.getInstance().insetList(list);
                    }
                    Prefs.saveVipVersion(newVipVersion());
                    syncLevelList();
                } else {
                    dismissLoadingDialog();
                    showTipDialog(R.string.sync_data_failed, () -> syncVipList());
                }
                break;
            case -68:
                if (resp.isSuccess()) {
                    GetLevelListRespData data = (GetLevelListRespData) resp;
                    List<Level> list = data.getList();
                    if (list != null && !list.isEmpty()) {
                        LevelDBManager.getInstance().insetList(list);
                    }
                    Prefs.saveLevelVersion(newLevelVersion());
                    syncPermissionList();
                } else {
                    dismissLoadingDialog();
                    showTipDialog(R.string.sync_data_failed, () -> syncLevelList());
                }
                break;
            case -70:
                if (resp.isSuccess()) {
                    GetPermissionListRespData data = (GetPermissionListRespData) resp;
                    List<Permission> list = data.getList();
                    if (list != null && !list.isEmpty()) {
                        PermissionDBManager.getInstance().insertList(list);
                    }
                    Prefs.savePermissionVersion(newPermissionVersion());
                    syncLiveTagList();
                } else {
                    dismissLoadingDialog();
                    showTipDialog(R.string.sync_data_failed, () -> syncPermissionList());
                }
                break;
            case -69:
                if (resp.isSuccess()) {
                    GetLiveTagListRespData data = (GetLiveTagListRespData) resp;
                    List<LiveTag> list = data.getList();
                    if (list != null && !list.isEmpty()) {
                        TagDBManager.getInstance().insertList(list);
                    }
                    Prefs.saveLiveTagVersion(newLiveTagVersion());
                    syncLiveThemeList();
                } else {
                    dismissLoadingDialog();
                    showTipDialog(R.string.sync_data_failed, () -> syncLiveTagList());
                }
                break;
            case -75:
                if (resp.isSuccess()) {
                    GetLiveThemeListRespData data = (GetLiveThemeListRespData) resp;
                    List<LiveTheme> list = data.getList();
                    if (list != null && !list.isEmpty()) {
                        // Like the other single-reply lists, an empty or null theme list still
                        // saves the version and moves on.
                        ThemeDBManager.getInstance().insertList(data.getList());
                    }
                    Prefs.saveLiveThemeVersion(newLiveThemeVersion());
                    getUserSetting();
                } else {
                    dismissLoadingDialog();
                    showTipDialog(R.string.sync_data_failed, () -> syncLiveThemeList());
                }
                break;
            case 22:
                if (resp.isSuccess()) {
                    GetUserSettingRespData data = (GetUserSettingRespData) resp;
                    // The settings are saved before navigating. A static login stays on the
                    // current screen and only closes the loading dialog.
                    UserSetting.save(data);
                    dismissLoadingDialog();
                    if (mEntryWay != ENTRY_STATIC_LOGIN) {
                        Navigation.startMainActivity(mActivity, getParams());
                    }
                } else {
                    dismissLoadingDialog();
                    showTipDialog(R.string.sync_data_failed, () -> getUserSetting());
                }
                break;
            case -44:
                if (resp.isSuccess()) {
                    GetFeatureRespData data = (GetFeatureRespData) resp;
                    // Success opens the feature screen and posts the log. The sync chain is not
                    // continued from this branch.
                    Navigation.startFeatureActivity(mActivity, data);
                    UserLog.postSuccess(mAccount, "feature_ok");
                } else {
                    dismissLoadingDialog();
                    // A failed feature request is not retried. The sync chain starts instead.
                    syncTaskList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the "params" string extra of the activity's intent to pass on to the main screen, or
     * null when the activity or intent is missing.
     */
    private String getParams() {
        if (mActivity != null) {
            Intent intent = mActivity.getIntent();
            if (intent != null) {
                return intent.getStringExtra("params");
            }
        }
        return null;
    }

    /**
     * Picks the loading text by entry way. Splash, feature and any other way show nothing, but the
     * dismiss calls elsewhere still run.
     */
    private void showLoadingDialog() {
        switch (mEntryWay) {
            case ENTRY_ACCOUNT_LOGIN:
            case ENTRY_OTHER_LOGIN:
            case ENTRY_PHONE_LOGIN:
                mActivity.showLoadingDialog(R.string.logining);
                break;
            case ENTRY_STATIC_LOGIN:
                mActivity.showLoadingDialog(R.string.get_data_now);
                break;
            case ENTRY_PHONE_REGISTER:
                mActivity.showLoadingDialog();
                break;
            case ENTRY_OTHER_REGISTER:
                mActivity.showLoadingDialog(R.string.register_now);
                break;
        }
    }

    private void dismissLoadingDialog() {
        if (mActivity != null) {
            mActivity.dismissLoadingDialog();
        }
    }

    /**
     * The shortest overload uses a retry button. All overloads end in the four-argument one with a
     * dialog that can't be cancelled, except the 1104 tip.
     */
    private void showTipDialog(int content, MessageDialog.OnDialogConfirmListener listener) {
        showTipDialog(content, R.string.retry, listener);
    }

    private void showTipDialog(int content, int button, MessageDialog.OnDialogConfirmListener listener) {
        String desc = mActivity.getString(content);
        showTipDialog(desc, button, listener);
    }

    private void showTipDialog(String content, int button, MessageDialog.OnDialogConfirmListener listener) {
        String ok = mActivity.getString(button);
        showTipDialog(content, ok, false, listener);
    }

    /**
     * The single tip dialog is created lazily and marked not cancelable, so only its buttons close
     * it.
     */
    private void showTipDialog(String content, String button, boolean cancelable, MessageDialog.OnDialogConfirmListener listener) {
        if (mTipDialog == null) {
            mTipDialog = new MessageDialog(mActivity);
            mTipDialog.setCancelable(false);
        }
        // While offline, the network message replaces the given content and the cancel button is
        // hidden. Confirm still runs the given listener, so the retry happens once the user
        // presses it.
        if (!NetworkUtils.isConnected(mActivity)) {
            mTipDialog.setContent(mActivity.getString(R.string.network_connection_tip));
            mTipDialog.setCancelBtn(null);
        } else {
            mTipDialog.setContent(content);
            if (cancelable) {
                mTipDialog.setCancelBtn(mActivity.getString(R.string.cancel));
            } else {
                mTipDialog.setCancelBtn(null);
            }
        }
        // Cancelling only closes the loading dialog and does not retry, so the flow stops at that
        // point.
        mTipDialog.setOnDialogCancelListener(() -> dismissLoadingDialog());
        mTipDialog.setConfirmBtn(button);
        mTipDialog.setOnDialogConfirmListener(listener);
        mTipDialog.show();
    }

    /**
     * Confirm always opens the store page. An optional update (mandatory 0) can be cancelled,
     * which continues with checkConfig. A mandatory one has no cancel button, so the flow can't go
     * on from here. Null data shows nothing.
     */
    private void showUpdateDialog(VersionData data) {
        if (data != null) {
            String desc = StringUtils.format(mActivity.getString(R.string.app_update_content), data.getName(), data.getSize());
            String cancel = mActivity.getString(R.string.app_update_cancel);
            mUpdateDialog = new MessageDialog(mActivity);
            mUpdateDialog.setTitleText(R.string.app_update_title);
            mUpdateDialog.setContent(desc);
            mUpdateDialog.setCancelable(false);
            mUpdateDialog.setConfirmBtn(R.string.app_update_confirm);
            mUpdateDialog.setOnDialogConfirmListener(() -> Navigation.openGooglePlay(mActivity));
            if (data.getMandatory() == 0) {
                mUpdateDialog.setCancelBtn(cancel);
                mUpdateDialog.setOnDialogCancelListener(() -> checkConfig());
            } else {
                mUpdateDialog.setCancelBtn(null);
                mUpdateDialog.setOnDialogCancelListener(null);
            }
            mUpdateDialog.show();
        }
    }

    /**
     * Closes both dialogs and drops the activity and account so late replies are ignored. It also
     * resets the paging offsets so a later sync starts at 0.
     */
    public void onDestroy() {
        if (mTipDialog != null) {
            mTipDialog.dismiss();
            mTipDialog = null;
        }
        if (mUpdateDialog != null) {
            mUpdateDialog.dismiss();
            mUpdateDialog = null;
        }
        mActivity = null;
        mAccount = null;
        mTaskStart = 0;
        mItemStart = 0;
    }

}

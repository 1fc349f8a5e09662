/*
 * Receives Firebase push messages and, before handing each one to FirebaseHandler for display,
 * refreshes the stored account's login with the server at most once per calendar day. The daily
 * check uses the login time saved by AccountDBManager, which loginBackground updates before it
 * sends the token login request.
 */
package com.zennono.hula.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.LoginReqData;
import com.zennono.hula.core.data.constant.AuthType;
import com.zennono.hula.core.db.mgt.AccountDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.tools.DateTime;

public class FirebaseService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Runs before the notification is built, so a push can renew the session even when the app
        // is not in the foreground.
        loginBackground();
        FirebaseHandler.handleMessage(this, message);
    }

    private void loginBackground() {
        AccountDBManager manager = AccountDBManager.getInstance();
        Account account = manager.getAccountInfo();
        if (account != null) {
            long loginTime = account.getLoginTime();
            // Only a stored login time from an earlier day triggers the request; a second push on
            // the same day does nothing here.
            if (!DateTime.isToday(loginTime)) {
                // The stored time is updated before the request is sent, so later pushes that day
                // skip the login even if this request fails.
                manager.updateTime(account.getUid(), System.currentTimeMillis());
                LoginReqData data = AppData.buildLoginRequest();
                data.setPrincipal(account.getAccount());
                data.setCode(account.getLoginCode());
                data.setSid(account.getSid());
                data.setAuthType(AuthType.TOKEN);
                data.setAuto(true);
                // The result is ignored because the callback is null.
                API.authApi(null, (byte) 11, data);
            }
        }
    }

    /**
     * Adds no handling beyond the base class.
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
}

package com.zennono.hula.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.data.constant.AuthType;

import java.util.Collections;

/**
 * Facebook log-in through the Facebook SDK. Results go to the PlatformCallback as the entry
 * screens read them: 1 with "type" and "userId" (log-in) or "data" (registration), -1 with
 * "error", 0 when cancelled.
 */
class Facebook {

    /** The auth type of a Facebook account. */
    static final int TYPE = AuthType.FACEBOOK;

    private static CallbackManager sCallbackManager;

    static void startLogin(Activity activity, PlatformCallback callback) {
        onDestroy();
        sCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(sCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", TYPE);
                bundle.putString("userId", result.getAccessToken().getUserId());
                callback.onCallback(1, bundle);
            }

            @Override
            public void onCancel() {
                callback.onCallback(0, null);
            }

            @Override
            public void onError(FacebookException error) {
                onFailed(callback, error.getMessage());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    /**
     * Reads the logged-in user's id and name, which a new account is registered with.
     */
    static void startRegister(PlatformCallback callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            onFailed(callback, "no access token");
            return;
        }
        GraphRequest.newMeRequest(token, (object, response) -> {
            if (object == null) {
                onFailed(callback, response.getError() != null ? response.getError().getErrorMessage() : null);
                return;
            }
            RegisterReqData data = new RegisterReqData();
            data.setAuthType(TYPE);
            data.setTpUid(object.optString("id", token.getUserId()));
            data.setUserName(object.optString("name"));
            data.setNickName(object.optString("name"));
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", data);
            callback.onCallback(1, bundle);
        }).executeAsync();
    }

    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sCallbackManager != null) {
            sCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    static void onDestroy() {
        if (sCallbackManager != null) {
            LoginManager.getInstance().unregisterCallback(sCallbackManager);
            sCallbackManager = null;
        }
    }

    private static void onFailed(PlatformCallback callback, String error) {
        Bundle bundle = new Bundle();
        bundle.putString("error", error);
        callback.onCallback(-1, bundle);
    }
}

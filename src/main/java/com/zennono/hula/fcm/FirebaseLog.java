/*
 * Sends two Firebase Analytics events, app_login and app_register, each with the current AppData
 * uid and the ApolloUtils serial id in its bundle.
 */
package com.zennono.hula.fcm;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.utils.ApolloUtils;

public class FirebaseLog {

    /**
     * Both values are read at call time, so the event carries whatever uid AppData holds at that
     * moment.
     */
    public static void onLoginOK() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(App.getContext());
        Bundle bundle = new Bundle();
        bundle.putInt("userId", AppData.getUid());
        bundle.putString("dsId", ApolloUtils.getSerialId());
        analytics.logEvent("app_login", bundle);
    }

    public static void onRegisterOK() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(App.getContext());
        Bundle bundle = new Bundle();
        bundle.putInt("userId", AppData.getUid());
        bundle.putString("dsId", ApolloUtils.getSerialId());
        analytics.logEvent("app_register", bundle);
    }
}

/*
 * Stands in for com.google.firebase.iid.FirebaseInstanceIdService of Firebase
 * (push and analytics services that need Google's servers): a plain stand-in letting the code
 * run, called members only.
 * Starting the service is taken as a token refresh.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

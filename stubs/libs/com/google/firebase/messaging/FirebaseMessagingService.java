/*
 * Stands in for com.google.firebase.messaging.FirebaseMessagingService of Firebase
 * (push and analytics services that need Google's servers): a plain stand-in letting the code
 * run, called members only.
 * No push server delivers messages: onMessageReceived runs only when called.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Stands in for com.google.firebase.messaging.FirebaseMessagingService of Firebase
 * (push and analytics services that need Google's servers): a plain stand-in letting the code
 * run, called members only.
 * No push server delivers messages: a message comes as Firebase hands one on, as the intent the
 * service is started with, the message's data in its string extras, and goes on to
 * onMessageReceived (on the main thread, where Firebase uses a worker thread).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Extras that are not strings are dropped.
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
            onMessageReceived(new RemoteMessage(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Stands in for com.google.firebase.messaging.RemoteMessage of Firebase
 * (push and analytics services that need Google's servers): a plain stand-in letting the code
 * run, called members only.
 * A message's data as the push server would hand it over.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    public Map<String, String> getData() {
        return mData;
    }
}

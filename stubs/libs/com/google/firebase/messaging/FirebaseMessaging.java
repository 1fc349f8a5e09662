/*
 * Stands in for com.google.firebase.messaging.FirebaseMessaging of Firebase
 * (push and analytics services that need Google's servers): a plain stand-in letting the code
 * run, called members only.
 * No push server: topic subscriptions are kept in this process.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> mTopics = Collections.synchronizedSet(new HashSet<>());

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        mTopics.add(topic);
    }
}

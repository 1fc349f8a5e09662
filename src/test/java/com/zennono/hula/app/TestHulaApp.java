package com.zennono.hula.app;

import com.zennono.hula.core.TestApp;

/**
 * HulaApp as Robolectric runs it: Robolectric uses a class named Test + the manifest's
 * Application class, in its package, in place of that class. It hands HulaApp the socket service
 * it binds, and leaves out onTerminate, as TestApp does for App.
 */
public class TestHulaApp extends HulaApp {

    @Override
    public void onCreate() {
        TestApp.bindSocketService(this);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
    }
}

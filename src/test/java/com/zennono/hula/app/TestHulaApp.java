package com.zennono.hula.app;

import androidx.work.impl.WorkManagerInitializer;

import com.zennono.hula.core.TestApp;

import org.robolectric.Robolectric;

/**
 * HulaApp as Robolectric runs it: Robolectric uses a class named Test + the manifest's
 * Application class, in its package, in place of that class. It starts a new EventBus, hands
 * HulaApp the socket service it binds, and leaves out onTerminate, as TestApp does for App.
 * Android creates the manifest's content providers before the Application's onCreate, Robolectric
 * none: it creates WorkManager's initializer, which starts the WorkManager that the app's
 * notification work runs on.
 */
public class TestHulaApp extends HulaApp {

    /**
     * Runs before super.onCreate, so HulaApp starts on this run's EventBus and socket service.
     */
    @Override
    public void onCreate() {
        TestApp.newEventBus();
        TestApp.bindSocketService(this);
        // Must come before super.onCreate, because the app's notification work needs WorkManager
        // started, as the manifest's provider would have done on a phone.
        Robolectric.setupContentProvider(WorkManagerInitializer.class,
                getPackageName() + ".workmanager-init");
        super.onCreate();
    }

    /**
     * Left empty, so HulaApp's own teardown never runs, as in TestApp.
     */
    @Override
    public void onTerminate() {
    }
}

package com.zennono.hula.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zennono.hula.core.socket2.SocketService2;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

/**
 * App as the tests run it. Android creates the socket service that App binds; Robolectric hands
 * over the binder it is given here. Android never calls onTerminate on a device; Robolectric calls
 * it after every test, where App's would end the test JVM with System.exit.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        // Both steps come before super.onCreate: App registers its subscribers and binds the
        // socket service while creating, so the new bus and the binder must already be in place.
        newEventBus();
        bindSocketService(this);
        super.onCreate();
    }

    /**
     * A new process has a new EventBus; the JVM's default one outlives each test. It would hold an
     * earlier test's screens and services as subscribers, and its main-thread poster would still
     * wait for its message that Robolectric's reset took out of the main looper's queue, after
     * which nothing posted off the main thread would reach the main thread again.
     */
    public static void newEventBus() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // Clearing the static field makes the next EventBus.getDefault() build a fresh bus.
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed field in a later EventBus should fail every test loudly, not leave the old
            // bus in place.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands the app the binder of a socket service created here, before the app binds it; for its
     * intent only, so that other services the app binds are created as Android creates them.
     */
    public static void bindSocketService(App app) {
        // create() runs the service's own onCreate before its binder is handed over.
        SocketService2 service = Robolectric.buildService(SocketService2.class).create().get();
        Intent intent = new Intent(app, SocketService2.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service.onBind(null));
    }

    @Override
    public void onTerminate() {
    }
}

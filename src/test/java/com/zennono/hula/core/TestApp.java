package com.zennono.hula.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.zennono.hula.core.socket2.SocketService2;

import org.robolectric.Robolectric;

/**
 * App as the tests run it. Android creates the socket service that App binds; Robolectric hands
 * over the binder it is given here. Android never calls onTerminate on a device; Robolectric calls
 * it after every test, where App's would end the test JVM with System.exit.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        SocketService2 service = Robolectric.buildService(SocketService2.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, SocketService2.class), service.onBind(null));
        super.onCreate();
    }

    @Override
    public void onTerminate() {
    }
}

package com.zennono.hula.core;

/**
 * App as the tests run it. Android never calls onTerminate on a device; Robolectric calls it after
 * every test, where App's would end the test JVM with System.exit.
 */
public class TestApp extends App {

    @Override
    public void onTerminate() {
    }
}

/*
 * Contract for platform integrations. It covers application lifecycle hooks and activity start. It
 * also covers login and registration by type, reporting through PlatformCallback, activity result
 * and teardown forwarding, and user login and logout notifications.
 */
package com.zennono.hula.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

public interface IPlatform {
    void onAppAttach(Context base);

    void onAppCreate(Application application);

    void onAppTerminate();

    void onStart(Activity activity, PlatformCallback callback);

    void startLogin(Activity activity, int type, PlatformCallback callback);

    void startRegister(Activity activity, int type, PlatformCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onActivityDestroy();

    void onUserLogin();

    void onUserLogout();
}

/*
 * Single-method callback reporting a response code and an optional Bundle.
 */
package com.zennono.hula.platform;

import android.os.Bundle;

public interface PlatformCallback {
    void onCallback(int respCode, Bundle data);
}

/*
 * Base for bridges that look up a service from the Framework singleton using the service and
 * interface names a subclass supplies. The lookup runs either synchronously, returning an Object,
 * or asynchronously through an OnServiceFindListener.
 */
package com.sdk.commplatform.impl.odin;

import android.util.Log;

import com.elrotec.framework.foundation.Framework;

public abstract class BaseServiceBridge {

    protected abstract String getServiceName();
    protected abstract String getInterfaceName();

    protected Object getService() {
        Log.d("scsc", "getService()");
        Log.d("scsc", "getServiceName() = " + getServiceName() + ", getInterfaceName() = " + getInterfaceName());
        return Framework.getInstance().findService(getServiceName(), getInterfaceName());
    }

    protected void getService(Framework.OnServiceFindListener listener) {
        Framework.getInstance().findService(getServiceName(), getInterfaceName(), listener);
    }
}

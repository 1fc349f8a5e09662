/*
 * Base for loop steps that fetch data over HTTP for one post id. On success the response becomes
 * the step's data; on failure its description goes to error.
 */
package com.zennono.hula.discover.core.detector;

import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.looper.LoopObject;

public abstract class Detector extends LoopObject implements HttpReceiver {
    String mDid;
    int mStart;

    Detector(String did, int start, int type) {
        super(type);
        mDid = did;
        mStart = start;
    }

    /**
     * setData runs before success(), so getData already returns this response when the step is
     * reported done.
     */
    @Override
    public void onReceiveResult(int command, BaseRespData respData) {
        if (respData.isSuccess()) {
            setData(respData);
            success();
        } else {
            error(respData.getDesc());
        }
    }

    public String getDid() {
        return mDid;
    }
}

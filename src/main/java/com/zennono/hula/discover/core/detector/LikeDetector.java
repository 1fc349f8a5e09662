/*
 * Loop step that requests one page of likes for a post, starting at mStart. It uses command 88
 * instead of the comment step's 82, and the reply returns through Detector.onReceiveResult.
 */
package com.zennono.hula.discover.core.detector;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;

public class LikeDetector extends Detector {
    LikeDetector(String did, int start, int type) {
        super(did, start, type);
    }

    @Override
    protected void run() {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.setStart(mStart);
        reqData.putString("did", mDid);
        API.dynamicApi(this, (byte) 88, reqData);
    }
}

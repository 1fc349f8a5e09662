/*
 * Loop step that requests one page of comments for a post, starting at mStart. Passing this as the
 * receiver routes the reply to Detector.onReceiveResult.
 */
package com.zennono.hula.discover.core.detector;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;

public class CommentDetector extends Detector {

    CommentDetector(String did, int start, int type) {
        super(did, start, type);
    }

    @Override
    protected void run() {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.setStart(mStart);
        reqData.putString("did", mDid);
        API.dynamicApi(this, (byte) 82, reqData);
    }
}

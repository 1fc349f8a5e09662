/*
 * Turns each list action into a CommonGeneralReqData carrying the action's fields plus the current
 * language under "code". It hands that request to API.dynamicApi with a per-action byte code and
 * the caller's receiver, which gets the response. getDynamicList sends nothing here; a subclass
 * supplies that request.
 */
package com.zennono.hula.discover.common;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.utils.JsonUtils;

public class DynamicListRepository implements IDynamicListRepository {

    @Override
    public void getDynamicList(HttpReceiver receiver, double start) {

    }

    @Override
    public void deleteDynamic(HttpReceiver receiver, String did) {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putString("did", did);
        reqData.putString("code", Language.getLanguage());
        API.dynamicApi(receiver, (byte) 83, reqData);
    }

    @Override
    public void deleteComment(HttpReceiver receiver, String did, String cid) {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putString("did", did);
        reqData.putString("cid", cid);
        reqData.putString("code", Language.getLanguage());
        API.dynamicApi(receiver, (byte) 81, reqData);
    }

    @Override
    public void addComment(HttpReceiver receiver, String did, String tid, String rid, int target, String content) {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        // The current uid from AppData is sent as "owner", next to the ids passed in.
        reqData.putInt("owner", AppData.getUid());
        reqData.putString("did", did);
        reqData.putString("tid", tid);
        reqData.putString("rid", rid);
        reqData.putString("content", content);
        // extend is added only for a positive target: target 3 adds JSON built from key "target"
        // and value 3, while 0 or a negative value leaves the field out.
        if (target > 0) {
            reqData.putString("extend", JsonUtils.buildJson("target", Integer.valueOf(target)).toString());
        }

        reqData.putString("code", Language.getLanguage());
        API.dynamicApi(receiver, (byte) 80, reqData);
    }

    @Override
    public void getCommentList(HttpReceiver receiver, double start, double end, String did) {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        // start and end bound the page of comments asked for; getLikeList sends the same range
        // shape.
        reqData.setStart(start);
        reqData.setEnd(end);
        reqData.putString("did", did);
        reqData.putString("code", Language.getLanguage());
        API.dynamicApi(receiver, (byte) 82, reqData);
    }

    @Override
    public void getLikeList(HttpReceiver receiver, double start, double end, String did) {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.setStart(start);
        reqData.setEnd(end);
        reqData.putString("did", did);
        reqData.putString("code", Language.getLanguage());
        API.dynamicApi(receiver, (byte) 88, reqData);
    }

    @Override
    public void likeDynamic(HttpReceiver receiver, String did) {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putString("did", did);
        reqData.putString("code", Language.getLanguage());
        API.dynamicApi(receiver, (byte) 89, reqData);
    }

    @Override
    public void sendFlower(HttpReceiver receiver, String did, int dUid, int iid) {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putString("did", did);
        reqData.putInt("uid", dUid);
        reqData.putInt("iid", iid);
        // count is fixed at 1 per request, and dUid is sent under the key "uid".
        reqData.putInt("count", 1);
        reqData.putString("code", Language.getLanguage());
        API.dynamicApi(receiver, (byte) 117, reqData);
    }
}

/*
 * Fills in getDynamicList, which the base class leaves empty: it sends a page from start with the
 * current language under code -39 and no end bound, and inherits every other request.
 */
package com.zennono.hula.discover.common;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.CommonGeneralReqData;

public class HotTopicListRepository extends DynamicListRepository {

    @Override
    public void getDynamicList(HttpReceiver receiver, double start) {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.setStart(start);
        reqData.putString("code", Language.getLanguage());
        API.dynamicApi(receiver, (byte) -39, reqData);
    }
}

/*
 * Builds the same request as MoreHotTopicListRepository, with the topic id given at construction,
 * the current language code and the start, but sends it under request code -42, so replies can be
 * told apart by that code.
 */
package com.zennono.hula.discover.common;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.CommonGeneralReqData;

public class MoreNewTopicListRepository extends DynamicListRepository {
    private String mTid;

    public MoreNewTopicListRepository(String tid) {
        mTid = tid;
    }

    @Override
    public void getDynamicList(HttpReceiver receiver, double start) {
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.setStart(start);
        data.putString("code", Language.getLanguage());
        data.putString("tid", mTid);
        API.dynamicApi(receiver, (byte) -42, data);
    }
}

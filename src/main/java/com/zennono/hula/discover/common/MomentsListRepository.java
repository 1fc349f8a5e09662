/*
 * Requests a page of the moments feed from the given start through API.dynamicApi under request
 * code -37, which MomentsListPresenter.onReceiveResult matches to fill its list.
 */
package com.zennono.hula.discover.common;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.GeneralReqData;

public class MomentsListRepository extends DynamicListRepository {

    @Override
    public void getDynamicList(HttpReceiver receiver, double start) {
        GeneralReqData data = GeneralReqData.newInstance();
        data.setStart(start);
        API.dynamicApi(receiver, (byte) -37, data);
    }

}

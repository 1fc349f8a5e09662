/*
 * Requests a list page from the given start, tagged with the current language code but carrying no
 * topic id, through API.dynamicApi under request code -41.
 */
package com.zennono.hula.discover.common;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.CommonGeneralReqData;

public class NewTopicListRepository extends DynamicListRepository {

    @Override
    public void getDynamicList(HttpReceiver receiver, double start) {
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.setStart(start);
        data.putString("code", Language.getLanguage());
        API.dynamicApi(receiver, (byte) -41, data);
    }

}

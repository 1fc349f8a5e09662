/*
 * Builds a single Dynamic from the raw response text and stores the result of its parseJson call.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.utils.StringUtils;

public class GetDynamicRespData extends BaseRespData {
    private Dynamic dynamic;

    public Dynamic getDynamic() {
        return dynamic;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            // Skipped for empty input, which leaves dynamic null.
            dynamic = new Dynamic(params).parseJson();
        }
    }
}

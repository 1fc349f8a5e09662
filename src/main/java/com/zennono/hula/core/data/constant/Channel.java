package com.zennono.hula.core.data.constant;

import com.zennono.hula.core.utils.StringUtils;

public class Channel {

    public static final String IN_TOUCH = "intouch";

    public static final String MING_YOU = "zennono";

    public static final String HUA_WEI = "huawei";

    /**
     * True only for the "zennono" channel; "intouch", "huawei" and any other value give false.
     */
    public static boolean is(String channel) {
        return StringUtils.equals(MING_YOU, channel);
    }

}

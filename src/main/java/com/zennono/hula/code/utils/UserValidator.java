/*
 * Handles codes whose url contains the code mark and whose type field names a user. It opens that
 * user's home page with the parsed id. It returns false when any check fails, so Jumper can try
 * the group and default validators next.
 */
package com.zennono.hula.code.utils;

import com.zennono.hula.core.Config;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.StringUtils;

import java.util.Map;

/**
 * 用户校验器.
 */
class UserValidator implements Validator {
    @Override
    public boolean validate(BaseActivity activity, String qr, Map<String, String> map) {
        if (map.containsKey("url") && map.get("url").contains(Config.getCodeMark())) {
            if (map.containsKey(Config.TYPE_KEY) && map.get(Config.TYPE_KEY).equals(String.valueOf(Config.TYPE_USER))) {
                if (map.containsKey(Config.USER_KEY)) {
                    String str = map.get(Config.USER_KEY);
                    if (!StringUtils.isNullOrEmpty(str)) {
                        int id = StringUtils.parseInt(str);
                        Navigation.startHomePageActivity(activity, RequestCode.HOME_PAGE, id);
                        // True is returned only after navigation, once a non-empty user id was
                        // found.
                        return true;
                    }
                }
            }
        }

        return false;
    }
}

package com.zennono.hula.code.utils;

import android.webkit.URLUtil;

import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;

import java.util.Map;

/**
 * 默认校验器: a code holding a web address opens it in the browser screen.
 */
class DefaultValidator implements Validator {
    @Override
    public boolean validate(BaseActivity activity, String qr, Map<String, String> map) {
        // Only http and https addresses pass; the browser screen is given an empty title.
        if (URLUtil.isNetworkUrl(qr)) {
            Navigation.startBrowserActivity(activity, "", qr);
            return true;
        }
        // false means this validator did not handle the code.
        return false;
    }
}

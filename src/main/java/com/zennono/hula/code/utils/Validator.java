/*
 * The contract each code handler meets: return true once it has taken the scan.
 */
package com.zennono.hula.code.utils;

import com.zennono.hula.core.ui.base.BaseActivity;

import java.util.Map;

/**
 * 校验器.
 */
interface Validator {
    boolean validate(BaseActivity activity, String qr, Map<String, String> map);
}

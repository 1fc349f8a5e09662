/*
 * Turns scanned text into an action. The text is decoded once by QRDataUtils.decipher and the map
 * is offered to each validator in turn. The first validator that returns true ends the search, and
 * if none does, a parse-failure toast is shown.
 */
package com.zennono.hula.code.utils;

import com.zennono.hula.code.R;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Jumper {
    private static Jumper mInstance;
    private List<Validator> mValidators;

    static {
        mInstance = new Jumper();
    }

    /**
     * Order matters: the user and group checks run before DefaultValidator, the last one tried.
     */
    private Jumper() {
        mValidators = new ArrayList<>();

        mValidators.add(new UserValidator());
        mValidators.add(new GroupValidator());
        mValidators.add(new DefaultValidator());
    }

    public static Jumper getInstance() {
        return mInstance;
    }

    public void jump(BaseActivity activity, String content) {
        boolean success = false;

        if (!StringUtils.isNullOrEmpty(content)) {
            Map<String, String> map = QRDataUtils.decipher(content);
            for (Validator v : mValidators) {
                // The assignment inside the condition keeps success set to true when the loop
                // breaks.
                if (success = v.validate(activity, content, map)) {
                    break;
                }
            }
        }

        // Reached both for null or empty content and when every validator declined.
        if (!success) {
            activity.showToast(R.string.parse_qr_code_failed);
        }
    }
}

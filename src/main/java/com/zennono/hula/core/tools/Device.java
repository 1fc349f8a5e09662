/*
 * Builds a device fingerprint string by appending the Base64 of the Android id, the serial id and
 * the unique id, in that order. Any id that is empty is skipped, and if all three are empty the
 * result is an empty string.
 */
package com.zennono.hula.core.tools;

import android.util.Base64;

import com.zennono.hula.core.App;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.StringUtils;

public class Device {

    public static String getHardwareId() {
        StringBuilder result = new StringBuilder();
        String id = ApolloUtils.getAndroidId(App.getContext());
        if (!StringUtils.isEmpty(id)) {
            result.append(Base64.encodeToString(id.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP));
        }
        id = ApolloUtils.getSerialId();
        if (!StringUtils.isEmpty(id)) {
            result.append(Base64.encodeToString(id.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP));
        }
        id = ApolloUtils.getUniqueId();
        if (!StringUtils.isEmpty(id)) {
            // Unlike the first two parts, this one keeps Base64 padding. NO_WRAP on all three
            // keeps line breaks out of the joined string.
            result.append(Base64.encodeToString(id.getBytes(), Base64.NO_WRAP));
        }
        return result.toString();
    }
}

/*
 * Handles Firebase instance-id token refreshes by fetching the new token and saving it in AppData
 * as the push token.
 */
package com.zennono.hula.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.tools.Logger;

public class TokenRefreshService extends FirebaseInstanceIdService {
    private static final String TAG = "TokenRefreshService";

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        AppData.setPushToken(token);

        // Only the fact of the refresh is logged, not the token value.
        Logger.error(TAG, "Refreshed token");
    }
}

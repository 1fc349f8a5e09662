/*
 * Reports a daily task completion to the server at most once per local day for each
 * type_subclass_id key. It sends request type -43 with the task fields and stores the current time
 * in Prefs only when the response succeeds, so a failed request is sent again on the next trigger.
 */
package com.zennono.hula.core.tools;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;

public class TaskTrigger {
    public static void onAddFriendOK() {
        onTaskFinish(4, 17, 1, 0);
    }

    public static void onAdvertisingOK() {
        onTaskFinish(0, 4, 1, 1);
    }

    public static void onInvitingOK() {
        onTaskFinish(0, 4, 1, 2);
    }

    public static void onChattingOK(int msgType) {
        // A msgType of 1 maps to subclass 14 and any other value to 15, so onChattingOK(1) uses
        // the key "3_14_0".
        onTaskFinish(3, msgType == 1 ? 14 : 15, 1, 0);
    }

    private static void onTaskFinish(int type, int subclass, int count, int id) {
        String key = type + "_" + subclass + "_" + id;
        // A stamp recorded today means the task was already reported, so no request is sent.
        if (DateTime.isToday(Prefs.getTaskUpdateTime(key))) {
            // Do Nothing
        } else {
            CommonGeneralReqData req = CommonGeneralReqData.newInstance();
            req.put("type", type);
            req.put("subclass", subclass);
            req.put("count", count);
            req.putInt("id", id);
            API.userApi((status, resp) -> {
                if (resp.isSuccess()) {
                    Prefs.setTaskUpdateTime(key, System.currentTimeMillis());
                }
            }, (byte) -43, req);
        }
    }
}

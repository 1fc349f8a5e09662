package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * The user's state of one quest: subclass 1 random, 2 daily; state 3 can be claimed, 4 is done.
 */
public class UserQuestData {

    private int qid;
    private int subclass;
    private int state;
    private int progress;

    public UserQuestData(JSONObject object) {
        if (object != null) {
            qid = object.optInt("qid");
            subclass = object.optInt("subclass");
            // A missing state reads as 0, which is neither claimable (3) nor done (4). Progress
            // also defaults to 0.
            state = object.optInt("state");
            progress = object.optInt("progress");
        }
    }

    public int getQid() {
        return qid;
    }

    public int getSubclass() {
        return subclass;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }
}

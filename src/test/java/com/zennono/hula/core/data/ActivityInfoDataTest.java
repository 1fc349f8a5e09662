package com.zennono.hula.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/**
 * Which day rewards the sign-in screen shows for the user's sign index.
 */
public class ActivityInfoDataTest {

    /**
     * reward is a JSON array held in a string, one inner list per sign index; index 0 holds the
     * first list and index 1 the second.
     */
    private static final String ACTIVITY = "{\"type\":4,\"reward\":\"["
            + "[{\\\"index\\\":1,\\\"type\\\":1,\\\"count\\\":100}],"
            + "[{\\\"index\\\":1,\\\"type\\\":2,\\\"count\\\":5},{\\\"index\\\":2,\\\"type\\\":1,\\\"count\\\":300}]"
            + "]\"}";

    @Test
    public void rewardListIsTheOneOfTheSignIndex() throws Exception {
        ActivityInfoData data = new ActivityInfoData(new JSONObject(ACTIVITY));

        List<SignRewardData> list = data.getRewardList(1);
        assertEquals(2, list.size());
        assertEquals(2, list.get(0).getType());
        assertEquals(300, list.get(1).getCount());
        // There are only two lists, so index 2 gives null, not an empty list.
        assertNull(data.getRewardList(2));
    }
}

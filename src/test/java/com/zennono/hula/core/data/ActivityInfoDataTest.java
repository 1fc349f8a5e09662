package com.zennono.hula.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Which day rewards the sign-in screen shows for the user's sign index, also after the activity
 * has travelled in an Intent.
 */
public class ActivityInfoDataTest {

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
        assertNull(data.getRewardList(2));
    }

    @Test
    public void rewardsSurviveSerialisation() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new ActivityInfoData(new JSONObject(ACTIVITY)));
        }
        ActivityInfoData data = (ActivityInfoData) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(4, data.getType());
        assertEquals(100, data.getRewardList(0).get(0).getCount());
    }
}

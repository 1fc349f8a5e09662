/*
 * Turns broadcast-channel IM messages into VoiceEvent posts on the default EventBus, choosing the
 * event by the message's to-type. The JSON in the message's extend field supplies the event's
 * values. To-types other than 11 and 13, empty extend strings and JSON that fails to parse are
 * ignored.
 */
package com.zennono.hula.app;

import android.content.Context;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.handler.ChannelHandler;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BroadcastChannelHandler extends ChannelHandler {

    @Override
    public int getType() {
        // HulaApp registers this handler under its type and looks handlers up by getMsgType(), so
        // only messages whose msgType is 3 reach onChannelMessage.
        return 3;
    }

    @Override
    public void onChannelMessage(Context context, boolean isSyncMessage, IMMessage msg) {
        switch (msg.getToType()) {
            // The payload's fuid and lrid are re-keyed as target and rid. optInt gives 0 for a
            // missing key, so the event is still posted with zeros in place of absent fields.
            case 11:
                String extend = msg.getExtend();
                if (!StringUtils.isEmpty(extend)) {
                    JSONObject json = JsonUtils.toJsonObj(extend);
                    if (json != null) {
                        VoiceEvent event = new VoiceEvent();
                        event.setId(2141);
                        event.put("uid", json.optInt("uid"));
                        event.put("target", json.optInt("fuid"));
                        event.put("rid", json.optInt("lrid"));
                        event.put("iid", json.optInt("iid"));
                        event.put("count", json.optInt("count"));
                        EventBus.getDefault().post(event);
                    }
                }
                break;
            case 13:
                String extend2 = msg.getExtend();
                if (!StringUtils.isEmpty(extend2)) {
                    JSONObject json = JsonUtils.toJsonObj(extend2);
                    if (json != null) {
                        int vip = json.optInt("vip");
                        int uid = json.optInt("uid");
                        // A missing key reads as 0, so a payload lacking either uid or vip posts
                        // nothing.
                        if(uid > 0 && vip > 0){
                            VoiceEvent event = new VoiceEvent();
                            event.setId(2136);
                            event.put("vip", vip);
                            event.put("uid", uid);
                            EventBus.getDefault().post(event);
                        }
                    }
                }
                break;
        }
    }
}

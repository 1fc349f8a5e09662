/*
 * Reacts to level-up IM messages. It reads the old and new level from the message's extend JSON
 * and stores the new level in AppData. It then opens the level-up screen and posts a UserEvent
 * with id 2007, carrying the new level, on the default EventBus.
 */
package com.zennono.hula.home.channel;

import android.content.Context;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.constant.ToType;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.handler.ChannelHandler;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class HomeChannelHandler extends ChannelHandler {
    @Override
    public void onChannelMessage(Context ctx, boolean delay, IMMessage imMessage) {
        // Only ToType.LEVEL (upgrade) messages are handled. All others are ignored.
        if (imMessage.getToType() == ToType.LEVEL) { // 升级消息
            String extend = imMessage.getExtend();
            if (!StringUtils.isEmpty(extend)) {
                JSONObject object = JsonUtils.toJsonObj(extend);
                if (object != null) {
                    // Missing keys read as 0 through optInt. A payload without level therefore
                    // does nothing, while a missing old level is passed on as 0.
                    int oldLevel = object.optInt("old");
                    int level = object.optInt("level");
                    if (level > 0) {
                        AppData.updateLevel(level);
                        Navigation.startLevelUpActivity(ctx, level, oldLevel);
                        UserEvent event = new UserEvent();
                        event.setId(2007);
                        // Subscribers find the new level under the key "level" of the event with
                        // id 2007.
                        event.put("level", level);
                        EventBus.getDefault().post(event);
                    }
                }
            }
        }
    }

    @Override
    public int getType() {
        return 2;
    }
}

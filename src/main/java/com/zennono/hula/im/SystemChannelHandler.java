/*
 * Channel handler of type 4 that plays a plain prompt for live messages and then runs the shared
 * onGetMessage path, which may play a second, chat-specific prompt.
 */
package com.zennono.hula.im;

import android.content.Context;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.tools.Prompter;

public class SystemChannelHandler extends IMChannelHandler {

    @Override
    public void onChannelMessage(Context context, boolean isSync, IMMessage message) {
        if (!isSync) {
            Prompter.getInstance().play();
        }
        onGetMessage(isSync, message);
    }

    @Override
    public int getType() {
        return 4;
    }
}

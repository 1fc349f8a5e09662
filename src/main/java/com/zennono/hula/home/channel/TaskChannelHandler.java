/*
 * Turns task IM messages into a short-lived system notification. The message content is looked up
 * as a key in the task language config, and the resulting text is posted as a broadcast-channel
 * notification that is cancelled 5 seconds later. Posting and cancelling both go through mHandler
 * and use the same fixed notification id 999.
 */
package com.zennono.hula.home.channel;

import android.content.Context;
import android.os.Handler;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.constant.ToType;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.handler.ChannelHandler;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.home.R;
import com.zennono.hula.notification.NotifyManager;
import com.zennono.hula.notification.NotifyMessage;

/**
 * 任务广播通知
 */
public class TaskChannelHandler extends ChannelHandler {

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * creates this handler object.
     */
    private Handler mHandler = new Handler();

    @Override
    public int getType() {
        return 11;
    }

    @Override
    public void onChannelMessage(Context ctx, boolean delay, IMMessage imMessage) {
        // Only ToType.TASK messages are handled. Content is a key into the task language config,
        // and keys without text raise no notification.
        if (imMessage.getToType() == ToType.TASK) {
            String content = imMessage.getContent();
            if (!StringUtils.isEmpty(content)) {
                String desc = LanguageManager.getValue(LanguageManager.CONFIG_TASK, content);
                // Each message schedules its own cancel against the same fixed id. If a second
                // message arrives 3 seconds after the first, the first message's cancel targets
                // that id only 2 seconds after the second notification is posted.
                if (!StringUtils.isEmpty(desc)) {
                    // 发送任务通知
                    mHandler.post(() -> postNotification(ctx, desc));
                    // 5秒后移除通知
                    mHandler.postDelayed(() -> cancelNotification(ctx), 5000);
                }
            }
        }
    }

    private static void postNotification(Context ctx, String text) {
        String title = ctx.getString(R.string.task_message);
        NotifyMessage message = new NotifyMessage();
        message.setId("999");
        // Every task notification goes to the broadcast message channel at level 1, titled with
        // the task_message string.
        message.setChannel(NotifyManager.CHANNEL_BROADCAST_MESSAGE);
        message.setTitle(title);
        message.setBody(text);
        message.setNotifyType("BOTH");
        message.setLevel(1);
        NotifyManager.getInstance(ctx).createNotification(ctx, message);
    }

    private static void cancelNotification(Context ctx) {
        // Parses the same literal that postNotification passes to setId, so the cancel targets the
        // notification created there.
        int id = StringUtils.parseInt("999");
        NotifyManager.getInstance(ctx).cancelNotification(id);
    }
}

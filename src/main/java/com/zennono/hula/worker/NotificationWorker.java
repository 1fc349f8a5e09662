/*
 * Background job that rebuilds a NotifyMessage from its input Data and posts it through
 * NotifyManager, reading the keys written by the request builders in WorkerManager and
 * NotifyController30.
 */
package com.zennono.hula.worker;

import android.support.annotation.NonNull;

import androidx.work.Data;
import androidx.work.Worker;

import com.zennono.hula.core.App;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.notification.NotifyManager;
import com.zennono.hula.notification.NotifyMessage;

public class NotificationWorker extends Worker {
    @NonNull
    @Override
    public WorkerResult doWork() {
        Data data = getInputData();
        boolean isEmpty = data.getBoolean("empty", false);
        String channel = data.getString("channel", null);
        String id = data.getString("id", null);
        String body = data.getString("body", null);
        // Nothing is posted for a request flagged empty or when channel, id or body fails
        // StringUtils.isEmpty; the other fields may be absent, with level falling back to 0.
        if (!isEmpty && !StringUtils.isEmpty(channel) && !StringUtils.isEmpty(id) && !StringUtils.isEmpty(body)) {
            NotifyMessage message = new NotifyMessage();
            message.setChannel(channel);
            message.setId(id);
            message.setBody(body);
            message.setIcon(data.getString("icon", null));
            message.setTitle(data.getString("title", null));
            message.setLevel(data.getInt("level", 0));
            message.setNotifyType(data.getString("notifyType", null));
            message.setParams(data.getString("params", null));

            NotifyManager.getInstance(App.getContext()).createNotification(App.getContext(), message);
        }
        // Success is reported even when nothing was posted, so the next request in a chain still
        // runs.
        return WorkerResult.SUCCESS;
    }
}

/*
 * Variant of NotificationWorker that skips posting when Prefs.getLastMainTime falls on today.
 */
package com.zennono.hula.worker;

import android.support.annotation.NonNull;

import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.Prefs;

public class NotificationWorker30 extends NotificationWorker {
    @NonNull
    @Override
    public WorkerResult doWork() {
        // 如果今天有打开app，就不提示通知
        if (DateTime.isToday(Prefs.getLastMainTime())) {
            // Returning success keeps the rest of the chain scheduled.
            return WorkerResult.SUCCESS;
        }
        return super.doWork();
    }
}

/*
 * Builds and enqueues chains of one-time jobs for NotificationWorker, each request carrying a
 * NotifyMessage flattened into Data under the keys that worker reads. sendGameNotification fills a
 * broadcast-channel message, cancels any chain registered under the notification id and passes on
 * to sendNotification, which uses that id as the unique work name so a new call replaces the old
 * series. The two request builders produce identical requests for the same arguments; one starts a
 * chain and the other is appended after it.
 */
package com.zennono.hula.worker;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

import com.zennono.hula.notification.NotifyManager;
import com.zennono.hula.notification.NotifyMessage;

import java.util.concurrent.TimeUnit;

public class WorkerManager {


    public static void sendGameNotification(String notifyId, String hula, String body, long delay, int times, long delayBetween, String params) {
        NotifyMessage message = new NotifyMessage();
        message.setId(notifyId);
        message.setTitle(hula);
        message.setBody(body);
        message.setChannel(NotifyManager.CHANNEL_BROADCAST_MESSAGE);
        message.setNotifyType("BOTH");
        message.setParams(params);
        cancelUniqueWork(notifyId);
        // For example delay 60000, times 2 and delayBetween 3600000 post the message about 1 min,
        // 1 h 1 min and 2 h 1 min from now, because each later delay counts from the end of the
        // previous job.
        sendNotification(notifyId, "gameWorker", delay, times, delayBetween, message);
    }

    private static void sendNotification(String key, String workerName, long delay, int times, long delayBetween, NotifyMessage message) {
        WorkManager workManager = WorkManager.getInstance();
        // When no WorkManager instance is returned, nothing is scheduled and no error is raised.
        if (workManager != null) {
            WorkContinuation continuation = workManager.beginUniqueWork(key, ExistingWorkPolicy.REPLACE, createFirstNotificationRequest(workerName, delay, message));
            // A times value of zero or less leaves only the first request in the chain.
            for (int i = 0; i < times; i++) {
                continuation = continuation.then(createNextNotificationRequest(workerName, delayBetween, message));
            }
            // 所有请求队列，开始执行
            continuation.enqueue();
        }
    }

    public static OneTimeWorkRequest createFirstNotificationRequest(String workerName, long delay, NotifyMessage message) {
        Data.Builder builder = new Data.Builder();

        if (message != null) {
            builder.putString("channel", message.getChannel());
            builder.putString("id", message.getId());
            builder.putString("icon", message.getIcon());
            builder.putString("title", message.getTitle());
            builder.putString("body", message.getBody());
            builder.putInt("level", message.getLevel());
            builder.putString("notifyType", message.getNotifyType());
            builder.putString("params", message.getParams());
        } else {
            // A null message yields a request flagged empty, which the worker finishes
            // successfully without posting, so it still serves as a timed step in the chain.
            builder.putBoolean("empty", true);
        }
        OneTimeWorkRequest.Builder oneTimeWorkBuilder = new OneTimeWorkRequest.Builder(NotificationWorker.class);
        oneTimeWorkBuilder.setInitialDelay(delay, TimeUnit.MILLISECONDS);
        oneTimeWorkBuilder.setInputData(builder.build());
        oneTimeWorkBuilder.addTag(workerName);
        return oneTimeWorkBuilder.build();
    }

    public static OneTimeWorkRequest createNextNotificationRequest(String workerName, long delay, NotifyMessage message) {
        Data.Builder builder = new Data.Builder();

        if (message != null) {
            builder.putString("channel", message.getChannel());
            builder.putString("id", message.getId());
            builder.putString("icon", message.getIcon());
            builder.putString("title", message.getTitle());
            builder.putString("body", message.getBody());
            builder.putInt("level", message.getLevel());
            builder.putString("notifyType", message.getNotifyType());
            builder.putString("params", message.getParams());
        } else {
            builder.putBoolean("empty", true);
        }
        OneTimeWorkRequest.Builder oneTimeWorkBuilder = new OneTimeWorkRequest.Builder(NotificationWorker.class);
        oneTimeWorkBuilder.setInitialDelay(delay, TimeUnit.MILLISECONDS);
        oneTimeWorkBuilder.setInputData(builder.build());
        oneTimeWorkBuilder.addTag(workerName);
        return oneTimeWorkBuilder.build();
    }

    public static void cancelUniqueWork(String key) {
        WorkManager workManager = WorkManager.getInstance();
        if (workManager != null) {
            workManager.cancelUniqueWork(key);
        }
    }
}

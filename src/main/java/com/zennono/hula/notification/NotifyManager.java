/*
 * Builds and posts system notifications through one shared instance, created on the first
 * getInstance call, which also registers the three channels on Android O and later. The
 * two-argument createNotification builds an Intent that relaunches the app with the message params
 * and hands it to the three-argument form. That form maps the notify type to default flags, wraps
 * the Intent in a PendingIntent, builds the notification and passes it to sendNotification. The
 * message id, raised to at least 1, is both the PendingIntent request code and the notification
 * id, so a later message with the same id replaces the earlier notification.
 */
package com.zennono.hula.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.zennono.hula.core.utils.StringUtils;
import com.zennono.notification.R;

/**
 * 通知
 */

public class NotifyManager implements INotifyManager {
    private static INotifyManager sInstance;
    private NotificationManagerCompat mNotificationManagerCompat;

    /**
     * Only the first caller's context is used; once the instance exists, later contexts are
     * ignored.
     */
    public static INotifyManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotifyManager(context);
        }
        return sInstance;
    }

    private NotifyManager(Context context) {
        createNotificationChannel(context);
        mNotificationManagerCompat = NotificationManagerCompat.from(context);
    }

    private void createNotificationChannel(Context context) {
        // Channels exist only from Android O on; earlier versions post without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                for (String CHANNEL : CHANNELS) {
                    // Each channel string serves as id, visible name and description alike, all at
                    // default importance.
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setDescription(CHANNEL);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        }
    }

    @Override
    public void createNotification(Context context, NotifyMessage notifyMessage) {
        // The launch Intent is null when the package has no launcher entry; the overload then
        // posts with no tap action.
        Intent launchIntent = getLaunchIntent(context, notifyMessage.getParams());
        createNotification(context, launchIntent, notifyMessage);
    }

    @Override
    public void createNotification(Context context, Intent launchIntent, NotifyMessage notifyMessage) {
        // 声音通知
        int notifyTypeDefaults = getNotifyType(notifyMessage.getNotifyType());

        // 使用 Intent 设置点击事件
        PendingIntent intent = launchIntent == null ? null : PendingIntent.getActivity(
                context,
                Math.max(StringUtils.parseInt(notifyMessage.getId()), 1),
                launchIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
        );

        // The channel must be one created in the constructor, or Android O and later drop the
        // notification. The PendingIntent fires once (FLAG_ONE_SHOT), takes fresh extras for a
        // repeated id (FLAG_UPDATE_CURRENT), and serves as both the tap and the full-screen
        // intent.
        Notification notification = new NotificationCompat.Builder(context, notifyMessage.getChannel())
                .setDefaults(notifyTypeDefaults)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.colorTheme))
                .setShowWhen(true)
                .setContentTitle(notifyMessage.getTitle())
                .setContentText(notifyMessage.getBody())
                .setAutoCancel(true)
                .setFullScreenIntent(intent, true)
                .setContentIntent(intent)
                .build();
        sendNotification(notification, notifyMessage);
    }

    private void sendNotification(Notification notification, NotifyMessage notifyMessage) {
        // Level 1 makes the notification survive clear-all but vanish when tapped; any other level
        // keeps the normal clear behaviour and alerts only the first time an id is posted.
        if (notifyMessage.getLevel() == 1) {
            // 不可清除，点击后自动取消
            notification.flags |= Notification.FLAG_NO_CLEAR
                    | Notification.FLAG_AUTO_CANCEL;
        } else {
            // 只提醒一次
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        }
        // 通知 ID 至少为 1
        int notificationId = Math.max(StringUtils.parseInt(notifyMessage.getId()), 1);
        mNotificationManagerCompat.notify(notificationId, notification);
    }

    // 消息通知启动 APP
    private Intent getLaunchIntent(Context context, String params) {
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            // Action MAIN and category LAUNCHER make the Intent match the launcher entry; params
            // travels as the extra named params.
            launchIntent.setAction("android.intent.action.MAIN");
            launchIntent.addCategory("android.intent.category.LAUNCHER");
            launchIntent.putExtra("params", params);
        }
        return launchIntent;
    }

    /**
     * 通知声音类型
     */
    private int getNotifyType(String notifyType) {
        // A null type falls back to lights only, the same as NONE.
        if (notifyType == null) {
            return Notification.DEFAULT_LIGHTS;
        }
        switch (notifyType) {
            case "NONE":
                return Notification.DEFAULT_LIGHTS;
            case "SOUND":
                return Notification.DEFAULT_SOUND;
            case "VIBRATE":
                return Notification.DEFAULT_VIBRATE;
            case "BOTH":
                return Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            default:
                // An unknown type returns -1, which sets every bit and so equals DEFAULT_ALL:
                // sound, vibration and lights.
                return -1;
        }
    }

    @Override
    public void cancelNotification(int notificationId) {
        if (mNotificationManagerCompat != null) {
            mNotificationManagerCompat.cancel(notificationId);
        }
    }

    @Override
    public void clearNotifications() {
        if (mNotificationManagerCompat != null) {
            mNotificationManagerCompat.cancelAll();
        }
    }
}

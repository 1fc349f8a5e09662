/*
 * Schedules a thirty-day series of notifications as one chained WorkManager job under the unique
 * name 777, three per day, each run by NotificationWorker30. notify30 stores the id lists and
 * message array in static fields before building any request, because getBody reads them to pick
 * and format each text; nicknames are therefore chosen at scheduling time, not when a notification
 * fires. Calling notify30 again cancels and replaces the earlier series.
 */
package com.zennono.hula.worker;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

import com.zennono.hula.core.App;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.RandomUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.notification.NotifyManager;
import com.zennono.notification.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NotifyController30 {
    private static List<Integer> sFollowList;
    private static List<Integer> sFriendList;
    private static String[] sMessageArr;

    public static void notify30(List<Integer> followList, List<Integer> friendList) {
        // Both lists must be non-empty because the name pickers call nextInt with the list size.
        if (followList == null || followList.isEmpty() || friendList == null || friendList.isEmpty()) {
            return;
        }
        sFollowList = followList;
        sFriendList = friendList;
        sMessageArr = App.getAppResources().getStringArray(R.array.notification_messages);

        String key = "777";
        WorkerManager.cancelUniqueWork(key);
        long delay1 = TimeUtils.getTodayHour(8) + 24 * 3600 * 1000L - System.currentTimeMillis();
        String hulaLabel = App.getContext().getString(R.string.hula_label);
        WorkManager workManager = WorkManager.getInstance();
        if (workManager != null) {
            OneTimeWorkRequest first = getWorkRequest("hulaWorker", hulaLabel, 0, 0, delay1);
            // A chained request's delay counts from when the previous one finishes, so 5 h, 7 h
            // and then 12 h add up to 24 h: if the first runs at 08:00, later ones come near
            // 13:00, 20:00 and the next 08:00, drifting by each run's duration.
            WorkContinuation continuation = workManager.beginUniqueWork(key, ExistingWorkPolicy.REPLACE, first)
                    .then(getWorkRequest("hulaWorker", hulaLabel, 0, 1, 5 * 3600 * 1000L))
                    .then(getWorkRequest("hulaWorker", hulaLabel, 0, 2, 7 * 3600 * 1000L));
            // Days 1 to 29 add three requests each, giving 90 in total with day 0.
            for (int i = 1; i < 30; i++) {
                continuation = continuation.then(getWorkRequest("hulaWorker", hulaLabel, i, 0, 12 * 3600 * 1000L))
                        .then(getWorkRequest("hulaWorker", hulaLabel, i, 1, 5 * 3600 * 1000L))
                        .then(getWorkRequest("hulaWorker", hulaLabel, i, 2, 7 * 3600 * 1000L));
            }
            // 所有请求队列，开始执行
            continuation.enqueue();
        }
    }

    private static OneTimeWorkRequest getWorkRequest(String workerName, String hulaLabel, int day, int index, long delay) {
        Data.Builder builder = new Data.Builder();
        builder.putString("channel", NotifyManager.CHANNEL_BROADCAST_MESSAGE);
        builder.putString("id", "777");
        builder.putString("icon", null);
        builder.putString("title", hulaLabel);
        builder.putString("body", getBody(day, index));
        builder.putInt("level", 1);
        builder.putString("notifyType", "BOTH");
        OneTimeWorkRequest.Builder oneTimeWorkBuilder = new OneTimeWorkRequest.Builder(NotificationWorker30.class);
        oneTimeWorkBuilder.setInitialDelay(delay, TimeUnit.MILLISECONDS);
        oneTimeWorkBuilder.setInputData(builder.build());
        oneTimeWorkBuilder.addTag(workerName);
        return oneTimeWorkBuilder.build();
    }

    private static String getBody(int day, int index) {
        if (sMessageArr == null) {
            return "";
        }
        // Days from 6 onward reuse slots 18 to 20; for example day 2, index 1 gives 7, and day 10,
        // index 2 gives 20.
        int position = Math.min(day, 6) * 3 + index;
        if (position >= sMessageArr.length) {
            return "";
        }
        // Slot 0 gets a followed user's nickname, slots 5 and 20 are used unformatted, and every
        // other slot gets a friend's nickname.
        if (position == 0) {
            return StringUtils.format(sMessageArr[position], getFollowName());
        } else if (position == 5 || position == 20) {
            return sMessageArr[position];
        } else {
            return StringUtils.format(sMessageArr[position], getFriendName());
        }
    }

    private static String getFollowName() {
        int index = RandomUtils.nextInt(sFollowList.size());
        String nickName = Users.getNickName(sFollowList.get(index));
        return nickName == null ? "" : nickName;
    }


    private static String getFriendName() {
        int index = RandomUtils.nextInt(sFriendList.size());
        String nickName = Users.getNickName(sFriendList.get(index));
        return nickName == null ? "" : nickName;
    }
}

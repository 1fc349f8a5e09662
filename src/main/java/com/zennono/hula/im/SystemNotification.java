/*
 * Delivers local notifications into the IM chat list from two sources. Fixed system messages are
 * each sent at most once, gated by a per-event flag in Prefs; the later ones also need the
 * previous one to have gone out yesterday. Timed notifications come from a per-day JSON config:
 * the day index counts days since the first start, and each entry's offset is measured from the
 * first call of the current day. A Handler fires each entry at its offset and then schedules the
 * next. A second Handler message reruns the scheduling at the moment TimeUtils.getDayHour(1, 0)
 * returns, so the new day's list replaces the old one.
 */
package com.zennono.hula.im;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.constant.ChatId;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.mgt.SimpleChatDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.IMContent;
import com.zennono.hula.core.db.model.IMExtend;
import com.zennono.hula.core.db.model.IMExtendA0;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.SimpleChat;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.TimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class SystemNotification {

    // ----------------------------------------------------------------------
    // game id array
    private static final int[] GAME_ARRAY = new int[] {
            9, 13, 19, 21
    };

    // ----------------------------------------------------------------------
    // msg
    private static final int MSG_TIMED_NOTIFICATION = 1;
    private static final int MSG_CHECK_TOMORROW = 2;

    /**
     * Looper.myLooper() is read once, when the class is loaded, so both message kinds run on that
     * thread's looper. A thread without a looper gives null, which the Handler constructor
     * rejects.
     */
    private static Handler sHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMED_NOTIFICATION: {
                    // Delivers the fired entry, then schedules the next entry of the day list
                    // using the same timestamp.
                    long now = System.currentTimeMillis();
                    sendTimedNotification(now, (JSONObject) msg.obj);
                    postTimedNotification(now);
                    break;
                }
                case MSG_CHECK_TOMORROW: {
                    // Both pending messages are dropped before rescheduling, so an entry from the
                    // old day cannot fire after the day index has moved on.
                    removeMessages(MSG_CHECK_TOMORROW);
                    removeMessages(MSG_TIMED_NOTIFICATION);
                    startTimedNotification();
                    break;
                }
                default:
                    break;
            }
        }
    };

    // ----------------------------------------------------------------------

    /**
     * start notification
     */
    public static void start() {
        // The order matters within one start: 3001 and 3002 each read the day time the previous
        // case wrote. So on a day when 3001 fires, it resets that time to now, and 3002 waits for
        // a later day.
        startSystemNotification(3000);
        startSystemNotification(3001);
        startSystemNotification(3002);

        startTimedNotification();
        startGameNotification();
    }

    private static void startTimedNotification() {
        long now = System.currentTimeMillis();
        // This is the delay until the moment TimeUtils.getDayHour(1, 0) returns. Only a positive
        // delay queues the recheck, so if that moment has already passed, this call queues none.
        long time = TimeUtils.getDayHour(1, 0) - now;

        postTimedNotification(now);

        if (time > 0) {
            // check tomorrow
            postMessageDelayed(MSG_CHECK_TOMORROW, time);
        }
    }

    /**
     * The first call ever stores now as the start time and later calls return the stored value, so
     * day 0 is the day of first start.
     */
    private static long getStartTime(long now) {
        long startTime = Prefs.getNotificationStartTime();
        if (startTime == 0) {
            Prefs.setNotificationStartTime(now);
            startTime = now;
        }
        return startTime;
    }

    /**
     * Returns the first time recorded today, not midnight: the first call on a new day stores now,
     * so timed offsets count from that moment.
     */
    private static long getTodayTime(long now) {
        long todayTime = Prefs.getNotificationTodayTime();
        if (!DateTime.isToday(todayTime)) {
            Prefs.setNotificationTodayTime(now);
            todayTime = now;
        }
        return todayTime;
    }

    /**
     * Example: today's reference time is 09:00 and now is 09:10, so elapsed is 600000 ms. With
     * entry times 300000 and 900000, findNext returns the 900000 entry, and the message is posted
     * with a delay of 300000 ms. A missing day list, no later entry or a negative value schedules
     * nothing.
     */
    private static void postTimedNotification(long now) {
        int day = TimeUtils.getDays(getStartTime(now), now);
        if (day >= 0) {
            JSONArray array = SystemNotificationConfig.getDayArray(day);
            if (array != null) {
                long time = now - getTodayTime(now);
                if (time >= 0) {
                    JSONObject item = SystemNotificationConfig.findNext(array, time);
                    if (item != null) {
                        time = item.optLong("time") - time;
                        if (time >= 0) {
                            Message msg = new Message();
                            msg.what = MSG_TIMED_NOTIFICATION;
                            msg.obj = item;
                            postMessageDelayed(msg, time);
                        }
                    }
                }
            }
        }
    }

    /**
     * Any pending message with the same what is removed first, so at most one of each kind is
     * queued and a new schedule replaces the old one.
     */
    private static void postMessageDelayed(int what, long delayMillis) {
        if (sHandler != null) {
            sHandler.removeMessages(what);
            sHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    private static void postMessageDelayed(Message msg, long delayMillis) {
        if (sHandler != null) {
            sHandler.removeMessages(msg.what);
            sHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * Nothing is written or posted if a chat with the derived id already exists for the current
     * user, so each entry id yields at most one chat per user. Icon, title and content are read as
     * ints and stored as strings, and the full entry JSON is kept as the extend.
     */
    private static void sendTimedNotification(long now, JSONObject item) {
        if (item != null) {
            String chatId = ChatId.notification(JsonUtils.outInt(item, "id"));
            if (!IMChatDBManager.getInstance().exists(AppData.getUid(), chatId)) {
                SimpleChat simpleChat = new SimpleChat();
                simpleChat.setChatId(chatId);
                simpleChat.setChatType(-1);
                simpleChat.setIcon(String.valueOf(JsonUtils.outInt(item, "icon")));
                simpleChat.setTitle(String.valueOf(JsonUtils.outInt(item, "title")));
                simpleChat.setContent(String.valueOf(JsonUtils.outInt(item, "content")));
                simpleChat.setExtend(item.toString());
                SimpleChatDBManager.getInstance().insert(AppData.getUid(), simpleChat);

                Chat chat = IM.createChat(chatId, -1, "", now, 1);
                IMChatDBManager.getInstance().insertOrUpdate(AppData.getUid(), chat, 1);

                // Subscribers learn of the new chat through EventBus, with the same chat id and
                // type used above.
                IMEvent event = new IMEvent();
                event.setId(1440);
                event.put("chatId", chatId);
                event.put("chatType", -1);
                EventBus.getDefault().post(event);
            }
        }
    }

    // ----------------------------------------------------------------------

    private static void startGameNotification() {
        TimeUtils.getTodayWeek();
    }

    private static void startSystemNotification(int event) {
        // Each event is sent at most once, because sendSystemNotification sets this flag after
        // sending.
        if(!Prefs.getNotificationFlag(event)) {
            long now = 0;

            switch (event) {
                case 3000: {
                    IMExtendA0 extend = new IMExtendA0();
                    extend.setTarget(15);
                    sendSystemNotification(0, event, extend);

                    // Records when the first message went out; the later cases compare this stored
                    // time against yesterday.
                    now = System.currentTimeMillis();
                    Prefs.setNotificationDayTime(now);
                    break;
                }
                case 3001: {
                    now = Prefs.getNotificationDayTime();
                    // Sends only on the calendar day after the stored day time. If that day passes
                    // without a start, the stored time is older than yesterday and this case does
                    // not send.
                    if(TimeUtils.isYesterday(now)) {
                        IMExtendA0 extend = new IMExtendA0();
                        extend.setTarget(15);
                        sendSystemNotification(0, event, extend);

                        now = System.currentTimeMillis();
                        Prefs.setNotificationDayTime(now);
                    }
                    break;
                }
                case 3002: {
                    now = Prefs.getNotificationDayTime();
                    if(TimeUtils.isYesterday(now)) {
                        IMExtendA0 extend = new IMExtendA0();
                        extend.setTarget(25);
                        sendSystemNotification(0, event, extend);

                        now = System.currentTimeMillis();
                        Prefs.setNotificationDayTime(now);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Stores a text message in the system chat and updates the chat row. A new chat is created if
     * none exists; otherwise its unread count, last message id and sort key move to this message.
     * The flag is set last, so an exception before it leaves the flag unset for the next start.
     */
    private static void sendSystemNotification(int titleId, int event, IMExtend extend) {

        IMContent content = new IMContent();
        content.setTitle(String.valueOf(titleId));
        content.setEvent(event);

        IMMessage message = IM.buildText("system_chat_notification", 9, content, extend);
        IMMessageDBManager.getInstance().insert(AppData.getUid(), message);
        Chat chat = IMChatDBManager.getInstance().getItem(AppData.getUid(), message.getChatId());
        if(chat == null) {
            chat = IM.createChat(message.getChatId(), message.getToType(), message.getMoid(), message.getTime(), 1);
            IMChatDBManager.getInstance().insertOrUpdate(AppData.getUid(), chat, 1);
        }
        else{
            chat.addUnreadCount();
            chat.setMoId(message.getMoid());
            chat.setSortKey(message.getTime());
            IMChatDBManager.getInstance().updateItem(AppData.getUid(), chat);
        }
        // notify system new message
        IMEvent imEvent = new IMEvent();
        imEvent.setId(1443);
        imEvent.put("chatId", message.getChatId());
        imEvent.put("moId", message.getMoid());
        imEvent.put("sortKey", message.getTime());
        EventBus.getDefault().post(imEvent);

        Prefs.setNotificationFlag(event, true);
    }
}

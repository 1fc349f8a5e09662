/*
 * Gives an alert for an incoming message, as a sound, a vibration or both, at most once every 30
 * seconds. Nothing happens when muted, during the do-not-disturb window set in UserSetting, or for
 * a chat with type 2 marked do-not-disturb. Each play call posts its check to a Handler on the
 * main looper, so mLastTime is read and written only on the main thread. A single shared instance
 * comes from the holder class.
 */
package com.zennono.hula.core.tools;

import android.os.Handler;
import android.os.Looper;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;

import org.json.JSONObject;

public class Prompter {
    /**
     * The throttle window in milliseconds. After an alert at t=0, a message at t=20s is ignored
     * and one at t=31s gets an alert.
     */
    private static final int DURATION = 30000;
    private Handler mHandler;
    private boolean mDumb;
    private long mLastTime;

    Prompter() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static Prompter getInstance() {
        return Holder.INSTANCE;
    }

    private long getLastTime() {
        return mLastTime;
    }

    private void setLastTime(long time) {
        this.mLastTime = time;
    }

    public boolean isDumb() {
        return mDumb;
    }

    public void setDumb(boolean dumb) {
        mDumb = dumb;
    }

    public void play() {
        play(null, 0);
    }

    public void play(String targetId, int chatType) {
        if (mDumb) {
            return;
        }
        // Clears any pending check first, so a burst of calls made before the main thread runs
        // leads to a single check.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(() -> {
            long nowTime = System.currentTimeMillis();
            long lastTime = getLastTime();
            if (nowTime - lastTime > DURATION) {
                // The time is recorded before the do-not-disturb checks, so a suppressed alert
                // still starts a new 30-second window.
                setLastTime(nowTime);
                if (!isFree(targetId, chatType) && !isDnd()) {
                    String notifyType = getNotifyType();
                    switch (notifyType) {
                        case "NONE":
                            break;
                        case "SOUND":
                            playSound();
                            break;
                        case "VIBRATE":
                            vibrate();
                            break;
                        // Any unknown notifyType value falls through to the default case and gets
                        // both sound and vibration.
                        case "BOTH":
                        default:
                            playSound();
                            vibrate();
                            break;
                    }
                }
            }
        });
    }

    private String getNotifyType() {
        String notifyType = UserSetting.getMessage().optString("notifyType");
        // A missing or empty "notifyType" setting is treated as "BOTH".
        return StringUtils.isEmpty(notifyType) ? "BOTH" : notifyType;
    }

    /**
     * Stops the current ringtone before starting it again, so quick repeated alerts restart the
     * sound instead of layering it.
     */
    private void playSound() {
        ApolloUtils.stopRingtone();
        ApolloUtils.playRingtone(App.getContext());
    }

    private void vibrate() {
        ApolloUtils.stopVibrate();
        ApolloUtils.startVibrate(App.getContext(), -1, 0, 100, 50, 100);
    }

    private boolean isDnd() {
        JSONObject dnd = UserSetting.getMessage();
        if (dnd != null) {
            JSONObject obj = dnd.optJSONObject("dnd");
            // A dndMode above 0 turns on the time window; a missing startTime or endTime reads as
            // 0 through optInt.
            if (obj != null && obj.optInt("dndMode") > 0) {
                return TimeUtils.isInTimeSlot(obj.optInt("startTime"), obj.optInt("endTime"));
            }
        }
        return false;
    }

    private boolean isFree(String targetId, int chatType) {
        // Only chat type 2 with a non-null target checks the per-chat setting, so the no-argument
        // play() never does.
        if ((targetId != null) && (chatType == 2)) {
            return ChatSettingDBManager.getInstance().isDnd(AppData.getUid(), targetId);
        }
        return false;
    }

    private static class Holder {
        private static final Prompter INSTANCE = new Prompter();
    }
}

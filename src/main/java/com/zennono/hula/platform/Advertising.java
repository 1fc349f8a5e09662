package com.zennono.hula.platform;

import com.zennono.hula.core.event.AdEvent;
import com.zennono.hula.core.tools.TaskTrigger;

import org.greenrobot.eventbus.EventBus;

/**
 * The rewarded video advert, for a game (its id) or the task list (0). No ad network is part of
 * this build, so an advert has no video to show: play reports its start and at once its end, with
 * the game it was played for, and reports the watched advert as the day's task. The screen's
 * pause, resume and end have no video to hand on to.
 */
public class Advertising {

    /**
     * The order is start, then the task, then end, so listeners of the end already find the day's
     * task reported.
     */
    public static void play(int gameId) {
        post(AdEvent.ON_ADVERTISING_START, gameId);
        TaskTrigger.onAdvertisingOK();
        post(AdEvent.ON_ADVERTISING_END, gameId);
    }

    /**
     * There is no video to pause, resume or release.
     */
    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void onDestroy() {
    }

    /**
     * The gameId is 0 when the advert was played for the task list.
     */
    private static void post(int id, int gameId) {
        AdEvent event = new AdEvent();
        event.setId(id);
        event.put("gameId", gameId);
        EventBus.getDefault().post(event);
    }
}

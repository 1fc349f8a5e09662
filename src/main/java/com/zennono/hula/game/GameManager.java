/*
 * Launches the game activity for three entry paths: opening a game by id, starting a game from a
 * chat, and joining one from a chat extension. Each path first rejects the request if RtcManager
 * reports engine type 1 or 2, each with its own toast. It then silences Prompter, saves the
 * playing game id in Prefs and reports event 1 to the server before starting the activity with
 * request code 183. exitGame reverses this when that request code comes back, reading the saved id
 * to report event 0.
 */
package com.zennono.hula.game;

import android.content.Intent;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Config;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetGameStateRespData;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.IMExtendS;
import com.zennono.hula.core.event.GameEvent;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Prompter;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.rtc.RtcManager;

import org.greenrobot.eventbus.EventBus;

public class GameManager {

    /**
     * These three public overloads all forward to the private four-argument method, passing null
     * for any missing fragment or data.
     */
    public static void enterGame(BaseActivity activity, BaseFragment fragment, int id) {
        enterGame(activity, fragment, id, null);
    }

    public static void enterGame(BaseActivity activity, int id) {
        enterGame(activity, null, id, null);
    }

    public static void enterGame(BaseActivity activity, int id, String data) {
        enterGame(activity, null, id, data);
    }

    /**
     * Silently returns for a null activity, id 0, or an id not found in GameDBManager.
     */
    private static void enterGame(BaseActivity activity, BaseFragment fragment, int id, String data) {
        if (activity == null) return;
        if (id == 0) return;

        Game game = GameDBManager.getInstance().getItem(id);
        if (game == null) return;

        // Only games whose state is 1 may be entered; any other state shows the locked toast.
        if (game.getState() != 1) {
            activity.showToast(R.string.game_locked_tip);
            return;
        }

        // Any engine type other than 1 or 2 lets entry go ahead.
        if (RtcManager.getEngineTypo() == 1) {
            activity.showToast(R.string.engine_occupied_tip_call_game);
            return;
        }

        if (RtcManager.getEngineTypo() == 2) {
            activity.showToast(R.string.engine_occupied_tip_live_game);
            return;
        }

        // These three steps come before the launch. The id saved in Prefs is what exitGame later
        // reads to report the exit.
        Prompter.getInstance().setDumb(true);
        Prefs.savePlayingGame(id);
        updateGameEvent(id, 1);

        Intent intent = Navigation.getIntent("com.zennono.hula.action.GameActivity");
        intent.putExtra("id", id);
        intent.putExtra("uid", AppData.getUid());
        intent.putExtra("session", AppData.getSid());
        intent.putExtra("data", data);
        intent.putExtra("params", game.getParams());
        intent.putExtra("activity", Config.getActivityInfo());
        // exitGame checks for request code 183, so it has to match.
        Navigation.startActivity(activity, fragment, intent, 183, false);
        activity.overridePendingTransition(R.anim.window_display_in, 0);
    }

    /**
     * Unlike enterGame, this takes the Game object directly: it does no database lookup or state
     * check, always sets fighting to true, and passes chat ids instead of data.
     */
    public static void startGame(BaseActivity activity, String chatId, int chatType, Game game) {
        if (activity == null) return;
        if (game == null) return;
        if (game.getGameId() == 0) return;

        if (RtcManager.getEngineTypo() == 1) {
            activity.showToast(R.string.engine_occupied_tip_call_game);
            return;
        }

        if (RtcManager.getEngineTypo() == 2) {
            activity.showToast(R.string.engine_occupied_tip_live_game);
            return;
        }

        Prompter.getInstance().setDumb(true);
        Prefs.savePlayingGame(game.getGameId());
        updateGameEvent(game.getGameId(), 1);

        Intent intent = Navigation.getIntent("com.zennono.hula.action.GameActivity");
        intent.putExtra("id", game.getGameId());
        intent.putExtra("uid", AppData.getUid());
        intent.putExtra("session", AppData.getSid());
        intent.putExtra("fighting", true);
        intent.putExtra("chat_id", chatId);
        intent.putExtra("chat_type", chatType);
        intent.putExtra("params", game.getParams());
        intent.putExtra("activity", Config.getActivityInfo());
        Navigation.startActivity(activity, null, intent, 183, false);
        activity.overridePendingTransition(R.anim.window_display_in, 0);
    }

    /**
     * The engine check comes before the database lookup. A room id of 0 joins at once; any other
     * room id first asks the server for the room's state.
     */
    public static void joinGame(BaseActivity activity, String chatId, int chatType, IMExtendS extend) {
        if (activity == null) return;
        if (extend == null) return;
        if (extend.getGameId() == 0) return;

        if (RtcManager.getEngineTypo() == 1) {
            activity.showToast(R.string.engine_occupied_tip_call_game);
            return;
        }

        if (RtcManager.getEngineTypo() == 2) {
            activity.showToast(R.string.engine_occupied_tip_live_game);
            return;
        }

        Game game = GameDBManager.getInstance().getItem(extend.getGameId());
        if (game == null) return;

        if (extend.getRoomId() == 0) {
            joinRoom(activity, chatId, chatType, game, extend);
        } else {
            activity.showLoadingDialog(R.string.get_game_state_now);
            CommonGeneralReqData data = CommonGeneralReqData.newInstance();
            data.put("grid", extend.getRoomId());
            // Returns without doing anything if the activity is finished or finishing, so the
            // loading dialog is not touched on a closed screen.
            API.gameApi((code, resp) -> {
                if (activity.isFinish() || activity.isFinishing()) return;
                activity.dismissLoadingDialog();
                if (resp.isSuccess()) {
                    GetGameStateRespData data1 = (GetGameStateRespData) resp;
                    // Only state 0 joins, and only if RtcManager.conflicting(3) is false. States 1
                    // to 3 each show their own toast, and any other state does nothing beyond
                    // closing the loading dialog.
                    switch (data1.getState()) {
                        case 0:
                            if (!RtcManager.conflicting(3)) {
                                joinRoom(activity, chatId, chatType, game, extend);
                            }
                            break;
                        case 1:
                            activity.showToast(R.string.game_room_started);
                            break;
                        case 2:
                            activity.showToast(R.string.game_room_finished);
                            break;
                        case 3:
                            activity.showToast(R.string.game_room_dissolved);
                            break;
                    }
                } else {
                    activity.showToast(resp.getDesc());
                }
            }, (byte) -26, data);
        }
    }

    /**
     * Differs from startGame in taking fighting and the data extra from the extension instead of
     * fixed values.
     */
    private static void joinRoom(BaseActivity activity, String chatId, int chatType, Game game, IMExtendS extend) {
        if (game == null) return;

        Prompter.getInstance().setDumb(true);
        Prefs.savePlayingGame(extend.getGameId());
        updateGameEvent(extend.getGameId(), 1);

        Intent intent = Navigation.getIntent("com.zennono.hula.action.GameActivity");
        intent.putExtra("id", extend.getGameId());
        intent.putExtra("uid", AppData.getUid());
        intent.putExtra("session", AppData.getSid());
        intent.putExtra("fighting", extend.isFighting());
        intent.putExtra("chat_id", chatId);
        intent.putExtra("chat_type", chatType);
        intent.putExtra("data", extend.getExtra());
        intent.putExtra("params", game.getParams());
        intent.putExtra("activity", Config.getActivityInfo());
        Navigation.startActivity(activity, null, intent, 183, false);
        activity.overridePendingTransition(R.anim.window_display_in, 0);
    }

    /**
     * Sends the game id with event 1 on entry or 0 on exit. The callback is null, so the reply is
     * never checked.
     */
    private static void updateGameEvent(int gid, int event) {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("gameId", gid);
        data.putInt("event", event);
        API.gameApi(null, (byte) 77, data);
    }

    /**
     * Acts only for request code 183. The RTC engine is destroyed first either way. An expired
     * activity then only logs out; otherwise Prompter is unsilenced, event 1203 is posted and the
     * exit is reported.
     */
    public static void exitGame(BaseActivity activity, int requestCode) {
        if (requestCode == 183) {
            RtcManager.destroyEngine();
            if (activity.isExpired()) {
                activity.loginOut();
            } else {
                Prompter.getInstance().setDumb(false);
                GameEvent event = new GameEvent();
                event.setId(1203);
                EventBus.getDefault().post(event);
                updateGameEvent(Prefs.getPlayingGame(), 0);
            }
        }
    }
}

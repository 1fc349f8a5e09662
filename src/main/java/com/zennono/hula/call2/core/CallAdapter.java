/*
 * CallAdapter connects a chat screen to the one shared call held by CallManager. Depending on that
 * call's state and the chat type, it reopens the current call screen, warns that a call elsewhere
 * exists, offers an audio/video menu, or queries the signal server's member list to start or join
 * a group call. The public entry points call(), open(), join() and check() check the runtime
 * permission 1012, user permission levels 2 and 3, connectivity and mobile data before reaching
 * CallManager.startPhoning or startJoining. They turn the returned codes into toasts and dialogs.
 * Every UI effect and listener update, including those from SignalManager query callbacks, is
 * posted through one Handler. The host must forward onActivityResult and onPermissionsResult and
 * call onDestroy, which closes dialogs and nulls the handler so later posts are dropped.
 */
package com.zennono.hula.call2.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.zennono.hula.call.R;
import com.zennono.hula.call2.widgets.CallAlertWindow;
import com.zennono.hula.call2.widgets.CallMenuDialog;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.UserPermission;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.PermissionDialog;
import com.zennono.hula.core.utils.NetworkUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.rtc.SignalManager;

import java.util.ArrayList;
import java.util.List;

public class CallAdapter {

    /**
     * Receives the current group call member list; null is passed when there is no list to show,
     * such as an RTC conflict, a non-group chat, no current call or an empty query result in
     * enter().
     */
    public interface CallListener {

        void updateCallMembers(List<Integer> members);
    }

    /**
     * Compared with the current call's chat id to decide between reopening the call and warning,
     * and passed to startPhoning, startJoining and the member picker, so it must be set before any
     * entry point runs.
     */
    private String mChatId;
    /**
     * Value 1 gets the audio/video menu in call(), and any other value takes the group path there;
     * check() queries members only for value 2.
     */
    private int mChatType;
    /**
     * Cleared by each call() and open() and filled only from the picker result in
     * onActivityResult, so menu or open() starts pass an empty list to startPhoning.
     */
    private List<Integer> mMembers;
    private CallMenuDialog mMenuDialog;
    private MessageDialog mTipsDialog;
    /**
     * Set to null by onDestroy, after which postRunnable drops every toast, dialog and listener
     * update, including those from queries still in flight.
     */
    private Handler mHandler;
    private CallListener mListener;
    private PermissionDialog mPermissionDialog;
    /**
     * Records which entry point asked for permission 1012: null means call(), and a value means
     * open() with that call type. onPermissionsResult reads it.
     */
    private Integer mPendingType;

    /**
     * Handler() with no argument binds to the looper of the constructing thread, so the adapter
     * must be built on a looper thread; all posted UI work runs there.
     */
    public CallAdapter() {
        mMembers = new ArrayList<>();
        mHandler = new Handler();
    }

    public void setChatId(String chatId) {
        mChatId = chatId;
    }

    public void setChatType(int type) {
        mChatType = type;
    }

    public void setListener(CallListener listener) {
        mListener = listener;
    }

    public void window(BaseActivity context) {
        // When RtcManager reports a conflict for 1, no alert-window check is made.
        if(RtcManager.conflicting(1)) {
            return;
        }

        ICall call = CallManager.getInstance().getCall();
        // A missing call or STATE_FINISHING shows no window; only STATE_PHONING to STATE_CONNECTING
        // check the alert window.
        if(call == null || call.getState() == Call.STATE_FINISHING) {
            return;
        }

        switch (call.getState()) {
            case Call.STATE_PHONING:
            case Call.STATE_CALLING:
            case Call.STATE_TALKING:
            case Call.STATE_CONNECTING:
                CallAlertWindow.checkAlertWindow(context);
                break;
        }
    }

    /**
     * Resets mPendingType so that a permission grant arriving later resumes call() and not open().
     * If Permissions.check fails, onPermissionsResult continues the flow.
     */
    public void call(BaseActivity context) {
        mPendingType = null;
        if(!Permissions.check(context, 1012, true)) {
            return;
        }

        // Starting from an empty list means a menu start passes no members and a picker start
        // passes only what the picker returns.
        mMembers.clear();
        ICall call = CallManager.getInstance().getCall();
        if(call != null) {
            if(StringUtils.equals(mChatId, call.getChatId())) {
                // Reopening the call screen is skipped for STATE_FINISHING and for a finishing
                // activity.
                if (call.getState() != Call.STATE_FINISHING && !context.isFinishing()) {
                    call.startActivity(context);
                }
            } else {
                // A call in another chat blocks this one; the toast names that call's kind.
                if(call.getType() == Call.TYPE_VIDEO_CALL) {
                    showToast(context, R.string.call_tip_exists_video_call);
                } else {
                    showToast(context, R.string.call_tip_exists_audio_call);
                }
            }
        } else {

            if(mChatType == 1) {
                showMenuDialog(context);
            } else {
                // Without user permission 3 the group path stops at the permission dialog, and no
                // query is sent.
                if(!UserPermission.check(3)) {
                    showPermissionDialog(context, 3);
                } else {
                    // When the query result is null or empty, there is no group call yet, so the
                    // member picker opens to start one.
                    SignalManager.getInstance().queryMemberList((err, code, data) -> {

                        // update runs before the empty check, so the listener gets the fresh list,
                        // or null, even when the picker is opened next.
                        List<Integer> members = SignalManager.parseMembers(data);
                        update(members);

                        if(members == null || members.isEmpty()) {
                            createGroup(context);
                            return;
                        }

                        // With 10 or more members the full toast shows; with 1 to 9 members the
                        // join dialog opens, and its confirm leads to join().
                        if(members.size() > 9) {
                            showToast(context, R.string.call_group_full_member);
                        } else {
                            showJoinDialog(context);
                        }
                    });
                }
            }
        }
    }

    /**
     * Refreshes the listener's member list; only a group chat (type 2) with a current call and no
     * RTC conflict triggers a query, and every other case posts null.
     */
    public void check() {
        // 如果RTC被占用
        if(RtcManager.conflicting(1)) {
            update(null);
            return;
        }

        if(mChatType != 2) {
            update(null);
            return;
        }

        ICall call = CallManager.getInstance().getCall();
        if(call != null) {
            SignalManager.getInstance().queryMemberList((err, code, data) ->
                    update(SignalManager.parseMembers(data)));
        } else {
            update(null);
        }
    }

    /**
     * Joining needs user permission 3, an existing call in CallManager and a connection. On mobile
     * data, enter() runs only through the confirm listener of the network-type dialog.
     */
    public void join(BaseActivity context) {

        if(!UserPermission.check(3)) {
            showPermissionDialog(context, 3);
            return;
        }

        ICall call = CallManager.getInstance().getCall();
        if(call != null) {
            if(!NetworkUtils.isConnected(context)) {
                showNetworkStateADialog(context);
                return;
            }

            if(NetworkUtils.isMobile(context)) {
                showNetworkTypeADialog(context, () -> enter(context));
            } else {
                enter(context);
            }

        } else {
            // With no call to join, the listener's list is cleared.
            update(null);
        }
    }

    /**
     * Queries the member list again just before joining, so the size check uses current data
     * rather than the list seen by call().
     */
    private void enter(BaseActivity context) {
        SignalManager.getInstance().queryMemberList((err, code, data) -> {

            List<Integer> members = SignalManager.parseMembers(data);
            if(members == null || members.isEmpty()) {
                update(null);
                return;
            }

            // Nine or more members counts as full here, for example 9 returned members gives the
            // full toast and startJoining is never called.
            if(members.size() >= 9) {
                showToast(context, R.string.call_group_full_member);
                return;
            }

            update(members);

            // This passes the queried members, since update() only posts to the listener and
            // mMembers may be empty after call() or open() cleared it.
            int code2 = CallManager.getInstance().startJoining(mChatId, members);
            // CODE_OFFLINE and CODE_FAILED mean a failed open. CODE_EXISTS reports the existing
            // call's kind. CODE_OCCUPIED chooses the message from the engine type. Other codes show
            // nothing.
            switch (code2) {
                case Call.CODE_OFFLINE:
                case Call.CODE_FAILED:
                    showToast(context, R.string.call_tip_open_failed);
                    break;
                case Call.CODE_EXISTS:
                    ICall call = CallManager.getInstance().getCall();
                    if(call != null) {
                        if(call.getType() == Call.TYPE_VIDEO_CALL) {
                            showToast(context, R.string.call_tip_exists_video_call);
                        } else {
                            showToast(context, R.string.call_tip_exists_audio_call);
                        }
                    }
                    break;
                case Call.CODE_OCCUPIED:
                    if(RtcManager.getEngineTypo() == 2) {
                        showOccupiedDialog(context, R.string.engine_occupied_tip_call_live);
                    } else {
                        showOccupiedDialog(context, R.string.engine_occupied_tip_call_game);
                    }
                    break;
            }
        });
    }

    /**
     * Works like call(), but stores the requested type for a permission retry and, when no call
     * exists, goes straight to start() with that type, skipping the menu and group path.
     */
    public void open(BaseActivity context, int type) {

        mPendingType = type;
        if(!Permissions.check(context, 1012, true)) {
            return;
        }

        mMembers.clear();
        ICall call = CallManager.getInstance().getCall();
        if(call != null) {
            if(StringUtils.equals(mChatId, call.getChatId())) {
                if (call.getState() != Call.STATE_FINISHING && !context.isFinishing()) {
                    call.startActivity(context);
                }
            } else {
                if(call.getType() == Call.TYPE_VIDEO_CALL) {
                    showToast(context, R.string.call_tip_exists_video_call);
                } else {
                    showToast(context, R.string.call_tip_exists_audio_call);
                }
            }
        } else {
            start(context, type);
        }
    }

    /**
     * Checks again for an existing call, because start() is also reached from the menu listener
     * and from the picker result after the earlier checks in call() or open() have run.
     */
    private void start(BaseActivity context, int type) {
        ICall call = CallManager.getInstance().getCall();
        if(call != null) {
            if(call.getType() == Call.TYPE_VIDEO_CALL) {
                showToast(context, R.string.call_tip_exists_video_call);
            } else {
                showToast(context, R.string.call_tip_exists_audio_call);
            }
            return;
        }

        // With no connection, the adapter shows the network dialog with only a confirm button and
        // nothing starts.
        if(!NetworkUtils.isConnected(context)) {
            showNetworkStateADialog(context);
            return;
        }

        if(NetworkUtils.isMobile(context)) {
            // On mobile data, phoning runs from the dialog's confirm listener rather than at once.
            showNetworkTypeADialog(context, () -> phoning(context, type));
        } else {
            phoning(context, type);
        }
    }

    private void phoning(BaseActivity context, int type) {
        // startPhoning gets mMembers as it is now: the picker's selection for a group call, or the
        // list that call() or open() cleared for menu and direct starts.
        int code = CallManager.getInstance().startPhoning(type, mChatId, mMembers);
        switch (code) {
            case Call.CODE_OFFLINE:
            case Call.CODE_FAILED:
                showToast(context, R.string.call_tip_open_failed);
                break;
            case Call.CODE_EXISTS:
                ICall call = CallManager.getInstance().getCall();
                if(call != null) {
                    if(call.getType() == Call.TYPE_VIDEO_CALL) {
                        showToast(context, R.string.call_tip_exists_video_call);
                    } else {
                        showToast(context, R.string.call_tip_exists_audio_call);
                    }
                }
                break;
            case Call.CODE_OCCUPIED:
                // Engine type 2 selects the live message and any other value selects the game
                // message.
                if(RtcManager.getEngineTypo() == 2) {
                    showOccupiedDialog(context, R.string.engine_occupied_tip_call_live);
                } else {
                    showOccupiedDialog(context, R.string.engine_occupied_tip_call_game);
                }
                break;
        }
    }

    /**
     * Acts only on a CHAT_SELECT_MEMBER result with RESULT_OK and a non-empty "result" integer
     * list. A cancelled or empty pick starts nothing and leaves mMembers as it was.
     */
    public void onActivityResult(BaseActivity context, int requestCode, int resultCode, Intent data) {

        if(requestCode == RequestCode.CHAT_SELECT_MEMBER && resultCode == Activity.RESULT_OK) {
            if(data != null) {
                List<Integer> temp = data.getIntegerArrayListExtra("result");
                if(temp != null && !temp.isEmpty()) {
                    // The selection replaces mMembers instead of adding to it, so phoning() sees
                    // exactly the picked members.
                    mMembers.clear();
                    mMembers.addAll(temp);
                    // A group chosen in the picker always starts with TYPE_GROUP_CALL, whatever
                    // menu type was used elsewhere.
                    start(context, Call.TYPE_GROUP_CALL);
                }
            }
        }
    }

    public void onPermissionsResult(BaseActivity context, int requestCode, int[] grantResults) {
        // 1012 is the code that call() and open() both pass to Permissions.check. A grant resumes
        // whichever of them made the request, with open()'s chosen type.
        if(requestCode == 1012) {
            // A denial does nothing, so the user has to tap the call action again.
            if(Permissions.granted(grantResults)) {
                if(mPendingType != null) {
                    open(context, mPendingType);
                } else {
                    call(context);
                }
            }
        }
    }

    /**
     * The menu dialog is built once and reused. Its listener keeps the context from the first
     * call, so later shows still start calls with that activity until the dialog is dismissed and
     * rebuilt.
     */
    private void showMenuDialog(BaseActivity context) {
        if (mMenuDialog == null) {
            mMenuDialog = new CallMenuDialog(context);
            // Only the video and audio call types are handled, each gated by its own user
            // permission (3 and 2); any other type does nothing.
            mMenuDialog.setListener(type -> {

                if(type == Call.TYPE_AUDIO_CALL) {
                    if(!UserPermission.check(2)) {
                        showPermissionDialog(context, 2);
                    } else {
                        start(context, type);
                    }
                } else if(type == Call.TYPE_VIDEO_CALL) {
                    if(!UserPermission.check(3)) {
                        showPermissionDialog(context, 3);
                    } else {
                        start(context, type);
                    }
                }
            });
        }
        mMenuDialog.show();
    }

    /**
     * Setting the field to null makes the next showMenuDialog build a new dialog and listener.
     */
    private void dismissMenuDialog() {
        if(mMenuDialog != null) {
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }
    }

    /**
     * Confirming runs join(), which checks permission, call presence and network again before
     * entering.
     */
    private void showJoinDialog(BaseActivity context) {
        postRunnable(() -> {
            try {
                if (context != null && !context.isFinishing()) {
                    getTipsDialog(context);
                    mTipsDialog.setOnDialogConfirmListener(() -> join(context));
                    mTipsDialog.setContent(R.string.call_tip_exists_group_call);
                    mTipsDialog.setConfirmBtn(R.string.call_chat_room_join_btn);
                    mTipsDialog.setCancelBtn(R.string.cancel);
                    mTipsDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void showNetworkStateADialog(BaseActivity context) {
        postRunnable(() -> {
            try {
                if (context != null && !context.isFinishing()) {
                    getTipsDialog(context);
                    // The tips dialog is shared, so the listener is cleared here; otherwise
                    // confirm would still run a join or phoning action set by an earlier show.
                    mTipsDialog.setOnDialogConfirmListener(null);
                    mTipsDialog.setContent(R.string.call_tip_network_not_available);
                    mTipsDialog.setConfirmBtn(R.string.confirm);
                    mTipsDialog.setCancelBtn(null);
                    mTipsDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The listener runs on confirm, either enter() for a join or phoning() for a new call, so
     * cancelling skips the mobile-data start.
     */
    private void showNetworkTypeADialog(BaseActivity context, MessageDialog.OnDialogConfirmListener listener) {
        postRunnable(() -> {
            try {
                if (context != null && !context.isFinishing()) {
                    getTipsDialog(context);
                    mTipsDialog.setOnDialogConfirmListener(listener);
                    mTipsDialog.setContent(R.string.call_tip_network_type);
                    mTipsDialog.setConfirmBtn(R.string.confirm_know);
                    mTipsDialog.setCancelBtn(R.string.cancel);
                    mTipsDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * msg is a string resource id chosen in enter() or phoning() from the engine type.
     */
    private void showOccupiedDialog(BaseActivity context, int msg) {
        postRunnable(() -> {
            try {
                if (context != null && !context.isFinishing()) {
                    getTipsDialog(context);
                    mTipsDialog.setOnDialogConfirmListener(null);
                    mTipsDialog.setContent(msg);
                    mTipsDialog.setConfirmBtn(R.string.confirm_know);
                    mTipsDialog.setCancelBtn(null);
                    mTipsDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds the shared tips dialog on first use with the given context, and does so only once. It
     * cannot be cancelled by back or an outside touch, so one of its buttons must close it;
     * callers use the field rather than the returned value.
     */
    private MessageDialog getTipsDialog(BaseActivity context) {
        if (mTipsDialog == null) {
            mTipsDialog = new MessageDialog(context);
            mTipsDialog.setTitleText(R.string.hint);
            mTipsDialog.setCancelable(false);
            mTipsDialog.setCanceledOnTouchOutside(false);
        }
        return mTipsDialog;
    }

    /**
     * After dismissal the field is null, so the next show builds a fresh dialog with the context
     * it is given.
     */
    private void dismissTipsDialog() {
        if(mTipsDialog != null) {
            mTipsDialog.dismiss();
            mTipsDialog = null;
        }
    }

    /**
     * The permission dialog is reused, but its listener is set again on each show so that
     * navigation uses the current context. type is the level that failed UserPermission.check, 2
     * or 3.
     */
    private void showPermissionDialog(BaseActivity context, int type) {
        postRunnable(() -> {
            try {
                if (context != null && !context.isFinishing()) {
                    if (mPermissionDialog == null) {
                        mPermissionDialog = new PermissionDialog(context);
                    }
                    mPermissionDialog.setListener(index -> {
                        if(index == 0) {
                            // Index 0 opens the task list and any other index opens the VIP
                            // screen.
                            Navigation.startTaskListActivity(context);
                        } else {
                            Navigation.startVipActivity(context);
                        }
                    });
                    mPermissionDialog.setPermission(type);
                    mPermissionDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void dismissPermissionDialog() {
        if(mPermissionDialog != null) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
    }

    /**
     * Opens the member picker with CHAT_SELECT_MEMBER; the selection comes back through
     * onActivityResult, which starts a TYPE_GROUP_CALL.
     */
    private void createGroup(BaseActivity context) {
        postRunnable(() -> {
            try {
                if (context != null && !context.isFinishing()) {
                    Navigation.startSelectGroupMemberActivity(context, mChatId, true, null, RequestCode.CHAT_SELECT_MEMBER);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Posted so that callers on query-callback threads reach the handler's thread. An activity
     * that is finishing gets no toast, and exceptions are printed and swallowed.
     */
    private void showToast(BaseActivity context, int resId) {
        postRunnable(() -> {
            try {
                if (context != null && !context.isFinishing()) {
                    context.showToast(resId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * mListener is read when the runnable runs, not when it is posted, so an update queued before
     * onDestroy delivers nothing once the listener is null.
     */
    private void update(List<Integer> members) {
        postRunnable(() -> {
            if(mListener != null) {
                mListener.updateCallMembers(members);
            }
        });
    }

    /**
     * Once the handler is null, the runnable is silently discarded rather than run directly.
     */
    private void postRunnable(Runnable runnable) {
        if(mHandler != null) {
            mHandler.post(runnable);
        }
    }

    /**
     * Dialogs are dismissed and their fields nulled before the handler and listener are cleared,
     * so later entry points rebuild dialogs and their posts are dropped.
     */
    public void onDestroy() {
        dismissPermissionDialog();
        dismissMenuDialog();
        dismissTipsDialog();
        mHandler = null;
        mListener = null;
    }
}

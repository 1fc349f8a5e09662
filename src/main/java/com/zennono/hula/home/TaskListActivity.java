/*
 * Shows the daily task list. onCreate sends two requests under one loading dialog: the activity
 * list (code 48) fills mActivityList, and the daily quest list (code -28) fills the recycler
 * adapter. Tapping a quest in state 3 claims its reward through an inline callback (code -33),
 * which updates the currency, posts a user event and removes the row. Other quests are launched
 * from the JSON stored in the quest's extend field. The sign and video buttons read activity
 * entries of type 4 and 2 from mActivityList, so those entries exist only after the code-48
 * response arrives. Returning to the screen and earning a video reward both re-fetch the quest
 * list.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.ActivityInfoData;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetActivityListRespData;
import com.zennono.hula.core.data.GetDailyQuestListRespData;
import com.zennono.hula.core.data.GetTaskRewardRespData;
import com.zennono.hula.core.data.UserQuestData;
import com.zennono.hula.core.db.mgt.QuestDBManager;
import com.zennono.hula.core.db.model.Quest;
import com.zennono.hula.core.event.AdEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.Navigator;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.core.ui.widgets.RewardToast;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.home.adapter.TaskListAdapter;
import com.zennono.hula.platform.Advertising;
import com.zennono.hula.platform.AdvertisingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TaskListActivity extends BaseActivity implements HttpReceiver,
        SimpleOnItemClickListener, View.OnClickListener {
    private RecyclerView mRecyclerView;
    private TaskListAdapter mAdapter;
    private EmptyTipView mEmptyTipView;
    private RewardToast mRewardToast;
    private AdvertisingDialog mVideoDialog;
    private List<ActivityInfoData> mActivityList;
    /**
     * mStarted lets the first onResume skip a fetch that onCreate already made. mHaveTask records
     * whether the last quest response contained any quests.
     */
    private boolean mStarted, mHaveTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list_layout);
        mActivityList = new ArrayList<>();
        initActionBar(true, R.string.task);
        initView();
        initAdapter();
        // One dialog covers both requests, and each response branch dismisses it, so it closes at
        // whichever response comes first.
        showLoadingDialog(R.string.sync_task_list);
        getActivityList();
        getDailyTaskList();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        XSwipeLayout swipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        mRecyclerView = (RecyclerView) findView(R.id.swipe_content_view);
        mEmptyTipView = (EmptyTipView) findView(R.id.common_empty_tip_view);
        View signView = findView(R.id.task_sign_view);
        View videoView = findView(R.id.task_video_view);
        signView.setOnClickListener(this);
        videoView.setOnClickListener(this);
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOverScrollEnabled(true);
        swipeLayout.setOverScrollDragEnabled(true);
        swipeLayout.setPureModeEnabled(true);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(
                new SpacingDecoration(ScreenUtils.dipToPx(this, 10.0F), 1));
        mEmptyTipView.setEmptyText(R.string.all_task_complete_tip);
        // The empty tip stays hidden until a quest response decides otherwise.
        mEmptyTipView.setEmpty(false);
    }

    private void initAdapter() {
        mAdapter = new TaskListAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getActivityList() {
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putInt("state", 1);
        API.userApi(this, (byte) 48, data);
    }

    private void getDailyTaskList() {
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.put("type", 1);
        data.put("subclass", 1);
        // Codes -28 here and 48 in getActivityList are the cases matched in onReceiveResult.
        API.userApi(this, (byte) -28, data);
    }

    /**
     * The reward claim uses its own lambda receiver, so code -33 never reaches onReceiveResult.
     * questId and subclass are captured for the toast and for removing the row.
     */
    private void getTaskReward(final int questId, final int subclass) {
        showLoadingDialog(R.string.get_rewards_now);
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putInt("qid", questId);
        API.userApi((type, result) -> {
            dismissLoadingDialog();
            if (result.isSuccess()) {
                GetTaskRewardRespData r = (GetTaskRewardRespData) result;
                // isSuccess reports whether the request itself succeeded, while isResult reports
                // whether the claim was accepted. A rejected claim shows a generic failure toast.
                if (r.isResult()) {
                    // Diamonds are passed before gold, which is the reverse of the field order
                    // used in StoreActivity's toast call.
                    AppData.updateCurrency(r.getDiamond(), r.getGold());
                    UserEvent userEvent = new UserEvent();
                    // User event 2004 is posted after the local currency update so that
                    // subscribers read the new values.
                    userEvent.setId(2004);
                    EventBus.getDefault().post(userEvent);
                    // The reward text comes from the quest database by id, not from the adapter,
                    // so it is read before the row is removed.
                    showRewardToast(questId);
                    // When removeItem returns 0, the heading for that subclass is also removed, so
                    // no empty section is left behind.
                    if (mAdapter.removeItem(questId, subclass) == 0) {
                        mAdapter.removeTitle(subclass);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(R.string.operation_failed);
                }
            } else {
                showToast(result.getDesc());
            }
        }, (byte) -33, data);
    }

    private void showRewardToast(String reward) {
        if (mRewardToast == null) {
            mRewardToast = new RewardToast(this);
        }
        // Parses a reward string whose entries use the keys "type" and "count". This form comes
        // from the video dialog's onGetReward.
        mRewardToast.show(reward, "type", "count");
    }

    private void showRewardToast(int questId) {
        String reward = QuestDBManager.getInstance().getReward(questId);
        if (mRewardToast == null) {
            mRewardToast = new RewardToast(this);
        }
        mRewardToast.show(reward);
    }

    private void dismissRewardToast() {
        if (mRewardToast != null) {
            mRewardToast.dismiss();
            mRewardToast = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.task_sign_view:
                // The argument is null if the code-48 response has not arrived yet or contains no
                // type-4 activity, and it is passed on unchanged.
                Navigation.startSignBonusActivity(this, getActivityData(4));
                break;
            case R.id.task_video_view:
                showVideoDialog();
                break;
        }
    }

    @Override
    public void onReceiveResult(int type, BaseRespData data) {
        switch (type) {
            case -28:
                dismissLoadingDialog();
                if (data.isSuccess()) {
                    GetDailyQuestListRespData d = (GetDailyQuestListRespData) data;
                    if (mAdapter != null) {
                        // A null or empty quest list sets mHaveTask to false, which keeps the
                        // empty tip hidden in checkEmptyList.
                        mHaveTask = !(d.getList() == null || d.getList().isEmpty());
                        mAdapter.updateList(d.getList());
                        mAdapter.sortList();
                        mAdapter.notifyDataSetChanged();
                        checkEmptyList();
                    }
                } else {
                    showToast(data.getDesc());
                }
                break;
            case 48:
                dismissLoadingDialog();
                if (data.isSuccess()) {
                    GetActivityListRespData d = (GetActivityListRespData) data;
                    // Clearing first makes each code-48 response replace the earlier activity
                    // entries rather than add to them.
                    mActivityList.clear();
                    mActivityList.addAll(d.getList());
                } else {
                    showToast(data.getDesc());
                }
                break;
        }
    }

    private void checkEmptyList() {
        if (mHaveTask) {
            // The adapter's item count is checked only when the server returned quests. With no
            // quests at all the tip stays hidden instead of saying every task is complete.
            mEmptyTipView.checkEmpty(mAdapter.getItemCount());
        } else {
            mEmptyTipView.setEmpty(false);
        }
    }

    @Override
    public void onItemClick(int position) {
        ViewData data = mAdapter.getItem(position);
        // Only view type 2 carries a UserQuestData, and taps on any other row type are ignored.
        if (data.getType() == 2) {
            UserQuestData d = (UserQuestData) data.getData();
            // State 3 claims the reward. Every other state opens the quest's target instead.
            if (d.getState() == 3) {
                getTaskReward(d.getQid(), d.getSubclass());
            } else {
                gotoTask(d.getQid());
            }
        }
    }

    private void gotoTask(int questId) {
        Quest q = QuestDBManager.getInstance().getItem(questId);
        // A quest missing from the database, or one with an empty or unparsable extend field,
        // makes the tap do nothing.
        if (q != null && !StringUtils.isEmpty(q.getExtend())) {
            JSONObject obj = JsonUtils.toJsonObj(q.getExtend());
            if (obj != null) {
                // optInt returns 0 when "target" is absent, so such quests fall to the default
                // branch and are handed to Navigator.go with the whole object.
                int target = obj.optInt("target");
                switch (target) {
                    case 9:// 游戏
                        String extra = obj.optString("extra");
                        GameManager.enterGame(this, q.getGameId(), extra);
                        break;
                    case 29:// 视频
                        showVideoDialog();
                        break;
                    default:
                        Navigator.go(this, obj);
                        break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to GameManager with its request code, whichever
        // screen produced it.
        GameManager.exitGame(this, requestCode);
    }

    /**
     * Returns the first activity with the given type, or null when the list is empty or has no
     * match.
     */
    private ActivityInfoData getActivityData(int type) {
        if (mActivityList == null || mActivityList.isEmpty()) {
            return null;
        }
        for (ActivityInfoData a : mActivityList) {
            if (a.getType() == type) {
                return a;
            }
        }
        return null;
    }

    private void showVideoDialog() {
        if (mVideoDialog == null) {
            mVideoDialog = new AdvertisingDialog(this);
        }
        // The activity data is set again on every show because the code-48 response may arrive
        // after the dialog was created.
        mVideoDialog.setActData(getActivityData(2));
        // A new listener replaces the previous one on each show.
        mVideoDialog.setListener(new AdvertisingDialog.OnDialogListener() {
            @Override
            public void onConfirmWatch() {
                Advertising.play(0);
            }

            @Override
            public void onGetReward(String reward) {
                // On reward, the quest list is refreshed and AdEvent 203 is posted. The dialog is
                // then dismissed and set to null before the reward toast appears, so the next
                // showVideoDialog builds a fresh dialog.
                TaskListActivity.this.getDailyTaskList();
                AdEvent adEvent = new AdEvent();
                adEvent.setId(203);
                EventBus.getDefault().post(adEvent);
                TaskListActivity.this.dismissVideoDialog();
                TaskListActivity.this.showRewardToast(reward);
            }
        });
        mVideoDialog.show();
    }

    private void dismissVideoDialog() {
        if (mVideoDialog != null) {
            mVideoDialog.dismiss();
            mVideoDialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdEvent(AdEvent event) {
        switch (event.getId()) {
            case 202:
                // Only events with gameId 0 are handled. If no dialog exists, showVideoDialog
                // creates and shows one first so that setRewordState has a target.
                if (event.getInt("gameId") == 0) {
                    if (mVideoDialog == null) {
                        showVideoDialog();
                    }
                    mVideoDialog.setRewordState();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Advertising.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Advertising.onResume();
        // The first resume after onCreate only sets the flag. Each later resume re-fetches the
        // quest list.
        if (!mStarted) {
            mStarted = true;
        } else {
            getDailyTaskList();
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs and the advertising component are released before the bus unregistration,
        // so no event can reach a torn-down dialog.
        dismissRewardToast();
        dismissVideoDialog();
        Advertising.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

/*
 * Shows a sign-in reward list and lets the user sign in for the day. The activity info comes from
 * the intent or saved state; if it is absent, request 50 fetches the activity list and uses the
 * first item. Request 68 then loads the user's sign-in info, whose index selects the reward list
 * shown by the adapter. Tapping an item sends request 69. On success the adapter is marked as
 * signed in, a reward toast appears, currency is updated and user and activity events are posted
 * on EventBus.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.ActivityInfoData;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetActivityListRespData;
import com.zennono.hula.core.data.GetUserSignInfoRespData;
import com.zennono.hula.core.data.SignInRespData;
import com.zennono.hula.core.data.SignInfoData;
import com.zennono.hula.core.data.SignRewardData;
import com.zennono.hula.core.event.ActEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.RewardToast;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.home.adapter.SignBonusAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 签到红包页面
 */
public class SignBonusActivity extends BaseActivity implements HttpReceiver,
        SimpleOnItemClickListener {

    private XSwipeLayout mSwipeLayout;
    private TextView mTitleView;
    private RecyclerView mRecyclerView;

    private SignBonusAdapter mAdapter;
    /**
     * Holds the reward lists read in case 68; it is null until the intent, saved state or request
     * 50 supplies it.
     */
    private ActivityInfoData mActivityData;
    /**
     * Created on first use, reused for later rewards and dismissed in onDestroy.
     */
    private RewardToast mRewardToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_bonus_layout);

        // getBundle must run before getData, which chooses its request by whether mActivityData is
        // set, and initView must run before any response arrives, since the handlers use mAdapter.
        getBundle(savedInstanceState);
        initView();
        getData();
        initActionBar(true, R.string.activity_sign);
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mActivityData = (ActivityInfoData) savedInstanceState.getSerializable("data");
        } else {
            Intent intent = getIntent();
            mActivityData = (ActivityInfoData) intent.getSerializableExtra("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data", mActivityData);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        // Refresh and load more are off, leaving only the overscroll drag.
        mSwipeLayout.setRefreshEnabled(false);
        mSwipeLayout.setLoadMoreEnabled(false);
        mSwipeLayout.setOverScrollEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setPureModeEnabled(true);
        mTitleView = findView(R.id.sign_bonus_title_tv);
        mRecyclerView = findView(R.id.sign_bonus_list_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        // The 6 dp spacing is converted to pixels for this screen's density before it is given to
        // the decoration.
        SpacingDecoration decoration = new SpacingDecoration(ScreenUtils.dipToPx(this, 6.0F), LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(decoration);
        mAdapter = new SignBonusAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
        mTitleView.setText(R.string.activity_sign_title);
    }

    @Override
    public void onItemClick(int position) {
        showLoadingDialog(R.string.sign_now);
        API.userApi(this, (byte) 69, GeneralReqData.newInstance());
    }

    private void getData() {
        if (null == mActivityData) {
            getActivityInfo_2();
        } else {
            getSignInfo();
        }
    }

    private void getActivityInfo_2() {
        showLoadingDialog(R.string.get_data_now);
        CommonGeneralReqData requestData = new CommonGeneralReqData();
        // Type 4 is the same value posted in the ActEvent after a successful sign-in.
        requestData.putInt("type", 4);
        API.userApi(this, (byte) 50, requestData);
    }

    private void getSignInfo() {
        showLoadingDialog(R.string.get_data_now);
        API.userApi(this, (byte) 68, GeneralReqData.newInstance());
    }

    @Override
    public void onReceiveResult(int operationId, BaseRespData resultData) {
        switch (operationId) {
            case 50:
                dismissLoadingDialog();
                if (resultData.isSuccess()) {
                    GetActivityListRespData respData = (GetActivityListRespData) resultData;
                    List<ActivityInfoData> list = respData.getList();
                    // With a null or empty list the chain stops here and the list stays empty,
                    // with no message shown.
                    if (list != null && !list.isEmpty()) {
                        mActivityData = list.get(0);
                        getSignInfo();
                    }
                } else {
                    showToast(resultData.getDesc());
                }
                break;
            case 68:
                dismissLoadingDialog();
                if (resultData.isSuccess()) {
                    GetUserSignInfoRespData dataRespData = (GetUserSignInfoRespData) resultData;
                    SignInfoData signInfo = dataRespData.getData();
                    // The adapter gets the sign-in info even when it is null, but the reward list
                    // is replaced only when both the sign-in info and the activity data exist.
                    mAdapter.setSignInfo(signInfo);
                    if (signInfo != null && null != mActivityData) {
                        int index = signInfo.getIndex();
                        // The sign-in index picks which reward list of the activity to show.
                        List<SignRewardData> rewardList = mActivityData.getRewardList(index);
                        mAdapter.updateList(rewardList);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(resultData.getDesc());
                }
                break;
            case 69:
                dismissLoadingDialog();
                if (resultData.isSuccess()) {
                    SignInRespData respData = (SignInRespData) resultData;
                    // isSuccess covers the request itself, and isResult whether sign-in was
                    // accepted, so an accepted request can still show operation_failed.
                    if (respData.isResult()) {
                        mAdapter.setCheckIn();
                        mAdapter.notifyDataSetChanged();
                        // This runs after setCheckIn, so getItemReward reads the adapter in its
                        // signed-in state.
                        showRewardToast();
                        // Currency is taken from the response's diamond and gold values before the
                        // events tell the rest of the app about the change.
                        AppData.updateCurrency(respData.getDiamond(), respData.getGold());
                        UserEvent userEvent = new UserEvent();
                        userEvent.setId(2004);
                        EventBus.getDefault().post(userEvent);
                        ActEvent actEvent = new ActEvent();
                        actEvent.setId(101);
                        actEvent.put("type", 4);
                        EventBus.getDefault().post(actEvent);
                    } else {
                        showToast(R.string.operation_failed);
                    }
                } else {
                    showToast(resultData.getDesc());
                }
                break;
        }
    }

    private void showRewardToast() {
        SignRewardData rewardData = mAdapter.getItemReward();
        // A null reward shows no toast, and the toast object is not created either.
        if (rewardData != null) {
            if (null == mRewardToast) {
                mRewardToast = new RewardToast(this);
            }
            mRewardToast.showType(rewardData.getType(), rewardData.getCount());
        }
    }

    private void dismissRewardToast() {
        if (mRewardToast != null) {
            mRewardToast.dismiss();
            mRewardToast = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy() so the toast does not outlive the activity.
        dismissRewardToast();
        super.onDestroy();
    }
}

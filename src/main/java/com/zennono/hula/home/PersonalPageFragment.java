/*
 * Shows the current user's profile summary (avatar, nickname, id, region, charm, gold, diamond,
 * follower and following counts) and sends taps on its entries to other screens. Views are bound
 * once in onCreateView and filled at once from cached AppData, so the page draws without waiting
 * on the network. A fresh follower count is requested with user API command 43 when the page
 * becomes visible and haveTasking() allows it. onReceiveResult stores those counts back into
 * AppData and redraws them. EventBus user events and the return from the info editor redraw the
 * same views, so the render methods are called repeatedly.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.area.AreaManager;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetUserSocialRespData;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description     : 個人中心 | 個人主頁
 */
public class PersonalPageFragment extends BaseFragment implements HttpReceiver, View.OnClickListener {

    /**
     * Bound once in initView and rewritten by initViewData, initCurrency and setUserSocial
     * whenever data changes; they stay null until onCreateView runs.
     */
    private ImageView mAvatarView;
    private TextView mUnionIdView;
    private TextView mNickNameView;
    private TextView mLocationView;
    private TextView mFollowsView;
    private TextView mFollowingView;
    private TextView mCharmView;
    private TextView mGoldView;
    private TextView mDiamondView;


    /**
     * Registering here rather than in onCreateView means events arrive for the whole fragment
     * lifetime, including before the view exists; onDestroy undoes it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must be set first because findView searches it, and initView must run before
        // the three render calls that write into the bound views.
        setContentView(inflater, R.layout.fragment_personal_page_layout, container);
        initView();
        // All three render from locally cached data only; the network refresh of the follower
        // counts is left to setUserVisibleHint.
        initViewData();
        initCurrency();
        setUserSocial();
        return getContentView();
    }

    private void initView() {

        // The swipe layout is set up for over-scroll bounce only: refresh and load-more are
        // disabled, so no pull gesture triggers a reload.
        XSwipeLayout swipeLayout = findView(R.id.swipe_layout);

        mAvatarView = findView(R.id.personal_page_icon_iv);
        mNickNameView = findView(R.id.personal_page_nickname_tv);
        mLocationView = findView(R.id.personal_page_location_tv);
        mUnionIdView = findView(R.id.personal_page_union_id_tv);
        mFollowingView = findView(R.id.personal_page_following_tv);
        mFollowsView = findView(R.id.personal_page_follows_tv);
        mCharmView = findView(R.id.personal_page_charm_tv);
        mGoldView = findView(R.id.personal_page_gold_tv);
        mDiamondView = findView(R.id.personal_page_diamond_tv);

        mAvatarView.setOnClickListener(this);

        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOverScrollEnabled(true);
        swipeLayout.setOverScrollDragEnabled(true);
        swipeLayout.setPureModeEnabled(true);

        findView(R.id.personal_page_store_view).setOnClickListener(this);
        findView(R.id.personal_page_task_view).setOnClickListener(this);
        findView(R.id.personal_page_gift_view).setOnClickListener(this);
        findView(R.id.personal_page_editor_view).setOnClickListener(this);
        findView(R.id.personal_page_feedback_view).setOnClickListener(this);
        findView(R.id.personal_page_help_view).setOnClickListener(this);
        findView(R.id.personal_page_score_view).setOnClickListener(this);
        findView(R.id.personal_page_qrcode_view).setOnClickListener(this);
        findView(R.id.personal_page_setting_view).setOnClickListener(this);

        View incomeView = findView(R.id.personal_page_income_view);
        incomeView.setOnClickListener(this);
        // 收益入口只对主播显示
        incomeView.setVisibility(UserSetting.isStreamer() ? View.VISIBLE : View.GONE);

    }

    /**
     * The refresh below runs only when the page becomes visible after its view exists, because the
     * render methods write into bound views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isViewCreated()) {
            // startTasking() is called before the request, and completeTask() is called only after
            // a successful command 43 reply in onReceiveResult, so a failed reply skips it.
            if (haveTasking()) {
                startTasking();
                initViewData();
                getUserSocial();
            }
        }
    }

    /**
     * 初始化界面
     */
    private void initViewData() {
        // Needed because this is also reached from setUserVisibleHint, onActivityResult and event
        // callbacks, which can fire while the views are not bound.
        if (!isViewCreated()) { // View Is Not Created
            return;
        }
        UserObject userModel = AppData.getUserModel();
        ImageLoader.loadNormal(getActivity(), userModel.getAvatarUrl(), mAvatarView);
        mNickNameView.setText(userModel.getNickName());
        mUnionIdView.setText(StringUtils.format(R.string.union_id_template, userModel.getUnionId()));
        // The region is resolved to a display name; an empty name hides the location line instead
        // of leaving a blank row.
        String addressName = AreaManager.getName(userModel.getRegion(), true);
        mLocationView.setText(addressName);
        mLocationView.setVisibility(StringUtils.isEmpty(addressName) ? View.GONE : View.VISIBLE);
        mCharmView.setText(String.valueOf(userModel.getHits()));
    }

    private void initCurrency() {
        // Gold and diamond are formatted through NumUtils.getNumber, unlike the social counts,
        // which are shown with plain String.valueOf.
        mGoldView.setText(NumUtils.getNumber(AppData.getGold()));
        mDiamondView.setText(NumUtils.getNumber(AppData.getDiamond()));
    }

    private void setUserSocial() {
        // Followers go to mFollowsView and following goes to mFollowingView; both come from
        // AppData, so this shows whatever onReceiveResult last stored.
        mFollowsView.setText(String.valueOf(AppData.getFollowers()));
        mFollowingView.setText(String.valueOf(AppData.getFollowing()));
    }

    /**
     * 获取用户社交关系
     */
    private void getUserSocial() {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putInt("uid", AppData.getUid());
        // The reply comes back later to onReceiveResult with cmd 43, because this fragment is
        // passed as the HttpReceiver.
        API.userApi(this, (byte) 43, reqData);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.personal_page_icon_iv) { // 个人主页
            // HOME_PAGE is not handled in onActivityResult. Only USER_INFO_EDITOR triggers a
            // refresh.
            Navigation.startHomePageActivity(getBaseActivity(),this, RequestCode.HOME_PAGE, AppData.getUid().intValue());
        } else if (id == R.id.personal_page_store_view) { // 商店
            Navigation.startStoreActivity(getBaseActivity());
        } else if (id == R.id.personal_page_task_view) { // 任务
            Navigation.startTaskListActivity(getBaseActivity());
        } else if (id == R.id.personal_page_gift_view) { // 礼物
            Navigation.startGiftRecordActivity(getBaseActivity());
        } else if (id == R.id.personal_page_editor_view) { // 编辑个人信息
            // Passes this fragment as the result target so that onActivityResult here sees
            // USER_INFO_EDITOR and redraws the profile.
            Navigation.startUserInfoEditorActivity(getBaseActivity(), this, RequestCode.USER_INFO_EDITOR);
        } else if (id == R.id.personal_page_feedback_view) { // 反馈
            String title = getResources().getString(R.string.feedback);
            String feedbackUrl = "https://social.example/posts/100?comment_id=200&notif_id=300&notif_t=feed_comment";
            Navigation.startBrowserActivity(getBaseActivity(), title, feedbackUrl);
        } else if (id == R.id.personal_page_help_view) { // 帮助
            Navigation.startHelpActivity(getBaseActivity());
        } else if (id == R.id.personal_page_score_view) { // 评分
            Navigation.openGooglePlay(getBaseActivity());
        } else if (id == R.id.personal_page_qrcode_view) { // 二维码
            Navigation.startQRCodeActivity(getBaseActivity(), AppData.getUid());
        } else if (id == R.id.personal_page_setting_view) { // 设置
            Navigation.startSettingActivity(getBaseActivity(), RequestCode.SETTING);
        } else if (id == R.id.personal_page_income_view) {
            Navigation.startUserProfitActivity(getBaseActivity());
        }
    }

    @Override
    public void onReceiveResult(int cmd, BaseRespData result) {
        // Only command 43 is handled; on failure nothing changes, so the cached counts stay on
        // screen.
        if (cmd == 43) { // 获取用户关注和粉丝数量
            if (result.isSuccess()) {
                // The cast relies on a successful command 43 reply carrying a
                // GetUserSocialRespData.
                GetUserSocialRespData respData = (GetUserSocialRespData) result;
                // Stores the counts first and then redraws from AppData, so the view and the cache
                // agree; the argument order is follower, then follow.
                AppData.setUserSocial(respData.getFollower(), respData.getFollow());
                setUserSocial();
                completeTask();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile is redrawn whatever the resultCode is, so a cancelled edit also re-reads
        // AppData.
        if (requestCode == RequestCode.USER_INFO_EDITOR) {
            // 更新用户界面
            initViewData();
        }
    }


    /**
     * MAIN thread mode delivers the event on the UI thread, which the view updates below need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent (UserEvent event) {
        int eventId = event.getId();
        switch (eventId) {
            case 2001:
                int userId = event.getInt("userId");
                // getUid() is boxed, so intValue() compares by value; events for other users are
                // ignored. Example: userId 5 with own uid 5 redraws the profile and currency and
                // fetches the counts again.
                if (userId == AppData.getUid().intValue()) {
                    initViewData();
                    initCurrency();
                    getUserSocial();
                }
                break;
            // For this id only gold and diamond are redrawn; the profile and the counts are left
            // as they are.
            case 2004:
                initCurrency();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Must mirror the register call in onCreate; otherwise EventBus keeps a reference to the
        // destroyed fragment and goes on calling it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

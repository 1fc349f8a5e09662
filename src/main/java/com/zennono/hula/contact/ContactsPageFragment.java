/*
 * Shows the contacts tab: a fixed-size list filled by ContactsAdapter, an alphabet index bar that
 * jumps to letter groups, and a title bar with more and search buttons. The fragment registers on
 * the EventBus in onCreate and unregisters in onDestroy, so events can arrive before the view
 * exists; each handler that touches the adapter first checks that it is non-null. Friend sync runs
 * on create, on each time the page becomes visible, and when the connection event reports
 * connected. Each data change is applied to the adapter and then followed by a notify call so the
 * list redraws. Rows and header entries report clicks through onAction, which opens the matching
 * screen.
 */
package com.zennono.hula.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.contact.adapter.ContactsAdapter;
import com.zennono.hula.contact.data.ContactItem;
import com.zennono.hula.contact.synchro.ContactsSynchro;
import com.zennono.hula.contact.synchro.FriendsManager;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.FriendEvent;
import com.zennono.hula.core.event.MenuEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.receiver.ContactsReceiver;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.SlideIndexBar;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactsPageFragment extends BaseFragment implements SlideIndexBar.OnIndexChangeListener, View.OnClickListener, SimpleViewListener {

    /**
     * Created in onViewCreated, after onCreateView has built the list, so it stays null until
     * then; event handlers rely on that null check.
     */
    private ContactsAdapter mAdapter;
    /**
     * Set in onCreateView before initView, which needs it for the index bar's size and colors.
     */
    private Context mContext;
    private RecyclerView mContentView;
    private TextView mTitleView;
    /**
     * Kept so the index bar can scroll to a position with a zero offset, which puts a group header
     * at the top instead of just on screen.
     */
    private LinearLayoutManager mLayoutManager;

    /**
     * One shared instance, so registration from onCreate or from the permission callback uses the
     * same listener; each notification starts a contacts sync with a null argument.
     */
    private ContactsReceiver.ContactsListener mContactsListener = () -> ContactsSynchro.startSync(null);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        FriendsManager.getInstance().sync();
        // The request code 1001 must match the one in onRequestPermissionsResult; if the check
        // does not pass here, the receiver is registered there once the user grants it.
        if (Permissions.check(getActivity(), this, 1001, true)){
            ContactsReceiver.register(getBaseActivity(), mContactsListener);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        setContentView(inflater, R.layout.fragment_contacts_layout, container);
        initView();
        return getContentView();
    }

    private void initView(){
        mTitleView = (TextView) findView(R.id.contacts_page_title_tv);
        // 更多
        ImageView moreView = (ImageView) findView(R.id.contacts_page_more_iv);
        // 搜索
        ImageView searchView = (ImageView) findView(R.id.contacts_page_search_iv);
        moreView.setOnClickListener(this);
        searchView.setOnClickListener(this);

        // 刷新布局
        XSwipeLayout swipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        // Pull-to-refresh and load-more are both off; only the over-scroll bounce stays on, since
        // the whole list is rebuilt from local data.
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOverScrollEnabled(true);
        swipeLayout.setOverScrollDragEnabled(true);
        swipeLayout.setPureModeEnabled(true);

        // 列表
        mContentView = (RecyclerView) findView(R.id.swipe_content_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mContentView.setLayoutManager(mLayoutManager);
        mContentView.setHasFixedSize(true);

        // 字母顺序列表
        SlideIndexBar bar = (SlideIndexBar) findView(R.id.contacts_index_bar);
        bar.setOnIndexChangeListener(this);
        bar.setTextSize(ScreenUtils.dipToPx(mContext, 12.0F));
        bar.setTextColor(ContextCompat.getColor(mContext, R.color.colorMajor));
        bar.setBackground2(ContextCompat.getColor(mContext, R.color.black_30));
        // The bound tip view shows the letter being touched while the finger moves over the bar.
        bar.bind((TextView) findView(R.id.view_common_index_tip));
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so mContentView already exists when the adapter is attached.
        initAdapter();
    }

    private void initAdapter(){
        mAdapter = new ContactsAdapter(mContext, this);
        mContentView.setAdapter(mAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before the view is built; the isViewCreated check keeps
        // mAdapter from being used while still null.
        if (isVisibleToUser && isViewCreated()){
            FriendsManager.getInstance().sync();
            // The reload runs only while haveTasking() is true, and completeTask() is called after
            // it, so the data is rebuilt and the list recheck started once per pending task and
            // not on every page switch.
            if (haveTasking()){
                mAdapter.initData();
                mAdapter.notifyDataSetChanged();
                checkList();
                completeTask();
            }
        }
    }

    /**
     * Hands the adapter's temporary list to the user repository; the callback rebuilds the list
     * and apply state and redraws only when isUpdated is true, so an unchanged check costs no
     * redraw.
     */
    private void checkList(){
        if (mAdapter != null){
            Cache.getUserRepository().checkList(isUpdated -> {
                if (isUpdated){
                    mAdapter.refreshList();
                    mAdapter.updateApply();
                    mAdapter.notifyDataSetChanged();
                }
            }, mAdapter.getTempList());
        }
    }

    @Override
    public void setFragmentTitle(String title){
        if (mTitleView != null){
            mTitleView.setText(title);
        }
    }

    @Override
    public void onIndexChanged(int which, String indexText) {
        // Index 0 is the top of the bar and always scrolls to the first row; posting it defers the
        // scroll until the list has finished its current layout.
        if (which == 0){
            mContentView.post(() -> mLayoutManager.scrollToPositionWithOffset(0, 0));
        }else {
            // A negative position means the adapter has no group for that letter, and the list is
            // then left where it is.
            int position = mAdapter.getGroupPosition(indexText);
            if (position >= 0){
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.contacts_page_more_iv){
            MenuEvent event = new MenuEvent();
            event.setId(1501);
            EventBus.getDefault().post(event);
        }else if (v.getId() == R.id.contacts_page_search_iv){
            Navigation.startSearchActivity(getBaseActivity(), RequestCode.SEARCH);
        }
    }

    @Override
    public void onAction(int id, int position, View view, Object... params) {
        switch (id){
            case 1:
                ContactItem contactItem = mAdapter.getContactItem(position);
                // Entries without a positive user id are not opened, so tapping such a row does
                // nothing.
                if (contactItem.getUserId() > 0){
                    Navigation.startHomePageActivity(getBaseActivity(), RequestCode.HOME_PAGE, contactItem.getUserId());
                }
                break;

            case 2:
                Navigation.startNewFriendsActivity(getBaseActivity(), this, RequestCode.NEW_FRIENDS);
                break;

            case 3:
                Navigation.startChatGroupListActivity(getBaseActivity(), this, RequestCode.CHAT_GROUP_LIST);
                break;

            case 4:
                Navigation.startFollowingListActivity(getBaseActivity(), this, RequestCode.CONCERNED_LIST);
                break;

            case 5:
                Navigation.startFollowerListActivity(getBaseActivity(), this, RequestCode.FANS_LIST);
                break;

            case 6:
                Navigation.startNearbyListActivity(getBaseActivity(), 1);
                break;
        }
    }

    /**
     * Runs on the main thread, so the adapter and its notify calls are touched from the UI thread
     * even when the event is posted elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyEvent event){
        if (mAdapter == null){
            return;
        }
        switch (event.getId()){
            case 301:
                int userId = event.getInt("userId");
                if (userId > 0){
                    mAdapter.addApply(userId);
                    // Only the first row is rebound here, not the whole list, since only the apply
                    // count changed.
                    mAdapter.notifyItemChanged(0);
                    // Asks the repository to check this user so its cached entry can be refreshed.
                    Cache.getUserRepository().check(userId);
                }
                break;

            // Both ids clear the apply state the same way.
            case 302:
            case 303:
                mAdapter.clearApply();
                mAdapter.notifyItemChanged(0);
                break;

            case 304:
                userId = event.getInt("userId");
                if (userId > 0){
                    mAdapter.addContact(userId);
                    mAdapter.notifyDataSetChanged();
                }
                break;

            case 305:
                userId = event.getInt("userId");
                if (userId > 0){
                    mAdapter.addContact(userId);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendEvent(FriendEvent event){
        if (mAdapter == null){
            return;
        }
        switch (event.getId()){
            // Shows the loading dialog; a later event with id 1102 or 1103 dismisses it and
            // reloads the adapter, and on 1103 a failure toast is shown as well.
            case 1101:
                showLoadingDialog(R.string.sync_contact_now);
                break;

            case 1102:
                dismissLoadingDialog();
                mAdapter.initData();
                mAdapter.notifyDataSetChanged();
                break;

            case 1103:
                dismissLoadingDialog();
                showToast(R.string.sync_contact_failed);
                mAdapter.initData();
                mAdapter.notifyDataSetChanged();
                break;

            case 1104:
                int userId = event.getInt("userId");
                if (userId > 0){
                    mAdapter.removeContact(userId);
                    mAdapter.notifyDataSetChanged();
                }
                break;

            case 1105:
                userId = event.getInt("userId");
                if (userId > 0){
                    mAdapter.addContact(userId);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event){
        switch (event.getId()){
            case 2001:
            case 2002:
                int userId = event.getInt("userId");
                // Both id checks guard the adapter update; a user id of zero or below, or a view
                // that is not built yet, skips the update.
                if (userId > 0){
                    if (mAdapter != null){
                        mAdapter.updateContact(userId);
                        mAdapter.updateApply(userId);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event){
        if (event.getId() == 501){
            int userId = event.getInt("userId");
            if (userId > 0){
                if (mAdapter != null){
                    mAdapter.refreshContact(userId);
                    mAdapter.updateApply(userId);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event){
        // Only a connected state triggers the resync and the list recheck; a disconnected event is
        // ignored.
        if (event.getId() == 401 && event.getBoolean("connected")){
            FriendsManager.getInstance().sync();
            checkList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 168:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001 && Permissions.granted(grantResults)){
            ContactsReceiver.register(getBaseActivity(), mContactsListener);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations from onCreate before the base class tears down the fragment.
        ContactsReceiver.unregister(getBaseActivity());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

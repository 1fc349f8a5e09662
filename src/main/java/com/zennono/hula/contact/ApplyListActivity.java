/*
 * Lists the friend applications stored in ApplyDBManager for the current user. On creation it
 * loads them, marks them all read and posts apply event 303. It then asks the user repository to
 * check the applicants by fid. Row actions from the adapter open a profile, open friend validation
 * unless the application has expired, or offer deletion through a menu dialog. Event-bus events
 * reload the list on 301 and set an applicant to state 2 on 304 or 305. Cache, user and reconnect
 * events trigger a redraw.
 */
package com.zennono.hula.contact;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.contact.adapter.ApplyListAdapter;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.db.model.Apply;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplyListActivity extends BaseActivity implements SimpleViewListener {

    private RecyclerView mRecyclerView;
    private ApplyListAdapter mAdapter;

    private CenterMenuDialog mMenuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_list_layout);
        initView();
        initAdapter();
        initActionBar(true, R.string.new_friend_title);
        // getCache needs mAdapter, so initAdapter must run first. Registration comes last, so the
        // 303 event that getCache posts is not delivered back to this activity.
        getCache();
        checkList();
        EventBus.getDefault().register(this);
    }

    private void initAdapter()
    {
        mAdapter = new ApplyListAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initView()
    {
        mRecyclerView = (RecyclerView) findView(R.id.friend_apply_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void getCache()
    {
        List<Apply> list = ApplyDBManager.getInstance().getApplyList(AppData.getUid());
        mAdapter.updateList(list);
        mAdapter.notifyDataSetChanged();
        // Every stored application is marked read as soon as the screen loads, and event 303 lets
        // other subscribers react to that.
        ApplyDBManager.getInstance().setRead(AppData.getUid(), true);
        ApplyEvent event = new ApplyEvent();
        event.setId(303);
        EventBus.getDefault().post(event);
    }

    public void checkList()
    {
        Cache.getUserRepository().checkList(success -> {
            if (success && mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }, mAdapter.getList(), Apply::getFid);
    }

    @Override
    public void onAction(int action, int index, View view, Object... args) {
        switch (action)
        {
            case 1:
                // Actions 1 and 3 both carry the applicant's user id in args[0].
                Navigation.startHomePageActivity(this , RequestCode.HOME_PAGE, (int) args[0]);
                break;
            case 2:
                Apply apply = (Apply) args[0];
                // The stored time is compared against the current Unix time in seconds. For
                // example, a time of 1000 checked at second 1001 shows the overdue toast instead
                // of opening validation.
                long time = Math.round(apply.getTime());
                if (System.currentTimeMillis() / 1000 > time)
                {
                    showToast(R.string.overdue);
                } else
                {
                    Navigation.startFriendValidationActivity(this, RequestCode.FRIEND_VALIDATION, apply.getFid(), apply.getContent());
                }
                break;
            case 3:
                showMenuDialog((int) args[0]);
                break;
        }
    }

    private void showMenuDialog(int userId) {
        if (mMenuDialog == null) {
            // The dialog and its single delete item are built once. The listener is replaced on
            // every call, so it always deletes the user id of the latest request.
            mMenuDialog = new CenterMenuDialog(this).setData(getString(R.string.delete)).refreshItem();
        }
        mMenuDialog.setListener((position, data) -> {
            // The row is removed from the database and the adapter, then event 302 carries the
            // user id to other subscribers.
            ApplyDBManager.getInstance().deleteItem(AppData.getUid(), userId);
            mAdapter.removeItem(userId);
            mAdapter.notifyDataSetChanged();
            ApplyEvent event = new ApplyEvent();
            event.setId(302);
            event.put("userId", userId);
            EventBus.getDefault().post(event);
        }).show();
    }

    private void dismissMenuDialog()
    {
        if (mMenuDialog != null)
        {
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event)
    {
        switch (event.getId())
        {
            case 2001:
            case 2002:
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyEvent event)
    {
        switch (event.getId())
        {
            case 301:
                getCache();
                break;
            case 304:
            case 305:
                // Only the adapter row is changed here; for 305, ContactChannelHandler has already
                // written state 2 to the database before posting.
                int userId = event.getInt("userId");
                mAdapter.updateState(userId, 2);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event)
    {
        switch (event.getId())
        {
            case 501:
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event)
    {
        switch (event.getId())
        {
            case 401:
                boolean online = event.getBoolean("connected");
                if (online) {
                    // The list is re-checked only on reconnect; disconnects are ignored.
                    checkList();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The menu dialog is dismissed so it does not outlive the window.
        dismissMenuDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

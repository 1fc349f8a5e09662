/*
 * Shows the phone's contacts and keeps them in step with the server. On creation it fills the
 * adapter from local data and asks the user repository to check the listed entries. If contacts
 * permission is held, it also starts ContactsSynchro, which reports progress through mHandler
 * using message codes. When a sync finishes and AppData.needSync allows it, the activity pages
 * through API.userApi request type 32. Each page is stored in ContactDBManager and the adapter is
 * reloaded, until the server's count is reached. Event-bus events redraw the list, and a reconnect
 * broadcast restarts the sync; registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.zennono.hula.contact;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.zennono.hula.contact.adapter.AddressBookAdapter;
import com.zennono.hula.contact.synchro.ContactsSynchro;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ContactData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetContactListRespData;
import com.zennono.hula.core.db.mgt.ContactDBManager;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddressBookActivity extends BaseActivity implements HttpReceiver, SimpleOnItemClickListener, View.OnClickListener {

    private RecyclerView mRecyclerView;
    private AddressBookAdapter mAdapter;

    private MessageDialog mPermissionDialog;
    private EditText mSearchView;
    private EmptyTipView mEmptyView;
    /**
     * Offset of the next page to request. It is reset to 0 before each fetch and advanced by the
     * size of each page received.
     */
    private int mStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_address_book_layout);
        initView();
        initAdapter();
        initData();
        checkList();
        startSync();
        initActionBar(true, R.string.phone_contacts);
    }

    private void initView()
    {
        mSearchView = (EditText) findViewById(R.id.common_search_bar_et);
        mRecyclerView = (RecyclerView) findViewById(R.id.address_book_list_rv);
        mEmptyView = (EmptyTipView) findViewById(R.id.common_empty_tip_view);
        mEmptyView.setEmptyText(R.string.empty_address_book_tip);
        mEmptyView.setActionBtn(R.string.upload_address_book);
        mEmptyView.setActionListener(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Empty text clears the filter and shows the empty tip if the full list is empty. Any
        // other text filters the adapter and shows a no-result tip naming the query.
        mSearchView.addTextChangedListener(new SimpleTextChangedListener()
        {
            @Override
            public void afterTextChanged(Editable s) {
                String text = mSearchView.getText().toString();
                if (StringUtils.isNullOrEmpty(text))
                {
                    mAdapter.clearSearch();
                    mAdapter.notifyDataSetChanged();
                    mEmptyView.checkEmpty(mAdapter.getItemCount());
                } else
                {
                    mAdapter.startSearch(text);
                    mAdapter.notifyDataSetChanged();
                    checkSearchResult();
                }
            }
        });
    }

    private void checkSearchResult()
    {
        int count = mAdapter.getItemCount();
        // Trimming only affects the text shown in the tip; the adapter search itself was given the
        // untrimmed text.
        String search = mSearchView.getText().toString().trim();
        mEmptyView.checkResult(count, R.string.search_text_result_empty, search);
    }

    private void initAdapter()
    {
        mAdapter = new AddressBookAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initData()
    {
        mAdapter.updateData();
        mAdapter.notifyDataSetChanged();
    }

    private void checkList()
    {
        // The list is redrawn only when the repository reports success for the adapter's current
        // data.
        Cache.getUserRepository().checkList(success -> {
            if (success && mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }, mAdapter.getData());
    }

    private void startSync()
    {
        // 1001 is the request code matched in onRequestPermissionsResult. Without permission, the
        // explanatory dialog is shown here only when the system says a rationale is due.
        if (Permissions.check(this, 1001, true))
        {
            ContactsSynchro.startSync(mHandler);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS))
        {
            showPermissionDialog();
        }
    }

    private void getData()
    {
        // Each request carries mStart, so successive calls fetch successive pages.
        GeneralReqData data = GeneralReqData.newInstance();
        data.setStart(mStart);
        API.userApi(this, (byte) 32, data);
    }

    @Override
    public void onClick(View v) {
        // The empty view's action button is the only view that registers this listener here, so
        // tapping it retries the sync.
        startSync();
    }

    @Override
    public void onItemClick(int position) {
        Navigation.startHomePageActivity(this, RequestCode.HOME_PAGE, mAdapter.getItem(position));
    }

    @Override
    public void onReceiveResult(int type, BaseRespData data) {
        // Paging trace: with a reported count of 250 and pages of 100, mStart goes 0→100→200→250.
        // The next page is requested after the first two pages, and the loading dialog is closed
        // after the third. A failed response or an empty page also closes the dialog and ends
        // paging.
        if (type == 32) {
            if (!data.isSuccess()) {
                dismissLoadingDialog();
                showToast(data.getDesc());
            } else {
                GetContactListRespData respData = (GetContactListRespData) data;
                List<ContactData> list = respData.getList();
                if (list != null && !list.isEmpty()) {
                    // Each page is written to the database before initData rebuilds the adapter
                    // from it, so the list grows page by page.
                    ContactDBManager.getInstance().updateList(AppData.getUid(), list);
                    mStart += list.size();
                    initData();
                    if (mStart < respData.getCount()) {
                        getData();
                    } else {
                        dismissLoadingDialog();
                    }
                } else {
                    dismissLoadingDialog();
                }
                // The empty tip is re-evaluated after every successful response, not only after
                // the last page.
                if (mEmptyView != null)
                    mEmptyView.checkEmpty(mAdapter.getItemCount());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001)
        {
            // A grant starts the sync directly. A denial shows the settings dialog, whose cancel
            // button finishes the activity.
            if (Permissions.granted(grantResults))
            {
                ContactsSynchro.startSync(mHandler);
            } else
            {
                showPermissionDialog();
            }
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
    public void onUserEvent(UserEvent event)
    {
        switch (event.getId())
        {
            case 2001:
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
                // Only a broadcast with connected=true restarts the sync and re-checks the
                // entries; disconnects are ignored.
                boolean online = event.getBoolean("connected");
                if (online) {
                    startSync();
                    checkList();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showPermissionDialog()
    {
        // The dialog is built once and reused until dismissPermissionDialog clears it.
        if (mPermissionDialog == null)
        {
            mPermissionDialog = new MessageDialog(this);
            mPermissionDialog.setTitleText(R.string.request_permission);
            mPermissionDialog.setContent(R.string.location_permission_tip);
            mPermissionDialog.setConfirmBtn(R.string.go_to_setting);
            mPermissionDialog.setCancelBtn(R.string.cancel);
            mPermissionDialog.setCancelable(false);
            mPermissionDialog.setOnDialogConfirmListener(() -> Navigation.openPermission(this));
            mPermissionDialog.setOnDialogCancelListener(this::finish);
        }
        mPermissionDialog.show();
    }

    private void dismissPermissionDialog()
    {
        if (mPermissionDialog != null)
        {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Any exception from these teardown steps is printed and swallowed, so super.onDestroy
        // still runs.
        try {
            ContactsSynchro.stopSync();
            dismissPermissionDialog();
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Bound to the main looper, so the dialog and adapter updates below run on the main thread
     * whichever thread sends the messages.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Codes 901 and 904 both start a server fetch from offset 0 with the search
                // cleared when AppData.needSync(1, "address_book") is true. They differ only when
                // no fetch is needed: then 901 also shows a success toast before closing the
                // dialog.
                case 901:
                    if (AppData.needSync(1, "address_book"))
                    {
                        updateLoadingDialog(R.string.get_friend_now);
                        mStart = 0;
                        mAdapter.clearSearch();
                        getData();
                    } else
                    {
                        showToast(R.string.success);
                        dismissLoadingDialog();
                    }
                    break;
                case 902:
                    // Code 902 opens the dialog with the first number shown as 0 and the second
                    // taken from arg2. Code 903 refreshes the text with the message's arg1 and
                    // arg2, e.g. 40 and 200.
                    showLoadingDialog(true, StringUtils.format(R.string.sync_contacts_now, 0, msg.arg2));
                    break;
                case 903:
                    updateLoadingDialog(StringUtils.format(R.string.sync_contacts_now, msg.arg1, msg.arg2));
                    break;
                case 904:
                    if (AppData.needSync(1, "address_book"))
                    {
                        updateLoadingDialog(R.string.get_friend_now);
                        mStart = 0;
                        mAdapter.clearSearch();
                        getData();
                    } else
                    {
                        dismissLoadingDialog();
                    }
                    break;
            }
        }
    };
}

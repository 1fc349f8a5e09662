/*
 * Lists the accounts stored on the device so the user can log in with one, or add another.
 * onCreate builds the list view, then calls App.finish(this), marks the app offline and stops the
 * service, and finally loads the adapter. The adapter copies AccountDBManager's list into memory.
 * Tapping a row logs in through a lazily built EntryManager. Its menu icon opens a shared popup
 * that either updates the account's time and reloads the whole list, or deletes the account from
 * the database and from the in-memory list.
 */
package com.zennono.hula.entry2;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.R;
import com.zennono.hula.app.EntryManager;
import com.zennono.hula.app.UserLog;
import com.zennono.hula.core.App;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.AccountDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.menu.CommonMenuWindow;
import com.zennono.hula.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Created on the first login tap and released in onDestroy.
     */
    private EntryManager mEntryManager;

    private AccountListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Built once and reused for every row; its listener is replaced on each show.
     */
    private CommonMenuWindow mMenuWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_entry_account_layout);

        initView();

        App.finish(this);
        App.setOnline(false);
        App.stopService();

        initAdapter();
    }

    private void initView() {
        findView(R.id.entry_add_account_button).setOnClickListener(this);
        mRecyclerView = findView(R.id.entry_account_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initAdapter() {
        mAdapter = new AccountListAdapter();
        mAdapter.initData();
        mRecyclerView.setAdapter(mAdapter);

        UserLog.post("account_view");
    }

    private void startLogin(Account account) {
        if (mEntryManager == null) {
            mEntryManager = new EntryManager(this);
        }
        // Login events are also logged through UserLog for the chosen account.
        mEntryManager.loginWith(2, account);

        UserLog.postLogin(account, "account_login");
    }

    private void showMenuWindow(View anchor, Account account) {
        if (mMenuWindow == null) {
            mMenuWindow = new CommonMenuWindow(this);

            mMenuWindow.setWidth(ScreenUtils.dipToPx(this, 220));
            mMenuWindow.setIntData(new int[]{R.string.entry_menu_default, R.string.entry_menu_delete});
            mMenuWindow.refreshItem();
        }

        // The listener is set on every show, because the window is shared. The lambda captures the
        // account of the row just tapped. Position 0 is the first string (default); any other
        // position deletes.
        mMenuWindow.setListener((position, item) -> {
            if (position == 0) {
                // Stamps the account with the current time and then rebuilds the whole list from
                // the database instead of moving the row locally.
                AccountDBManager.getInstance().updateTime(account.getUid(), System.currentTimeMillis());

                mAdapter.initData();
                mAdapter.notifyDataSetChanged();

                showToast(R.string.set_success);
            } else {
                // The row is removed from both the database and the in-memory list, with no reload
                // from the database.
                AccountDBManager.getInstance().deleteItem(account.getUid());
                mAdapter.removeItem(account.getUid());
                mAdapter.notifyDataSetChanged();
            }
        });

        int offsetX = ScreenUtils.dipToPx(this, 14);
        int offsetY = ScreenUtils.dipToPx(this, 2);

        mMenuWindow.showAsDropDown(anchor, offsetX, offsetY);
    }

    // 切换用户账号
    @Override
    public void onClick(View view) {
        Navigation.startEntryActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (mEntryManager != null) {
            mEntryManager.onDestroy();
            mEntryManager = null;
        }
        super.onDestroy();
    }

    public class AccountListAdapter
            extends RecyclerView.Adapter<AccountItemViewHolder> {
        /**
         * In-memory copy of the database list; changed only by initData and removeItem, each
         * followed by notifyDataSetChanged from the caller.
         */
        private List<Account> mDataList = new ArrayList<>();

        AccountListAdapter() {
        }

        void initData() {
            // Cleared first so repeated calls do not duplicate rows; a null or empty database
            // result leaves the list empty.
            mDataList.clear();

            List<Account> dataList = AccountDBManager.getInstance().getAccountList();

            if (dataList != null && !dataList.isEmpty()) {
                mDataList.addAll(dataList);
            }
        }

        /**
         * Removes only the first account with this uid and does nothing if none matches.
         */
        void removeItem(int uid) {
            Iterator<Account> iterator = mDataList.iterator();
            while (iterator.hasNext()) {
                Account account = iterator.next();
                if (account.getUid() == uid) {
                    iterator.remove();
                    break;
                }
            }
        }

        Account getItem(int position) {
            return mDataList.get(position);
        }


        @NonNull
        @Override
        public AccountItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AccountActivity.this)
                    .inflate(R.layout.item_entry_account_layout, parent, false);
            return new AccountItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AccountItemViewHolder viewHolder, int position) {
            viewHolder.bind(getItem(position));
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }

    public class AccountItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private ImageView mImageView;
        private TextView mTextView;
        private ImageView mMenuView;

        AccountItemViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.entry_account_avatar_tv);
            mTextView = itemView.findViewById(R.id.entry_account_name_tv);
            mMenuView = itemView.findViewById(R.id.entry_account_menu_tv);
            mMenuView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(Account account) {
            UserObject object = Cache.getUserRepository().get(account.getUid());
            // Name and avatar are cleared when the user is not cached, so a recycled view does not
            // show another row's data.
            if (object != null) {
                ImageLoader.loadAvatar(AccountActivity.this, object.getAvatarUrl(),
                        "_128x128", mImageView);

                mTextView.setText(object.getNickName());
            } else {
                ImageLoader.loadDefaultAvatar(AccountActivity.this, mImageView);
                mTextView.setText(null);
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is negative while the row is being removed or the data has
            // changed but not yet been laid out, so such taps are ignored.
            int position = getAdapterPosition();
            if (position < 0) {
                return;
            }

            // The menu icon opens the popup anchored to itself, and a tap anywhere else on the row
            // starts login.
            if (view.getId() == R.id.entry_account_menu_tv) {
                showMenuWindow(view, mAdapter.getItem(position));
            } else {
                startLogin(mAdapter.getItem(position));
            }
        }
    }

}

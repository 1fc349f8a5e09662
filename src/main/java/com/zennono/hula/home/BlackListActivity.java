package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetBlackListRespData;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.home.adapter.BlackListAdapter;

/**
 * The users the current user has blacklisted, read from the server page by page; a tapped user
 * opens their blacklist switch, where they can be taken off.
 */
public class BlackListActivity extends BaseActivity implements HttpReceiver {

    private BlackListAdapter mAdapter;
    private EmptyTipView mEmptyTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list_layout);
        initActionBar(true, R.string.blacklist);

        RecyclerView listView = findView(R.id.black_list_rv);
        listView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BlackListAdapter(this, position -> {
            if (position >= 0) {
                Navigation.startUserBlackListActivity(this, RequestCode.USER_BLACKLIST, mAdapter.getItem(position));
            }
        }, null);
        listView.setAdapter(mAdapter);
        mEmptyTipView = findView(R.id.common_empty_tip_view);
        mEmptyTipView.setEmptyText(R.string.blacklist_empty);

        reload();
    }

    private void reload() {
        mAdapter.clearData();
        showLoadingDialog(R.string.get_data_now);
        getBlackList();
    }

    private void getBlackList() {
        GeneralReqData data = GeneralReqData.newInstance();
        data.setStart(mAdapter.getItemCount());
        API.userApi(this, (byte) 37, data);
    }

    @Override
    public void onReceiveResult(int type, BaseRespData resp) {
        if (type == 37) {
            if (!resp.isSuccess()) {
                dismissLoadingDialog();
                showToast(resp.getDesc());
                return;
            }
            GetBlackListRespData data = (GetBlackListRespData) resp;
            mAdapter.addList(data.getList());
            // The list has no count; it ends where the server sets its last flag.
            if (data.isLastFlag() || data.getList() == null || data.getList().isEmpty()) {
                dismissLoadingDialog();
                mAdapter.notifyDataSetChanged();
                mEmptyTipView.checkEmpty(mAdapter.getItemCount());
            } else {
                getBlackList();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.USER_BLACKLIST && resultCode == RESULT_OK) {
            reload();
        }
    }
}

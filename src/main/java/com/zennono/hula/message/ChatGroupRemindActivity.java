/*
 * Lists the members of a chat group, either as a picker for a member to remind or as a plain
 * member view, chosen by the "bool" extra. On open it compares the member count recorded for the
 * group with the rows in the member table. A mismatch deletes the group's sync session, and
 * whenever AppData.needSync reports true, members are fetched page by page with command 54 into
 * the member table. The adapter then reloads from that table. Tapping a member returns its mid and
 * display name to the caller.
 */
package com.zennono.hula.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetGroupMemberRespData;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.model.ChatMember;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.message.adapter.ChatGroupRemindAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 选择群提醒成员或查看群成员
public class ChatGroupRemindActivity extends BaseActivity implements HttpReceiver, SimpleOnItemClickListener {

    private RecyclerView mRecyclerView;
    private ChatGroupRemindAdapter mAdapter;

    /**
     * Holds the number of member rows stored during this sync. It is the start offset of the next
     * page request, and zero marks the first page.
     */
    private int mMemberCount;
    private String mGroupId;
    private boolean mRemind; // true => 选择提醒成员, false => 查看群成员

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_chat_group_remind_member_layout);
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        // Set after getBundle because the title depends on mRemind.
        initActionBar(true, mRemind ? R.string.select_remind_member : R.string.chat_group_member);
        checkGroupMember();
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mGroupId = savedInstanceState.getString("group_id");
            // A missing key yields false, which selects the member-view mode.
            mRemind = savedInstanceState.getBoolean("bool");
        } else {
            mGroupId = getIntent().getStringExtra("group_id");
            mRemind = getIntent().getBooleanExtra("bool", false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("bool", mRemind);
        outState.putString("group_id", mGroupId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findView(R.id.chat_group_remind_member_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initAdapter() {
        mAdapter = new ChatGroupRemindAdapter(this, this);
        mAdapter.initData(mGroupId);
        mRecyclerView.setAdapter(mAdapter);
        checkList();
    }

    private void checkList() {
        // ChatMember::getMid tells the repository which user id to check for each row; on success
        // the list is only redrawn, not rebuilt.
        Cache.getUserRepository().checkList(success -> {
            if (success) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, mAdapter.getDataList(), ChatMember::getMid);
    }

    private void checkGroupMember() {
        final int uid = AppData.getUid();
        final int size1 = IMGroupDBManager.getInstance().getMemberCount(uid, mGroupId);
        final int size2 = IMMemberDBManager.getInstance().count(uid, mGroupId);
        // A table row count that differs from the group's recorded member count causes the sync
        // record for this group to be deleted before needSync is checked.
        final boolean b = size1 != size2;
        if (b) {
            AppData.deleteSession(2, mGroupId);
        }
        final boolean need = AppData.needSync(2, mGroupId);
        // When no sync is needed, no request is sent and the adapter keeps what initData loaded
        // from the database.
        if (need) {
            showLoadingDialog();
            getGroupMember();
        }
    }

    private void getGroupMember() {
        CommonGeneralReqData data = new CommonGeneralReqData();
        // The next page starts at the number of rows already stored; for example, after 50 stored
        // rows the request starts at 50.
        data.setStart(mMemberCount);
        data.putString("gid", mGroupId);
        API.msgApi(this, (byte) 54, data);
    }

    @Override
    public void onReceiveResult(int cmd, BaseRespData data) {
        if (cmd == 54) {
            if (data.isSuccess()) {
                GetGroupMemberRespData item = (GetGroupMemberRespData) data;
                List<ChatMember> members = item.getList();
                // Only the first page clears the cached members, so rows left from an earlier sync
                // are not mixed with the fresh list.
                if (mMemberCount == 0) {// 删除原有缓存
                    IMMemberDBManager.getInstance().clear(AppData.getUid(), mGroupId);
                }
                // A null page inserts nothing, but the count is still re-read below.
                if (members != null) {// 数据合并缓存
                    IMMemberDBManager.getInstance().insertMemberList(AppData.getUid(), mGroupId, members);
                }
                // 统计获得数量
                final int previous = mMemberCount;
                mMemberCount = IMMemberDBManager.getInstance().count(AppData.getUid(), mGroupId);
                // Pages are fetched until the stored count reaches the server total, e.g. total
                // 120 with 50 per page needs three requests; a page that adds no new rows ends
                // the fetch.
                if (mMemberCount > previous && mMemberCount < item.getCount()) {
                    getGroupMember();
                } else {// 更新列表
                    // The final page marks the group as synced, reloads the adapter from the table
                    // and re-runs checkList for the new rows.
                    dismissLoadingDialog();
                    AppData.setSyncOK(2, mGroupId);
                    mAdapter.initData(mGroupId);
                    mAdapter.notifyDataSetChanged();
                    checkList();
                }
            } else {
                // On failure, pages already stored stay in the table and the sync is not marked as
                // done.
                dismissLoadingDialog();
                showToast(data.getDesc());
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        ChatMember item = mAdapter.getItem(position);
        Intent intent = new Intent();
        // The caller receives the member id under "uid" and the adapter's display name under
        // "result".
        intent.putExtra("uid", item.getMid());
        intent.putExtra("result", mAdapter.getName(item));
        setResult(RESULT_OK, intent);
        smoothFinish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        if (event.getId() == 501) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

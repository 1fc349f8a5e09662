package com.zennono.hula.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.QuestDBManager;
import com.zennono.hula.core.db.model.IMExtendA0;
import com.zennono.hula.core.db.model.Quest;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigator;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.message.adapter.SystemNotificationAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Shows the system notification conversation as a paged list; it is its own load-more listener and
 * item-click listener.
 */
public class SystemNotificationActivity extends BaseActivity implements XSwipeLoadMoreListener, SimpleOnItemClickListener {

    private XSwipeLayout mSwipeLayout;
    private SystemNotificationAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notification_layout);
        initActionBar(true, R.string.system_notification);
        initView();
        initAdapter();
        // Registration here is paired with unregister in onDestroy; a missing unregister would
        // keep delivering IM events to a finished activity.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        // Only load-more is enabled, so the list grows by paging through onSwipeLoadMore and never
        // by pull-to-refresh.
        mSwipeLayout.setOverScrollEnabled(false);
        mSwipeLayout.setOverScrollDragEnabled(false);
        mSwipeLayout.setRefreshEnabled(false);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setScrollContentOnLoaded(false);
        mSwipeLayout.setFollowContentOnFinished(false);
        mSwipeLayout.setLockContentOnSwiping(true);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setIXFooter();
        mRecyclerView = (RecyclerView) findView(R.id.system_notification_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initAdapter() {
        mAdapter = new SystemNotificationAdapter(this, this);
        mAdapter.initData();
        mRecyclerView.setAdapter(mAdapter);
        // Opening the screen counts every system notification as read by setting the unread count
        // for this chat to zero.
        IMChatDBManager.getInstance().updateUnreadCount(AppData.getUid(), "system_chat_notification", 0);
    }

    @Override
    public void onItemClick(int position) {
        // A negative position can arrive when the holder is no longer bound to the adapter, so it
        // is ignored.
        if (position >= 0) {
            IMExtendA0 extend = mAdapter.getItem(position).getIMExtend(IMExtendA0.class);
            if (extend != null) {
                String extendData = getExtendString(extend);
                if (!StringUtils.isEmpty(extendData)) {
                    JSONObject obj = JsonUtils.toJsonObj(extendData);
                    if (obj != null) {
                        // Target 9 opens a game with the item's game id and the "extra" string;
                        // any other target is handed whole to Navigator.
                        int target = obj.optInt("target");
                        String extra = obj.optString("extra");
                        if (target == 9) {
                            GameManager.enterGame(this, extend.getGameId(), extra);
                        } else {
                            Navigator.go(this, obj);
                        }
                        // Only an item whose extend data parsed as JSON sends the zero-count
                        // event.
                        postEvent();
                    }
                }
            }
        }
    }

    private String getExtendString(IMExtendA0 extend) {
        // When int0 is 1, int1 is a quest id and the quest's extend data takes priority; if that
        // quest is not found, the item's own extend data is used.
        if (extend.getInt0() == 1) {
            Quest quest = QuestDBManager.getInstance().getItem(extend.getInt1());
            if (quest != null) {
                return quest.getExtend();
            }
        }
        return extend.getExtend();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to GameManager.exitGame along with its request code.
        GameManager.exitGame(this, requestCode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMEvent(IMEvent event) {
        switch (event.getId()) {
            // Both event ids count as a new message; only messages for the system notification
            // chat are inserted.
            case 1403:
            case 1443:
                if (isCurrent(event.getString("chatId"))) {
                    // The screen is open, so the unread count is reset to zero again before the
                    // row is shown.
                    IMChatDBManager.getInstance().updateUnreadCount(AppData.getUid(), "system_chat_notification", 0);
                    mAdapter.insertMessage(event.getString("moId"));
                    // The new message is placed at position 0, the top of the list.
                    mAdapter.notifyItemInserted(0);
                }
                break;
        }
    }

    private boolean isCurrent(String chatId) {
        return StringUtils.equals("system_chat_notification", chatId);
    }

    @Override
    public void onSwipeLoadMore() {
        if (mAdapter != null) {
            // nextPage returns false when no more pages exist; load-more is then switched off so
            // the footer stops triggering.
            if (mAdapter.nextPage()) {
                mAdapter.notifyDataSetChanged();
                mSwipeLayout.stopLoadMore();
            } else {
                mSwipeLayout.setLoadMoreEnabled(false);
                mSwipeLayout.stopLoadMore();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            postEvent();
            smoothFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onHomeBtnClick() {
        postEvent();
        smoothFinish();
    }

    /**
     * Tells other listeners that the unread count of the system notification chat is now 0; sent
     * on back, on home and after an item click.
     */
    private void postEvent() {
        IMEvent event = new IMEvent();
        event.setId(1448);
        event.put("chatId", "system_chat_notification");
        event.put("count", 0);
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

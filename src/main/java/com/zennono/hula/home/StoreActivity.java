/*
 * Shows the store screen. On creation it requests the product list with request code 123 and
 * splits the returned products into two grids by subclass: 1 goes to the gold grid and 2 to the
 * diamond grid. Tapping a cell opens the payment screen for that product. Pay events with id 1601
 * come in on the default EventBus, and a successful one looks up the paid product, first in the
 * gold list and then in the diamond list, to show a reward toast with its count. Bus registration
 * in onCreate is paired with unregistration in onDestroy, which also dismisses the lazily created
 * toast.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetProductListRespData;
import com.zennono.hula.core.data.ProductData;
import com.zennono.hula.core.event.PayEvent;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.RewardToast;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.home.adapter.StoreAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商店页
 */
public class StoreActivity extends BaseActivity implements HttpReceiver {
    private View mGoldTitleView, mDiamondTitleView;
    private GridView mGoldGridView, mDiamondGridView;
    private StoreAdapter mGoldAdapter, mDiamondAdapter;
    private RewardToast mRewardToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_store_layout);
        initView();
        initAdapter();
        // Runs after initView and initAdapter because the response handler writes into both
        // adapters and both title views.
        getProductList();
        initActionBar(true, R.string.store_title);
    }

    private void initView() {
        mGoldTitleView = findView(R.id.store_gold_list_title_rl);
        mGoldGridView = (GridView) findView(R.id.store_gold_list_gv);
        mDiamondTitleView = findView(R.id.store_diamond_list_title_rl);
        mDiamondGridView = (GridView) findView(R.id.store_diamond_list_gv);
        XSwipeLayout swipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        // Refresh and load-more are off, so the layout only gives an overscroll bounce and never
        // triggers a reload.
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOverScrollEnabled(true);
        swipeLayout.setOverScrollDragEnabled(true);
        swipeLayout.setPureModeEnabled(true);
    }

    private void initAdapter() {
        mGoldAdapter = new StoreAdapter(this);
        mGoldGridView.setAdapter(mGoldAdapter);
        mGoldGridView.setOnItemClickListener(mOnGoldItemClickListener);

        mDiamondAdapter = new StoreAdapter(this);
        mDiamondGridView.setAdapter(mDiamondAdapter);
        mDiamondGridView.setOnItemClickListener(mOnDiamondItemClickListener);
    }

    private void getProductList() {
        showLoadingDialog(R.string.get_data_now);
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putInt("type", 1);
        // The byte 123 is the code that onReceiveResult switches on, so the two must change
        // together.
        API.paymentApi(this, (byte) 123, data);
    }

    @Override
    public void onReceiveResult(int type, BaseRespData data) {
        switch (type) {
            case 123:
                // The loading dialog is dismissed on both the success and the failure path. On
                // failure the server's description is shown instead.
                dismissLoadingDialog();
                if (data.isSuccess()) {
                    GetProductListRespData d = (GetProductListRespData) data;
                    updateAdapter(d.getList());
                    // Sorting runs after every product has been added and before the notify calls,
                    // so each grid redraws once in sorted order.
                    mGoldAdapter.sortList();
                    mDiamondAdapter.sortList();
                    mGoldAdapter.notifyDataSetChanged();
                    mDiamondAdapter.notifyDataSetChanged();
                } else {
                    showToast(data.getDesc());
                }
                break;
        }
    }

    private void updateAdapter(List<ProductData> list) {
        if (list != null) {
            // Both titles become visible as soon as the list has any item. For example, two
            // subclass-1 products show the diamond title above an empty diamond grid.
            if (list.size() > 0) {
                mGoldTitleView.setVisibility(View.VISIBLE);
                mDiamondTitleView.setVisibility(View.VISIBLE);
            }
            for (ProductData d : list) {
                // Products whose subclass is neither 1 nor 2 are dropped and appear in neither
                // grid.
                if (d.getSubclass() == 1) {
                    mGoldAdapter.addItem(d);
                } else if (d.getSubclass() == 2) {
                    mDiamondAdapter.addItem(d);
                }
            }
        }
    }

    /**
     * The clicked position is used directly as the adapter index, and only the product id is
     * handed to the payment screen.
     */
    private AdapterView.OnItemClickListener mOnGoldItemClickListener = (parent, view, position, id)
            -> Navigation.startPaymentActivity(StoreActivity.this, mGoldAdapter.getItem(position).getProductId());
    private AdapterView.OnItemClickListener mOnDiamondItemClickListener = (parent, view, position, id)
            -> Navigation.startPaymentActivity(StoreActivity.this, mDiamondAdapter.getItem(position).getProductId());

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent event) {
        // Only event id 1601 is handled. A result of 1 shows the reward, -1 shows a failure toast,
        // and any other value is ignored.
        if (event.getId() == 1601) {
            if (event.getInt("result") == 1) {
                showRewardToast(event.getInt("productId"));
            } else if (event.getInt("result") == -1) {
                showToast(R.string.pay_failed);
            }
        }
    }

    /**
     * Performs a linear search that returns the first product with a matching id. It returns null
     * for a null list or when there is no match.
     */
    private ProductData getProduct(List<ProductData> list, int productId) {
        if (list != null) {
            for (ProductData d : list) {
                if (d.getProductId() == productId) {
                    return d;
                }
            }
        }
        return null;
    }

    private void showRewardToast(int productId) {
        // The gold list is checked first and returns early, so an id found there never reaches the
        // diamond lookup. The found count fills the gold slot and the diamond slot is 0.
        if (mGoldAdapter != null) {
            ProductData d = getProduct(mGoldAdapter.getList(), productId);
            if (d != null) {
                showRewardToast(d.getCount(), 0);
                return;
            }
        }
        if (mDiamondAdapter != null) {
            ProductData d = getProduct(mDiamondAdapter.getList(), productId);
            if (d != null) {
                showRewardToast(0, d.getCount());
            }
        }
    }

    private void showRewardToast(int gold, int diamond) {
        // The toast is created on first use and then reused, and it is released only in
        // dismissRewardToast.
        if (mRewardToast == null) {
            mRewardToast = new RewardToast(this);
        }
        mRewardToast.show(gold, diamond);
    }

    private void dismissRewardToast() {
        if (mRewardToast != null) {
            mRewardToast.dismiss();
            mRewardToast = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The toast is dismissed before unregistering, so no further pay event can show it during
        // teardown.
        dismissRewardToast();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

package com.zennono.hula.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetDynamicListRespData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.core.Contract;
import com.zennono.hula.discover.core.adapter.AlbumListAdapter;
import com.zennono.hula.discover.core.data.HeaderData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * One user's album ("uid"): their header, a camera row on the user's own album, then their
 * moments page by page. A tapped picture opens in AlbumPictureActivity.
 */
public class AlbumListActivity extends BaseActivity implements HttpReceiver, SimpleViewListener {

    private XSwipeLayout mSwipeLayout;
    private AlbumListAdapter mAdapter;

    private int mUserId;
    private double mStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list_layout);
        initActionBar(true, R.string.home_album);
        mUserId = getIntent().getIntExtra("uid", 0);

        mSwipeLayout = findView(R.id.swipe_layout);
        mSwipeLayout.setRefreshEnabled(false);
        mSwipeLayout.setLoadMoreEnabled(false);
        mSwipeLayout.setLoadMoreListener(this::getAlbumList);
        RecyclerView listView = findView(R.id.swipe_content_view);
        listView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new AlbumListAdapter(this, this);
        mAdapter.addItem(new ViewData(new HeaderData(mUserId, HulaTools.getUserCover(mUserId)),
                Contract.VIEW_TYPE_HEADER, Contract.ID_HEADER));
        if (mUserId == AppData.getUid()) {
            mAdapter.addItem(new ViewData(null, Contract.VIEW_TYPE_CAMERA, Contract.ID_CAMERA));
        }
        listView.setAdapter(mAdapter);

        EventBus.getDefault().register(this);
        showLoadingDialog(R.string.get_data_now);
        getAlbumList();
    }

    /**
     * A page of the user's moments older than the last one shown (mStartTime 0: the newest).
     */
    private void getAlbumList() {
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putInt("uid", mUserId);
        data.setStart(mStartTime);
        API.dynamicApi(this, (byte) 86, data);
    }

    @Override
    public void onReceiveResult(int type, BaseRespData resp) {
        if (type == 86) {
            dismissLoadingDialog();
            mSwipeLayout.stopLoadMore();
            if (resp.isSuccess()) {
                GetDynamicListRespData data = (GetDynamicListRespData) resp;
                List<Dynamic> list = data.getDynamicList();
                mAdapter.addAlbum(list);
                if (!list.isEmpty()) {
                    mStartTime = list.get(list.size() - 1).getTime();
                }
                mSwipeLayout.setLoadMoreEnabled(!data.isLastFlag());
                mAdapter.notifyDataSetChanged();
            } else {
                showToast(resp.getDesc());
            }
        }
    }

    @Override
    public void onAction(int action, int position, View view, Object... objects) {
        switch (action) {
            case Contract.ACTION_HOME_PAGE:
                Navigation.startHomePageActivity(this, RequestCode.HOME_PAGE, (Integer) objects[0]);
                break;
            case Contract.ACTION_VIEW_IMAGE: {
                ArrayList<Dynamic> albums = new ArrayList<>();
                int index = mAdapter.getImageList(albums, position, (Integer) objects[0]);
                Navigation.startAlbumPictureActivity(this, 0, albums, index, mUserId);
                break;
            }
            case Contract.ACTION_VIEW_MOMENT:
                Navigation.startMomentActivity(this, (String) objects[0], null);
                break;
            case Contract.ACTION_POST_DYNAMIC:
                Navigation.startDynamicPostActivity(this, new ArrayList<>());
                break;
            default:
                break;
        }
    }

    /**
     * A moment the user posts joins the top of the album; one deleted leaves it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        if (event.getId() == 1005 && event.getBoolean("result") && event.getInt("type") == 1
                && mUserId == AppData.getUid() && !StringUtils.isEmpty(event.getString("dynamic"))) {
            mAdapter.addAlbum(new Dynamic(event.getString("dynamic")).parseJson());
            mAdapter.notifyDataSetChanged();
        } else if (event.getId() == 1006) {
            mAdapter.deleteAlbum(event.getString("dynamicId"));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

/*
 * Hosts the banner carousel row. It builds a CoverFlowView sized from the screen width and fills
 * it through BannerListAdapter. BannerCirculator drives auto-play and the dot indicator. Each bind
 * reloads banners, notifies the adapter and resets the circulator's page count. A tap on the
 * centre page reports ACTION_OPEN_BROWSER with the banner name and the url from its extend JSON.
 */
package com.zennono.hula.lobby.core;

import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.db.mgt.BannerDBManager;
import com.zennono.hula.core.db.model.Banner;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.PageIndicatorLayout;
import com.zennono.hula.core.ui.widgets.xview.CoverFlowView;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.lobby.BannerCirculator;
import com.zennono.hula.lobby.R;
import com.zennono.hula.lobby.adapter.BannerListAdapter;

import java.util.List;

public class LobbyBannerViewHolder extends BaseViewHolder<ViewData<Integer>>
        implements CoverFlowView.OnCenterViewClickListener {

    //banner页，框架
    private BannerListAdapter mBannerAdapter;

    //banner页，多banner的轮播，圆点切换
    private BannerCirculator mCirculator;

    public LobbyBannerViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);

        CoverFlowView coverFlowView = itemView.findViewById(R.id.game_banner_cover_fv);
        PageIndicatorLayout pageIndicatorLayout = itemView.findViewById(R.id.game_banner_index_view);

        // Pages take four fifths of the screen width, so a 1080-pixel screen gives 864.
        float width = (ScreenUtils.getScreenWidth(getContext()) / 5) * 4;
        ViewGroup.LayoutParams params = coverFlowView.getLayoutParams();
        //固定大小
        params.height = (int) (457.0F * width / 1299.0F);
        coverFlowView.setLayoutParams(params);

        coverFlowView.setOnCenterViewClickListener(this);
        mBannerAdapter = new BannerListAdapter(getContext(), width);
        coverFlowView.setAdapter(mBannerAdapter);

        mCirculator = new BannerCirculator(coverFlowView, pageIndicatorLayout);
        // The adapter is still empty here, so the circulator starts with the padded count of 3.
        mCirculator.setIndex(mBannerAdapter.getDataSize());
        mCirculator.startPlay();
    }

    @Override
    public void bind(ViewData<Integer> data, int position) {
        // Banners come from BannerDBManager rather than the row's ViewData. The adapter is
        // updated, then notified, then the circulator's count is reset, so the indicator matches
        // the padded size.
        List<Banner> list = BannerDBManager.getInstance().getList();
        //update
        mBannerAdapter.updateList(list);
        //refresh
        mBannerAdapter.notifyDataSetChanged();
        //update circulator
        mCirculator.setIndex(mBannerAdapter.getDataSize());
    }

    //点击页面
    @Override
    public void onCenterViewClick(int position, View view) {
        // Taps on padding pages give null and are ignored.
        Banner banner = mBannerAdapter.getItem(position);
        if (banner == null) return;

        //获取点击响应的信息，在这里指的是跳转的网页
        String url = JsonUtils.getString(banner.getExtend(), "url");

        onViewAction(Lobby.ACTION_OPEN_BROWSER, banner.getName(), url);
    }
}

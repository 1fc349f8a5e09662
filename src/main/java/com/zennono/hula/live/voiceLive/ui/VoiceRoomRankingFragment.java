/*
 * Abstract base for one ranking page. Subclasses supply the ranked list, a time, a hints value for
 * the adapter and the viewer's own hints value. onCreateView builds the RecyclerView and adapter
 * from those getters, fills a pinned row for the logged-in user, and asks the user repository to
 * check each listed uid, redrawing the list when it answers. Tapping a ranked row opens that
 * user's home page; tapping the pinned row opens the viewer's own. getRankingList is called twice
 * per view creation, once for the adapter and once for the repository check.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomRankingAdapter;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

import java.util.List;

public abstract class VoiceRoomRankingFragment extends BaseFragment
        implements
        View.OnClickListener,
        SimpleOnItemClickListener
{
    private VoiceRoomRankingAdapter mAdapter;
    private ImageView mAvatarView, mMedalView;
    private TextView mNameView, mCharmView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // The content view must be set first, because initView and initSelfInfo look up views
        // inside it.
        setContentView(inflater, R.layout.fragment_voice_room_ranking_layout, container);
        initView();
        initSelfInfo();
        checkUserList();
        return getContentView();
    }

    private void initView()
    {
        View emptyView = findView(R.id.voice_room_ranking_empty_view);
        RecyclerView recyclerView = findView(R.id.voice_room_ranking_list_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        mAdapter = new VoiceRoomRankingAdapter(
                getBaseActivity(),
                this,
                getRankingList(),
                getRankingHints(),
                getRankingTime()
        );
        recyclerView.setAdapter(mAdapter);
        mAvatarView = findView(R.id.voice_room_ranking_self_avatar_iv);
        mMedalView = findView(R.id.voice_room_ranking_self_medal_iv);
        mNameView = findView(R.id.voice_room_ranking_self_name_tv);
        mCharmView = findView(R.id.voice_room_ranking_self_charm_tv);
        findView(R.id.voice_room_ranking_self_view).setOnClickListener(this);
        // The empty view is chosen once, from the adapter's count at creation time.
        emptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void initSelfInfo()
    {
        UserObject self = AppData.getUserModel();
        // With no user model, avatar, medal and name stay as laid out, but the own hints value
        // below is still shown.
        if (self != null)
        {
            ImageLoader.loadNormal(getBaseActivity(), self.getAvatarUrl(), mAvatarView);
            VoiceRoomViews.setVoiceRoomUserMedal(mMedalView, self.getVip());
            VoiceRoomViews.setVoiceRoomUserGender(mNameView, self.getSex(), 4);
            mNameView.setText(self.getNickName());
        }
        mCharmView.setText(NumUtils.getNumber(getSelfHints()));
    }

    private void checkUserList()
    {
        // The callback ignores its result and redraws the whole list once the repository responds;
        // uids are taken from each item with getUid.
        Cache.getUserRepository().checkList(result ->
        {
            // Guards against the callback arriving when no adapter has been set.
            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }
        }, getRankingList(), RankingItemData::getUid);
    }

    @Override
    public void onItemClick(int position)
    {
        // Negative positions are ignored.
        if (position >= 0)
        {
            RankingItemData data = mAdapter.getItem(position);
            Navigation.startHomePageActivity(getBaseActivity(), RequestCode.HOME_PAGE, data.getUid());
        }
    }

    @Override
    public void onClick(View v)
    {
        Navigation.startHomePageActivity(getBaseActivity(), RequestCode.HOME_PAGE, AppData.getUid());
    }

    public abstract List<RankingItemData> getRankingList();

    public abstract long getRankingTime();

    public abstract int getRankingHints();

    public abstract int getSelfHints();
}

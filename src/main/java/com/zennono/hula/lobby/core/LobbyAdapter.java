/*
 * Builds the lobby's single vertical list as ordered ViewData rows. The order is header, an
 * optional banner, a ranking title and block, a live title and block, then classic and social game
 * sections read from GameDBManager. Each row has a view type that picks its holder and a group id.
 * Block updates find a row by id and type, replace its data and notify only that position. Game
 * sections are instead deleted and rebuilt. Every holder gets the shared listener and reports user
 * actions through it.
 */
package com.zennono.hula.lobby.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.lobby.R;

import java.util.List;
import java.util.Map;

public class LobbyAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {

    public LobbyAdapter(Context context, SimpleViewListener listener) {
        super(context, listener);
    }

    /**
     * Only appends, with no clearing, so calling it again adds a second full set of rows.
     */
    public void initData() {
        addItem(new ViewData(ViewData.holder(), Lobby.TYPE_HEADER, Lobby.ID_HEADER));
        //判断是否显示banner页，若为游戏页第一次进入，不显示banner信息
        if(!Prefs.isFirstGamePage()){
            addItem(new ViewData(ViewData.holder(), Lobby.TYPE_BANNER, Lobby.ID_BANNER));
        }
        // ranking
        addItem(new ViewData<>(Lobby.TITLE_VOICE_RANK, Lobby.TYPE_TITLE, Lobby.ID_RANK));
        addItem(new ViewData(ViewData.holder(), Lobby.TYPE_RANKING, Lobby.ID_RANK));
        // live
        addItem(new ViewData<>(Lobby.TITLE_VOICE_LIVE, Lobby.TYPE_TITLE, Lobby.ID_LIVE));
        addItem(new ViewData(ViewData.holder(), Lobby.TYPE_LIVE, Lobby.ID_LIVE));
        // 游戏列表
        addGameListBlock();
    }

    //加载某一区域的游戏列表信息
    private void addGameListBlock() {
        //Game Type 1 为经典游戏，2 为社交游戏
        List<Game> list = GameDBManager.getInstance().getList(1);
        // A game type with no games gets no heading either, because the title row is added only
        // with a non-empty list.
        if (list != null && !list.isEmpty()) {
            addItem(new ViewData<>(Lobby.TITLE_CLASSIC_GAME, Lobby.TYPE_TITLE, Lobby.ID_GAME));
            for (Game data : list) {
                addItem(new ViewData<>(data, Lobby.TYPE_GAME, Lobby.ID_GAME));
            }
        }
        // Social games (type 2) follow classic games (type 1), matching the title order.
        List<Game> list1 = GameDBManager.getInstance().getList(2);
        if (list1 != null && !list1.isEmpty()) {
            addItem(new ViewData<>(Lobby.TITLE_SOCIAL_GAME, Lobby.TYPE_TITLE, Lobby.ID_GAME));
            for (Game data : list1) {
                addItem(new ViewData<>(data, Lobby.TYPE_GAME, Lobby.ID_GAME));
            }
        }
    }

    public void updateBannerBlock() {
        // The banner holder reads banners from the database on each bind, so a rebind is enough
        // and no data is set here.
        int position = findIndex(Lobby.ID_BANNER, Lobby.TYPE_BANNER);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Deleting the group and appending again keeps the order correct only because the game rows
     * are the last rows of the list. A whole-list notify follows because the row count may change.
     */
    public void updateGameBlock() {
        deleteGroup(Lobby.ID_GAME);
        addGameListBlock();
        notifyDataSetChanged();
    }

    public void updateRankBlock(Map<Integer, List<RankingItemData>> map) {
        int position = findIndex(Lobby.ID_RANK, Lobby.TYPE_RANKING);
        if (position >= 0) {
            // The ranking map replaces the row's data, and the holder reads it during the rebind
            // triggered next.
            getItem(position).setData(map);
            notifyItemChanged(position);
        }
    }

    public void updateLiveBlock(List<RoomObject> list) {
        int position = findIndex(Lobby.ID_LIVE, Lobby.TYPE_LIVE);
        if (position >= 0) {
            getItem(position).setData(list);
            notifyItemChanged(position);
        }
    }

    /**
     * The header holder reads user data from AppData when bound, so notifying re-reads current
     * values.
     */
    public void refreshHeaderBlock() {
        int position = findIndex(Lobby.ID_HEADER, Lobby.TYPE_HEADER);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Rebinds the ranking row with the data it already holds, without replacing it.
     */
    public void refreshRankBlock() {
        int position = findIndex(Lobby.ID_RANK, Lobby.TYPE_RANKING);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Rebinds the live row with its current room list.
     */
    public void refreshLiveBlock() {
        int position = findIndex(Lobby.ID_LIVE, Lobby.TYPE_LIVE);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public @NonNull BaseViewHolder<ViewData> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        BaseViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Maps each Lobby TYPE_ value to a layout and holder, and any unlisted type falls through
        // to the game tile.
        switch (viewType) {
            case Lobby.TYPE_HEADER:
                itemView = inflater.inflate(R.layout.item_lobby_header_block_layout, parent, false);
                holder = new LobbyHeaderViewHolder(itemView, mListener);
                break;
            case Lobby.TYPE_BANNER:
                itemView = inflater.inflate(R.layout.item_lobby_banner_block_layout, parent, false);
                holder = new LobbyBannerViewHolder(itemView, mListener);
                break;
            case Lobby.TYPE_RANKING:
                itemView = inflater.inflate(R.layout.item_lobby_ranking_block_layout, parent, false);
                holder = new LobbyRankViewHolder(itemView, mListener);
                break;
            case Lobby.TYPE_TITLE:
                itemView = inflater.inflate(R.layout.item_lobby_title_block_layout, parent, false);
                holder = new LobbyTitleViewHolder(itemView, mListener);
                break;
            case Lobby.TYPE_LIVE:
                itemView = inflater.inflate(R.layout.item_lobby_live_block_layout, parent, false);
                holder = new LobbyLiveViewHolder(itemView, mListener);
                break;
            case Lobby.TYPE_GAME:
            default:
                itemView = inflater.inflate(R.layout.item_lobby_game_block_layout, parent, false);
                holder = new LobbyGameViewHolder(itemView, mListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<ViewData> holder, int position) {
        // Each holder receives its row's ViewData together with the adapter position.
        holder.bind(getItem(position), position);
    }
}

/*
 * Shows one game tile and reports taps as ACTION_ENTER_GAME with the game id. bind stores the Game
 * for the click handler. It picks the cover for the current language and the icon version, using
 * an empty cover and version 1 when the game has no GameIcon. The cover is then passed to
 * GameImageView.load under a fixed key.
 */
package com.zennono.hula.lobby.core;

import android.view.View;

import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.GameIcon;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.lobby.R;
import com.zennono.hula.lobby.widgets.GameImageView;

public class LobbyGameViewHolder extends BaseViewHolder<ViewData<Game>>
        implements View.OnClickListener {

    private GameImageView mImageView;

    /**
     * Set by bind and read by onClick, so a click reports the game last bound to this holder.
     */
    private Game mGame;

    public LobbyGameViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mImageView = itemView.findViewById(R.id.lobby_game_image_iv);
        mImageView.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData<Game> data, int position) {
        mGame = data.getData();
        GameIcon gameIcon = mGame.getIcon();
        String cover = gameIcon == null ? "" : gameIcon.getCover(Language.getLanguage());
        int version = gameIcon == null ? 1 : gameIcon.getVersion();
        //加载相应的icon
        mImageView.load("game_icon_image", mGame.getGameId(), version, cover);
    }

    //进入点击的游戏
    @Override
    public void onClick(View view) {
        onViewAction(Lobby.ACTION_ENTER_GAME, mGame.getGameId());
    }
}

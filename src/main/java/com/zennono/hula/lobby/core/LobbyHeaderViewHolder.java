/*
 * Header row with the current user's avatar, nickname, level, gold and diamond counts. It ignores
 * the bound data and reads every value from AppData on each bind, which is why refreshHeaderBlock
 * only needs to rebind. A tap on the avatar reports ACTION_USER_HOME_PAGE with the user's uid. A
 * tap on the gold or diamond area reports ACTION_OPEN_STORE.
 */
package com.zennono.hula.lobby.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.lobby.R;

public class LobbyHeaderViewHolder extends BaseViewHolder
        implements View.OnClickListener {

    private ImageView mAvatarView;

    private TextView mNameView;

    private TextView mLevelView;

    private TextView mGoldTextView;

    private TextView mDiamondTextView;

    /**
     * The avatar and both currency containers share this holder as their click listener, and
     * onClick tells them apart by view id.
     */
    LobbyHeaderViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        View goldView = itemView.findViewById(R.id.game_page_gold_view);
        View diamondView = itemView.findViewById(R.id.game_page_diamond_view);

        mGoldTextView = itemView.findViewById(R.id.game_page_gold_tv);
        mDiamondTextView = itemView.findViewById(R.id.game_page_diamond_tv);

        mAvatarView = itemView.findViewById(R.id.game_page_icon_iv);
        mNameView = itemView.findViewById(R.id.game_page_name_tv);
        mLevelView = itemView.findViewById(R.id.game_page_level_tv);

        mAvatarView.setOnClickListener(this);
        goldView.setOnClickListener(this);
        diamondView.setOnClickListener(this);
    }

    @Override
    public void bind(Object data, int position) {
        String uAvatar = AppData.getAvatarUrl();
        ImageLoader.loadNormal(getContext(), uAvatar, mAvatarView);
        mNameView.setText(AppData.getNickname());
        // The level number is inserted into the level_number string resource.
        mLevelView.setText(StringUtils.format(R.string.level_number, AppData.getLevel()));
        mGoldTextView.setText(NumUtils.getNumber(AppData.getGold()));
        mDiamondTextView.setText(NumUtils.getNumber(AppData.getDiamond()));
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view, either the gold or the diamond container, opens the store.
        if (v.getId() == R.id.game_page_icon_iv) {
            onViewAction(Lobby.ACTION_USER_HOME_PAGE, AppData.getUid());
        } else {
            onViewAction(Lobby.ACTION_OPEN_STORE);
        }
    }
}

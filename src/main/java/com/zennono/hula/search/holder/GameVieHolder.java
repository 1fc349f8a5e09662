/*
 * Shows one game row. bind casts the payload to SearchGameResult, loads its icon through
 * ImageLoader.loadGameIcon and sets the title. A row click reports ON_GAME_ITEM_CLICK through
 * onViewAction.
 */
package com.zennono.hula.search.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.search.R;
import com.zennono.hula.search.adapter.SearchAction;
import com.zennono.hula.search.result.SearchGameResult;

public class GameVieHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {
    private ImageView mIconView;
    private TextView mNameView;

    public GameVieHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mIconView = itemView.findViewById(R.id.search_game_avatar_iv);
        mNameView = itemView.findViewById(R.id.search_game_name_tv);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData viewData, int position) {
        SearchGameResult gameResult = (SearchGameResult) viewData.getData();
        // Unlike the user rows, the icon goes through loadGameIcon with an extra suffix string.
        // Game icons therefore follow that loader's handling rather than loadNormal's.
        ImageLoader.loadGameIcon(getContext(), gameResult.getIcon(), "_128x128", mIconView);
        mNameView.setText(gameResult.getTitle());
    }

    @Override
    public void onClick(View v) {
        onViewAction(SearchAction.ON_GAME_ITEM_CLICK);
    }
}

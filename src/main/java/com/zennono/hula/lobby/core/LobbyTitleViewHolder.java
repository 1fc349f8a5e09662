/*
 * Sets up a section header from an integer code. Code 1 is the ranking header, 2 is the voice room
 * header, 3 is board games and 4 is leisure games, and each sets its own title, title color and
 * icon. Only code 2 shows the "more" text and arrow, the only views given a click listener. Both
 * of them report action 4.
 */
package com.zennono.hula.lobby.core;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.lobby.R;

public class LobbyTitleViewHolder extends BaseViewHolder<ViewData<Integer>>
        implements View.OnClickListener {

    private ImageView mIconView;
    private ImageView mArrowView;
    private TextView mMoreView;
    private TextView mTitleView;

    public LobbyTitleViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);

        mIconView = itemView.findViewById(R.id.game_title_image_iv);
        mArrowView = itemView.findViewById(R.id.game_title_arrow_iv);
        mMoreView = itemView.findViewById(R.id.game_title_more_tv);
        mTitleView = itemView.findViewById(R.id.game_title_text_tv);

        // The icon and the title get no listener, so a tap on them does nothing here.
        mArrowView.setOnClickListener(this);
        mMoreView.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData<Integer> data, int position) {
        // A null data object, or a code outside 1 to 4, leaves every view untouched, so a reused
        // holder keeps whatever header it showed last.
        if (data != null) {
            int dataType = data.getData();
            switch (dataType) {
                case 1:
                    // Each case sets all five view properties, so a holder reused from another
                    // case is fully overwritten.
                    mMoreView.setVisibility(View.GONE);
                    mArrowView.setVisibility(View.GONE);
                    mTitleView.setText(R.string.ranking_list_title);
                    mTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBoardGamesTitle));
                    mIconView.setImageResource(R.drawable.icon_ranking_top);
                    break;
                case 2:
                    // This is the only case that shows the clickable views, so only the voice room
                    // header can fire action 4.
                    mMoreView.setVisibility(View.VISIBLE);
                    mArrowView.setVisibility(View.VISIBLE);
                    mTitleView.setText(R.string.voice_room_list_title);
                    mTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorLeisureGamesTitle));
                    mIconView.setImageResource(R.drawable.icon_voice_room);
                    break;
                case 3:
                    mMoreView.setVisibility(View.GONE);
                    mArrowView.setVisibility(View.GONE);
                    mTitleView.setText(R.string.title_board_games);
                    mTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBoardGamesTitle));
                    mIconView.setImageResource(R.drawable.icon_classic_game);
                    break;
                case 4:
                    mMoreView.setVisibility(View.GONE);
                    mArrowView.setVisibility(View.GONE);
                    mTitleView.setText(R.string.title_leisure_games);
                    mTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorLeisureGamesTitle));
                    mIconView.setImageResource(R.drawable.icon_leisure_game);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The arrow and the "more" text send the same action with no extra argument, so the
        // listener cannot tell which of the two was tapped.
        onViewAction(4);
    }
}

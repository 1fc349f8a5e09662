/*
 * Shows one shortcut row of the search screen whose kind comes from the row's group id, parsed as
 * an integer. Values 1, 2 and 3 pick the followings, followers and live-room label with its icon.
 * Any tap on the row is reported to the adapter listener with action code 7.
 */
package com.zennono.hula.search.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.search.R;

public class SearchViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {
    private ImageView mIconView;
    private TextView mTypeVoew;

    public SearchViewHolder(View itemView, SimpleViewListener adapterListener) {
        super(itemView, adapterListener);
        mIconView = itemView.findViewById(R.id.search_search_icon_tv);
        mTypeVoew = itemView.findViewById(R.id.search_search_text_tv);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData item, int position) {
        // The group id must be a numeric string here, since null or other text makes parseInt
        // throw; numbers other than 1 to 3 leave the views unchanged.
        int type = Integer.parseInt(item.getGroupId());
        switch(type) {
            case 1:
                mTypeVoew.setText(R.string.search_followings);
                mIconView.setImageResource(R.drawable.icon_following_search);
                break;
            case 2:
                mTypeVoew.setText(R.string.search_followers);
                mIconView.setImageResource(R.drawable.icon_follower_search);
                break;
            case 3:
                mTypeVoew.setText(R.string.search_live_room);
                mIconView.setImageResource(R.drawable.icon_live_search);
                break;
                default:
        }
    }

    @Override
    public void onClick(View view) {
        onViewAction(7);
    }
}

/*
 * Fills a lobby row of three ranking cards from a map keyed 0, 1 and 2, one list per card. The
 * constructor fixes each card's background, icon and title and sends clicks from all three cards
 * to one handler. bind hides every card when the map is null. Otherwise each card gets its list,
 * and one avatar slot is filled per item. Key 0 takes its icons from the room cache by rid, while
 * keys 1 and 2 take user avatars by uid.
 */
package com.zennono.hula.lobby.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.lobby.R;

import java.util.List;
import java.util.Map;

public class LobbyRankViewHolder extends BaseViewHolder<ViewData<Map<Integer, List<RankingItemData>>>>
        implements View.OnClickListener {
    /**
     * The three cards line up in order with map keys 0, 1 and 2 in bind and with the indexes 0, 1
     * and 2 sent from onClick.
     */
    private ViewGroup mCardView1;
    private ViewGroup mCardView2;
    private ViewGroup mCardView3;

    LobbyRankViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mCardView1 = itemView.findViewById(R.id.item_lobby_ranking_card_view1);
        mCardView2 = itemView.findViewById(R.id.item_lobby_ranking_card_view2);
        mCardView3 = itemView.findViewById(R.id.item_lobby_ranking_card_view3);

        // Backgrounds, icons and titles do not depend on the bound data, so they are set once
        // here, and bind only changes visibility and avatars.
        mCardView1.setBackgroundResource(R.drawable.ranking_card_background1);
        mCardView2.setBackgroundResource(R.drawable.ranking_card_background2);
        mCardView3.setBackgroundResource(R.drawable.ranking_card_background3);

        ImageView rankIcon1 = mCardView1.findViewById(R.id.lobby_ranking_card_icon_iv);
        ImageView rankIcon2 = mCardView2.findViewById(R.id.lobby_ranking_card_icon_iv);
        ImageView rankIcon3 = mCardView3.findViewById(R.id.lobby_ranking_card_icon_iv);
        TextView rankType1 = mCardView1.findViewById(R.id.lobby_ranking_card_type_tv);
        TextView rankType2 = mCardView2.findViewById(R.id.lobby_ranking_card_type_tv);
        TextView rankType3 = mCardView3.findViewById(R.id.lobby_ranking_card_type_tv);

        rankIcon1.setImageResource(R.drawable.icon_lobby_ranking_1);
        rankIcon2.setImageResource(R.drawable.icon_lobby_ranking_2);
        rankIcon3.setImageResource(R.drawable.icon_lobby_ranking_3);

        rankType1.setText(R.string.ranking_room_title);
        rankType2.setText(R.string.ranking_sent_title);
        rankType3.setText(R.string.ranking_receive_title);

        // One listener serves all three cards, and onClick tells them apart by view id.
        mCardView1.setOnClickListener(this);
        mCardView2.setOnClickListener(this);
        mCardView3.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData<Map<Integer, List<RankingItemData>>> data, int position) {
        //room 0
        //send 1
        //receive 2
        Map<Integer, List<RankingItemData>> map = data.getData();
        // INVISIBLE hides the cards but keeps their space in the layout. A later bind with a map
        // makes them visible again, because updateCardView resets each card to VISIBLE.
        if (map == null) {
            mCardView1.setVisibility(View.INVISIBLE);
            mCardView2.setVisibility(View.INVISIBLE);
            mCardView3.setVisibility(View.INVISIBLE);
        } else {
            // A missing key gives a null list, so that card stays visible with its title but its
            // avatar group is GONE.
            updateCardView(mCardView1, getList(map, 0), 0);
            updateCardView(mCardView2, getList(map, 1), 1);
            updateCardView(mCardView3, getList(map, 2), 2);
        }
    }

    @Nullable
    private List<RankingItemData> getList(@NonNull Map<Integer, List<RankingItemData>> map, int key) {
        // A key that is present but mapped to null also gives null, so both cases reach the same
        // branch in updateCardView.
        if (map.containsKey(key)) {
            return map.get(key);
        }
        return null;
    }

    private void updateCardView(@NonNull ViewGroup rootView,
                                @Nullable List<RankingItemData> dataList,
                                int type) {
        // The holder is reused, so a card hidden by an earlier bind with a null map has to be made
        // visible again here.
        rootView.setVisibility(View.VISIBLE);
        ViewGroup groupView = rootView.findViewById(R.id.lobby_ranking_card_group_view);
        if (dataList != null) {
            groupView.setVisibility(View.VISIBLE);
            updateChildView(groupView, dataList, type);
        } else {
            groupView.setVisibility(View.GONE);
        }
    }

    private void updateChildView(@NonNull ViewGroup parentView,
                                 @NonNull List<RankingItemData> dataList,
                                 int type) {
        // Each child of the group must be an ImageView, or the cast fails. With 3 child slots and
        // 2 items, slots 0 and 1 get avatars and slot 2 goes INVISIBLE. With 5 items, only the
        // first 3 are shown.
        int childCount = parentView.getChildCount();
        int dataSize = dataList.size();
        for (int i = 0; i < childCount; i++) {
            ImageView childView = (ImageView) parentView.getChildAt(i);
            if (i < dataSize) {
                childView.setVisibility(View.VISIBLE);
                RankingItemData itemData = dataList.get(i);
                // Only type 0 looks up rooms. Every other type is treated as a user ranking. A
                // cache miss passes a null URL to ImageLoader.loadSmall.
                if (type == 0) {
                    RoomObject room = Cache.getRoomRepository().get(itemData.getRid());
                    String avatarUrl = room == null ? null : room.getIcon();
                    ImageLoader.loadSmall(getContext(), avatarUrl, childView);
                } else {
                    UserObject user = Cache.getUserRepository().get(itemData.getUid());
                    String avatarUrl = user == null ? null : user.getAvatarUrl();
                    ImageLoader.loadSmall(getContext(), avatarUrl, childView);
                }
            } else {
                childView.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Each card sends action 7 with its card index, which matches the map key that card shows
        // in bind.
        if (v.getId() == R.id.item_lobby_ranking_card_view1) {
            onViewAction(7, 0);
        } else if (v.getId() == R.id.item_lobby_ranking_card_view2) {
            onViewAction(7, 1);
        } else if (v.getId() == R.id.item_lobby_ranking_card_view3) {
            onViewAction(7, 2);
        }
    }
}

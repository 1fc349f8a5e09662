/*
 * Feeds a RecyclerView with the games stored by GameDBManager, sorted by game id, one cell per
 * game sized to a third of the screen width. updateData replaces the list from the database. Each
 * holder shows a game's name and icon and reports clicks to the listener as an adapter position,
 * which the listener can turn back into a Game with getItem.
 */
package com.zennono.hula.message.chat2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.GameIcon;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.message.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatGameAdapter extends RecyclerView.Adapter<ChatGameAdapter.GameViewHolder> {
    private Context mContext;
    private SimpleOnItemClickListener mListener;
    /**
     * Empty until updateData first runs, so the grid shows nothing before that.
     */
    private List<Game> mGameList;

    ChatGameAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mGameList = new ArrayList<>();
    }

    /**
     * Clears and refills the list in place, then sorts it ascending by game id; for example, ids
     * 7, 2, 5 become 2, 5, 7. It does not notify the adapter, so the caller has to trigger a
     * redraw afterwards.
     */
    public void updateData() {
        List<Game> list = GameDBManager.getInstance().getList();
        mGameList.clear();
        if (list != null && !list.isEmpty()) {
            mGameList.addAll(list);
            Collections.sort(mGameList, (o1, o2) -> Integer.compare(o1.getGameId(), o2.getGameId()));
        }
    }

    public Game getItem(int position) {
        return mGameList.get(position);
    }

    @NonNull
    @Override
    public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the root layout params that the
        // holder constructor resizes.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_fight_game_layout, parent, false);
        return new GameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GameViewHolder holder, int position) {
        Game game = getItem(position);
        holder.bind(game);
    }

    @Override
    public int getItemCount() {
        return mGameList.size();
    }

    class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView item_icon_iv;
        private TextView item_text_tv;

        GameViewHolder(View itemView) {
            super(itemView);
            item_icon_iv = itemView.findViewById(R.id.fight_game_item_icon_iv);
            item_text_tv = itemView.findViewById(R.id.fight_game_item_text_tv);
            itemView.setOnClickListener(this);

            // Cell width is (screen width minus 12dp) divided by 3 in integer arithmetic. Example:
            // a 1080px screen with 12dp equal to 36px gives 1044 / 3 = 348px.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = ScreenUtils.getScreenWidth(mContext);
            lp.width -= ScreenUtils.dipToPx(mContext, 12);
            lp.width /= 3;
            itemView.setLayoutParams(lp);
        }

        public void bind(Game game) {
            // A null game leaves the recycled views showing whatever they held before.
            if (game != null) {
                String gameName = LanguageManager.getValue(LanguageManager.CONFIG_GAME, game.getName());
                item_text_tv.setText(gameName);

                GameIcon icon = game.getIcon();
                if (icon != null) {
                    String url = icon.getIcon();
                    ImageLoader.loadGameIcon(mContext, url, "_256x256", item_icon_iv);
                } else {
                    ImageLoader.loadDefaultImage(mContext, item_icon_iv);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is no
                // longer in the adapter, and that value is passed on unchanged.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}

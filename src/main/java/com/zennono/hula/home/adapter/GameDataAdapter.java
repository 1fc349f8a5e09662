/*
 * Lists games in a RecyclerView from a list of game ids. Only ids whose type in GameDBManager is 1
 * are kept, and they are ordered by ascending id. Each bind reads the game record from
 * GameDBManager again, loads its icon and shows its name translated through LanguageManager. Taps
 * report the adapter position to the listener, and getItem turns that position back into a game
 * id.
 */
package com.zennono.hula.home.adapter;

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
import com.zennono.hula.home.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameDataAdapter extends RecyclerView.Adapter<GameDataAdapter.GameDataViewHolder> {

    private Context mContext;
    private SimpleOnItemClickListener mListener;
    /**
     * Filtered, sorted game ids. The positions used by getItem and bind index into this list.
     */
    private List<Integer> mList;

    public GameDataAdapter(Context context, SimpleOnItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mList = new ArrayList<>();
    }

    /**
     * Example: for input [7, 3, 5], where ids 7 and 5 have type 1 and id 3 does not, the result is
     * [5, 7]. The list is rebuilt from scratch, a null or empty input leaves it empty, and no
     * change notification is sent here.
     */
    public void updateList(List<Integer> list) {
        this.mList.clear();
        if (list == null || list.isEmpty()) {
            return;
        }
        for (Integer id : list) {
            // A null element in the input would throw here on intValue.
            if (GameDBManager.getInstance().getType(id.intValue()) == 1) {
                this.mList.add(id);
            }
        }
        Collections.sort(this.mList);
    }

    @NonNull
    @Override
    public GameDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_game_layout, parent, false);
        return new GameDataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GameDataViewHolder holder, int position) {
        holder.bind(position);
    }

    public Integer getItem(int position) {
        return this.mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class GameDataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImageView;
        private TextView mTextView;

        GameDataViewHolder(View itemView) {
            super(itemView);
            this.mImageView = itemView.findViewById(R.id.user_game_item_icon_iv);
            this.mTextView = itemView.findViewById(R.id.user_game_item_name_tv);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            int id = mList.get(position);
            Game item = GameDBManager.getInstance().getItem(id);
            if (item != null) {
                GameIcon gameIcon = item.getIcon();
                // A game without an icon record passes a null url to the loader.
                String url = (gameIcon == null ? null : gameIcon.getIcon());
                ImageLoader.loadHomeGame(mContext, url, this.mImageView);
                this.mTextView.setText(LanguageManager.getValue(LanguageManager.CONFIG_GAME, item.getName()));
            } else {
                // An id with no game record clears the name and shows the default image, so a
                // recycled row shows nothing stale.
                ImageLoader.loadDefaultImage(mContext, this.mImageView);
                this.mTextView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

}

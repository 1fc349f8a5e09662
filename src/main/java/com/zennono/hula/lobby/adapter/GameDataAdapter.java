/*
 * RecyclerView adapter for rows of game data. Each row shows an icon, a title looked up in
 * LanguageManager's game config, and a value. The value is translated or shown raw depending on
 * the item's type. updateList copies the given items into the adapter's own list, and the caller
 * must notify afterwards.
 */
package com.zennono.hula.lobby.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.GameData;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.lobby.R;

import java.util.ArrayList;
import java.util.List;

public class GameDataAdapter extends RecyclerView.Adapter<GameDataAdapter.GameDataViewHolder> {

    private List<GameData> mList;

    private Context mContext;

    private int mGameId;

    public GameDataAdapter(Context context, int gameId){
        mContext = context;
        mGameId = gameId;
        mList = new ArrayList<>();
    }

    /**
     * Null or empty input leaves the adapter with zero rows. Because addAll copies the elements,
     * later changes to the caller's list do not affect the rows.
     */
    public void updateList(List<GameData> data){
        mList.clear();
        if(data == null || data.isEmpty()) return;
        mList.addAll(data);
    }

    @Override
    public GameDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_game_data_layout, parent, false);
        return new GameDataViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GameDataViewHolder holder, int position) {
        // The position is in range because getItemCount is exactly the list size.
        holder.bind(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class GameDataViewHolder extends RecyclerView.ViewHolder{

        private ImageView mIconView;

        private TextView mTitleView;

        private TextView mContentView;

        GameDataViewHolder(View itemView) {
            super(itemView);
            mIconView = itemView.findViewById(R.id.game_data_item_icon_iv);
            mTitleView = itemView.findViewById(R.id.game_data_item_title_tv);
            mContentView = itemView.findViewById(R.id.game_data_item_content_tv);
        }

        /**
         * data must be non-null, since its fields are read without a check.
         */
        private void bind(GameData data){
            String icon = data.getIcon();

            //加载icon
            if(!StringUtils.isEmpty(icon)) {
                // An empty icon falls back to the default drawable. Setting the drawable
                // explicitly also replaces an image left from an earlier binding of this recycled
                // row.
                ImageLoader.loadGameIcon(mContext, icon, "_128x128", mIconView);
            } else {
                mIconView.setImageResource(R.drawable.default_error_image);
            }

            //Title加载
            mTitleView.setText(LanguageManager.getValue(LanguageManager.CONFIG_GAME, data.getTitle()));
            //内容展示：type: 1，使用语言对应；其他，直接显示
            if(data.getType() == 1){
                // For type 1 the value is a language key, while any other type shows the stored
                // text unchanged. The title is resolved through the game config in every case.
                mContentView.setText(LanguageManager.getValue(LanguageManager.CONFIG_GAME, data.getValue()));
            }else {
                mContentView.setText(data.getValue());
            }
        }
    }
}

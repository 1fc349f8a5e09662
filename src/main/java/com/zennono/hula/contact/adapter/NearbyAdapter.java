/*
 * Renders nearby users as cards with an avatar, a nickname, gender styling, a distance and the
 * game the user is playing. Each NearbyUserData supplies the id, the distance and the game id.
 * During binding the profile comes from the user cache and the game comes from GameDBManager. Rows
 * are filled by addList, which appends, or updateList, which replaces, and neither notifies the
 * RecyclerView. Tapping a card opens the home page of the id stored by the holder's last bind.
 */
package com.zennono.hula.contact.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.contact.R;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.NearbyUserData;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NearbyAdapter extends RecyclerView.Adapter<NearbyAdapter.NearbyMoreViewHolder> {
    private Context mContext;
    private List<NearbyUserData> mDataList;

    public NearbyAdapter(Context context){
        this.mContext = context;
        this.mDataList = new ArrayList<NearbyUserData>();
    }

    /**
     * Appends after the current rows; a null argument is ignored and the list stays as it was.
     */
    public void addList(List<NearbyUserData> newList){
        if(newList != null){
            mDataList.addAll(newList);
        }
    }

    /**
     * Clears first, so a null argument empties the adapter.
     */
    public void updateList(List<NearbyUserData> newList){
        mDataList.clear();
        if(newList != null){
            mDataList.addAll(newList);
        }
    }

    /**
     * Returns the adapter's own list rather than a new one, so changes made through it change the
     * rows the adapter reports.
     */
    public List<NearbyUserData> getList(){
        return mDataList;
    }

    @Override
    @NonNull
    public NearbyMoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_nearby_user_layout,parent,false);
        return new NearbyMoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NearbyMoreViewHolder holder, int position) {
        NearbyUserData nearbyUser = mDataList.get(position);
        UserObject user = null;
        // Ids of zero or below skip the cache, and the row then binds as a blank card with no
        // gender styling.
        if(nearbyUser.getUid() > 0){
            user = Cache.getUserRepository().get(nearbyUser.getUid());
        }
        holder.bind(nearbyUser,user);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class NearbyMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private View convertView;
        private ImageView icon_iv;
        private TextView name_tv;
        private ImageView gender_iv;
        private TextView dis_tv;
        private TextView playing_tv;
        private View info_view;

        /**
         * Set by bind and read by onClick, so a tap targets the user last bound into this recycled
         * holder.
         */
        private int mUserId;

        NearbyMoreViewHolder(View itemView) {
            super(itemView);
            this.convertView = itemView;
            this.icon_iv = itemView.findViewById(R.id.nearby_user_icon_iv);
            this.name_tv = itemView.findViewById(R.id.nearby_user_name_tv);
            this.gender_iv = itemView.findViewById(R.id.nearby_user_gender_iv);
            this.dis_tv = itemView.findViewById(R.id.nearby_user_distance_tv);
            this.playing_tv = itemView.findViewById(R.id.nearby_user_playing_tv);
            this.info_view = itemView.findViewById(R.id.nearby_user_info_view);
            itemView.setOnClickListener(this);
        }

        public void bind(NearbyUserData nearbyUser,UserObject user){
            mUserId = nearbyUser.getUid();
            if(user != null && user.getUid() != 0){
                ImageLoader.loadNormal(mContext,user.getAvatarUrl(),icon_iv);
                name_tv.setText(user.getNickName());
                // Any sex value other than 1, including 0, takes the female styling.
                if(user.getSex() == 1){
                    convertView.setBackgroundResource(R.drawable.nearby_male_border);
                    gender_iv.setBackgroundResource(R.drawable.nearby_gender_male);
                    gender_iv.setImageResource(R.drawable.gender_male);
                    info_view.setBackgroundResource(R.drawable.nearby_male_background);
                }else {
                    convertView.setBackgroundResource(R.drawable.nearby_female_border);
                    gender_iv.setBackgroundResource(R.drawable.nearby_gender_female);
                    gender_iv.setImageResource(R.drawable.gender_female);
                    info_view.setBackgroundResource(R.drawable.nearby_female_background);
                }
            }else {
                // Clears the gender border and badge so that a recycled holder does not keep the
                // previous user's style.
                convertView.setBackground(null);
                ImageLoader.loadDefaultAvatar(mContext,icon_iv);
                name_tv.setText("");
                gender_iv.setImageDrawable(null);
                gender_iv.setBackground(null);
            }
            if(nearbyUser.getDis() > 0){
                // Under a kilometre the metres are truncated to an int, so 456.7 shows as 456.
                if(nearbyUser.getDis() < 1000){
                    int dis = Double.valueOf(nearbyUser.getDis()).intValue();
                    dis_tv.setText(StringUtils.format(R.string.within_meter,dis));
                }else {
                    // Math.ceil makes the kilometres whole before formatting, so this text ends in
                    // .0; 3000 metres gives 3 and shows as "3.0".
                    double dis = Math.ceil(nearbyUser.getDis()/1000);
                    DecimalFormat df = new DecimalFormat("#.0");
                    String sdis = df.format(dis);
                    dis_tv.setText(StringUtils.format(R.string.within_kilometre,sdis));
                }
            }else {
                // A zero or negative distance is shown as within 1 metre.
                dis_tv.setText(StringUtils.format(R.string.within_meter,1));
            }
            // The game text appears only when the id is positive and the game exists in the local
            // database; otherwise the row shows the click-to-view prompt.
            if(nearbyUser.getGameId() > 0){
                Game game = GameDBManager.getInstance().getItem(nearbyUser.getGameId());
                if(game != null){
                    // The stored game name is passed through LanguageManager with the game config
                    // to get the displayed text.
                    String name = LanguageManager.getValue(LanguageManager.CONFIG_GAME,game.getName());
                    playing_tv.setText(StringUtils.format(R.string.playing_game,name));
                }else{
                    playing_tv.setText(R.string.click_to_view);
                }
            }else {
                playing_tv.setText(R.string.click_to_view);
            }
        }

        @Override
        public void onClick(View view) {
            Navigation.startHomePageActivity((BaseActivity) mContext, RequestCode.HOME_PAGE,mUserId);
        }
    }
}

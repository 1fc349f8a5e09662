/*
 * Backs a RecyclerView list of recommended users from a list of NearbyUserData records, one item
 * layout per record. For each row, onBindViewHolder looks up the cached UserObject for the
 * record's uid and hands both to the holder. The holder fills in the avatar, nickname, gender
 * styling and a "playing" line taken from the game database. Tapping a row opens that user's home
 * page. The list is changed only through addList or updateList, and neither method notifies the
 * adapter.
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

import java.util.ArrayList;
import java.util.List;

public class RecommandAdapter extends RecyclerView.Adapter<RecommandAdapter.NearbyMoreViewHolder> {
    private Context mContext;
    /**
     * Owned by the adapter and never replaced, so getList hands out the same instance the rows are
     * drawn from.
     */
    private List<NearbyUserData> mDataList;
    public RecommandAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<>();
    }

    /**
     * Appends to the current rows and skips a null list; the caller must call a notify method
     * afterwards for the new rows to appear.
     */
    public void addList(List<NearbyUserData> list) {
        if (list != null) {
            mDataList.addAll(list);
        }
    }

    /**
     * Replaces all rows, and a null list leaves the adapter empty; as with addList, the caller has
     * to notify the adapter.
     */
    public void updateList(List<NearbyUserData> list) {
        mDataList.clear();
        if (list != null) {
            mDataList.addAll(list);
        }
    }

    /**
     * Returns the live backing list rather than a copy, so changing it changes what the adapter
     * shows.
     */
    public List<NearbyUserData> getList() {
        return mDataList;
    }
    @NonNull
    @Override
    public NearbyMoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_nearby_user_layout, parent, false);
        return new NearbyMoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NearbyMoreViewHolder holder, int position) {
        // Only a positive uid is looked up in the user cache; for a uid of 0 or less the holder
        // receives a null user and shows the placeholder row.
        NearbyUserData data = mDataList.get(position);
        UserObject user = null;
        if (data.getUid() > 0) {
            user = Cache.getUserRepository().get(data.getUid());
        }
        holder.bind(data, user);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    public class NearbyMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Root item view, kept so bind can change its border background for each gender.
         */
        private View convertView;
        private ImageView icon_iv;
        private TextView name_tv;
        private ImageView gender_iv;
        private TextView dis_tv;
        private TextView playing_tv;
        private View info_view;
        /**
         * Uid of the record bound last, read by onClick; a recycled holder overwrites it on every
         * bind.
         */
        private int mUserId;

        NearbyMoreViewHolder(View convertView) {
            super(convertView);
            this.convertView = convertView;
            icon_iv = (ImageView) convertView.findViewById(R.id.nearby_user_icon_iv);
            name_tv = (TextView) convertView.findViewById(R.id.nearby_user_name_tv);
            gender_iv = (ImageView) convertView.findViewById(R.id.nearby_user_gender_iv);
            dis_tv = (TextView) convertView.findViewById(R.id.nearby_user_distance_tv);
            playing_tv = (TextView) convertView.findViewById(R.id.nearby_user_playing_tv);
            info_view = convertView.findViewById(R.id.nearby_user_info_view);
            convertView.setOnClickListener(this);
            // The distance text is hidden once here and bind never shows it again, so no row in
            // this list displays a distance.
            dis_tv.setVisibility(View.GONE);
        }

        public void bind(NearbyUserData data, UserObject userObject) {
            mUserId = data.getUid();
            // A missing user, or one whose uid is 0, gets the default avatar, an empty name and no
            // gender icon or border.
            if (userObject == null || userObject.getUid() == 0) {
                convertView.setBackground(null);
                ImageLoader.loadDefaultAvatar(mContext, icon_iv);
                name_tv.setText("");
                gender_iv.setImageDrawable(null);
                gender_iv.setBackground(null);
            } else {
                ImageLoader.loadNormal(mContext, userObject.getAvatarUrl(), icon_iv);
                name_tv.setText(userObject.getNickName());
                // Only sex == 1 gets the male drawables; any other value, including 0, falls
                // through to the female styling.
                if (userObject.getSex() == 1) {
                    convertView.setBackgroundResource(R.drawable.nearby_male_border);
                    gender_iv.setBackgroundResource(R.drawable.nearby_gender_male);
                    gender_iv.setImageResource(R.drawable.gender_male);
                    info_view.setBackgroundResource(R.drawable.nearby_male_background);
                } else {
                    convertView.setBackgroundResource(R.drawable.nearby_female_border);
                    gender_iv.setBackgroundResource(R.drawable.nearby_gender_female);
                    gender_iv.setImageResource(R.drawable.gender_female);
                    info_view.setBackgroundResource(R.drawable.nearby_female_background);
                }
            }
            // The game line appears only when the game id is positive and the game database has
            // that id; otherwise the row shows the click_to_view text.
            if (data.getGameId() > 0) {
                Game game = GameDBManager.getInstance().getItem(data.getGameId());
                if (game != null) {
                    // The stored game name is used as a key for LanguageManager's game config, and
                    // the returned localized name fills the playing_game format string.
                    String name = (String) LanguageManager.getValue(LanguageManager.CONFIG_GAME, game.getName());
                    playing_tv.setText(StringUtils.format(R.string.playing_game, name));
                } else {
                    playing_tv.setText(R.string.click_to_view);
                }
            } else {
                playing_tv.setText(R.string.click_to_view);
            }
        }

        @Override
        public void onClick(View v) {
            // Casts the adapter's context to BaseActivity, so this adapter must be created with a
            // BaseActivity or a click throws ClassCastException.
            Navigation.startHomePageActivity((BaseActivity) mContext, RequestCode.HOME_PAGE, mUserId);
        }
    }
}

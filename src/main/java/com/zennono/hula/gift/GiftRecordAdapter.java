/*
 * Shows gift records. Each GiftRecordData row is joined by its iid with a gift Item from the local
 * database to get the icon and localized name. These are combined with the name for the record's
 * uid and its count into a title line, alongside the hits and a short date-time. The adapter keeps
 * its own list, which updateList replaces and addList extends, and it never notifies the view
 * itself. Rows are display-only, with no click handling.
 */
package com.zennono.hula.gift;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.GiftRecordData;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.ranking.R;

import java.util.ArrayList;
import java.util.List;

public class GiftRecordAdapter extends RecyclerView.Adapter<GiftRecordAdapter.GiftRecordViewHolder> {

    private Context mContext;
    /**
     * Never null: created empty and only cleared or appended to after that.
     */
    private List<GiftRecordData> mDataList;

    GiftRecordAdapter(Context context) {
        this.mContext = context;
        this.mDataList = new ArrayList<>();
    }

    /**
     * Ignores null or empty pages. Otherwise it appends in order without removing duplicates.
     */
    public void addList(List<GiftRecordData> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        mDataList.addAll(list);
    }

    /**
     * Clears, then adds, so a null result leaves the list empty.
     */
    public void updateList(List<GiftRecordData> list) {
        mDataList.clear();
        addList(list);
    }

    private GiftRecordData getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<GiftRecordData> getList() {
        return mDataList;
    }

    @NonNull
    @Override
    public GiftRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_gift_record_layout, parent, false);
        return new GiftRecordViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull GiftRecordViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class GiftRecordViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIconView;
        private TextView mNameView;
        private TextView mTitleView;
        private TextView mScoreView;
        private TextView mTimeView;

        GiftRecordViewHolder(View itemView) {
            super(itemView);
            mIconView = itemView.findViewById(R.id.gift_record_icon_iv);
            mNameView = itemView.findViewById(R.id.gift_record_name_tv);
            mTitleView = itemView.findViewById(R.id.gift_record_title_tv);
            mScoreView = itemView.findViewById(R.id.gift_record_score_tv);
            mTimeView = itemView.findViewById(R.id.gift_record_time_tv);
        }

        public void bind(GiftRecordData data) {
            // Looked up on every bind. When the item is missing locally, the icon gets a
            // placeholder and both texts are cleared so a recycled holder cannot keep a previous
            // record's gift.
            Item item = ItemDBManager.getInstance().getItem(data.getIid());
            if (item != null) {
                String url = item.getIcon("icon1");
                ImageLoader.load(mContext, url, "_256x256", mIconView);
                String itemName = LanguageManager.optValue(LanguageManager.CONFIG_ITEM, item.getName(), "code");
                mNameView.setText(itemName);
                String userName = Users.getName(data.getUid());
                // The format string takes the user name, count and item name in that order.
                String title = StringUtils.format(R.string.gift_record_title, userName, data.getCount(), itemName);
                mTitleView.setText(title);
            } else {
                ImageLoader.loadPlaceHolder(mContext, mIconView);
                mTitleView.setText("");
                mNameView.setText("");
            }
            // Hits and time are set outside the item check, so they appear even when the item
            // lookup fails.
            mScoreView.setText(StringUtils.format(R.string.increase_content, data.getHits()));
            mTimeView.setText(DateTime.getShortDateTime(data.getTime()));
        }
    }
}

/*
 * Shows up to three album thumbnails of a user, plus an add tile when the viewed user is the
 * logged-in user and fewer than three albums are shown. The add tile is an AlbumData whose did is
 * "add". The view holder checks that marker to choose between the add icon and the loaded image,
 * and a tap on either reports the row position to mListener.
 */
package com.zennono.hula.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.AlbumData;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.home.R;

import java.util.ArrayList;
import java.util.List;

public class UserAlbumAdapter extends RecyclerView.Adapter<UserAlbumAdapter.UserAlbumViewHolder> {

    private Context mContext;
    private int mUserId;
    private List<AlbumData> mDataList;
    private SimpleOnItemClickListener mListener;

    public UserAlbumAdapter(Context ctx, int userId, SimpleOnItemClickListener listener) {
        mContext = ctx;
        mUserId = userId;
        mListener = listener;
        mDataList = new ArrayList<>();
    }

    public void updateList(List<AlbumData> list) {
        mDataList.clear();
        if (list != null) {
            // Only the first three albums are kept, so five albums give three rows.
            int size = Math.min(3, list.size());
            for (int i = 0; i < size; i++) {
                mDataList.add(list.get(i));
            }
        }
        // This check runs after the cap, so the list never exceeds three rows. On your own profile
        // with two albums you get two images plus the add tile at index 2. Another user's profile
        // with no albums gets no rows at all.
        if (mDataList.size() < 3 && mUserId == AppData.getUid()) {
            AlbumData data = new AlbumData();
            data.setDid("add");
            mDataList.add(data);
        }
    }

    @NonNull
    @Override
    public UserAlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_user_album_layout, parent, false);
        return new UserAlbumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull UserAlbumViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    private AlbumData getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class UserAlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageView;
        private ImageView mAddView;

        UserAlbumViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.user_album_image_iv);
            mAddView = itemView.findViewById(R.id.user_album_add_iv);
            itemView.setOnClickListener(this);
        }

        public void bind(AlbumData data) {
            // Exactly one of the two image views is visible per row. Both visibilities are set on
            // every bind because holders are reused.
            if (data.getDid().equals("add")) {
                mImageView.setVisibility(View.GONE);
                mAddView.setVisibility(View.VISIBLE);
            } else {
                mAddView.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
                ImageLoader.loadHomeAlbum(mContext, data.getUrl(), mImageView);
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The position is an index into mDataList, so on your own profile with fewer than
                // three albums the last position is the add tile.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}

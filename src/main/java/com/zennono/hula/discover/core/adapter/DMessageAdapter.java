/*
 * Shows the current user's dynamic messages (like and comment types) in a RecyclerView list,
 * backed by an in-memory list filled from DMessageDBManager. initData loads the first page.
 * nextPage pulls later pages, using the time of the last loaded message as the cursor, and addItem
 * puts one message, fetched by id, at the top. Whenever messages are added, their sender ids are
 * handed to the user repository, and binding later reads those senders back from it. Clicks and
 * long clicks on a row go to the two listeners with the adapter position.
 */
package com.zennono.hula.discover.core.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.DMessageDBManager;
import com.zennono.hula.core.db.model.DMExtend;
import com.zennono.hula.core.db.model.DMessage;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleOnItemLongClickListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.smilies.factory.SmiliesFactory;

import java.util.ArrayList;
import java.util.List;

public class DMessageAdapter extends RecyclerView.Adapter<DMessageAdapter.DynamicMessageViewHolder> {

    /**
     * Maximum number of messages asked of the database per page, used by both initData and
     * nextPage.
     */
    private static final int PAGE_COUNT = 50;
    /**
     * Message type values that bind switches on: 20 shows the comment text, 21 shows the like
     * icon.
     */
    private static final int DM_TYPE_COMMENT = 20;
    private static final int DM_TYPE_LIKE = 21;
    private BaseActivity mActivity;
    /**
     * Told the adapter position on a click; when null, clicks are ignored.
     */
    private SimpleOnItemClickListener mListener1;
    /**
     * Told the adapter position on a long click; when null, long clicks notify nothing.
     */
    private SimpleOnItemLongClickListener mListener2;
    /**
     * Rows in display order; position 0 is the top row and the place addItem inserts at.
     */
    private List<DMessage> mDataList;
    /**
     * Set to false the first time a page comes back empty. clearData() sets it back to true.
     */
    private boolean mHaveMore = true;

    public DMessageAdapter(BaseActivity activity, SimpleOnItemClickListener listener1, SimpleOnItemLongClickListener listener2) {
        mActivity = activity;
        mListener1 = listener1;
        mListener2 = listener2;
        mDataList = new ArrayList<>();
    }

    /**
     * Appends up to PAGE_COUNT messages for the current uid without clearing what is already held,
     * so calling it twice without clearData in between shows the first page twice. A null or empty
     * result leaves the list unchanged.
     */
    public void initData() {
        List<DMessage> list = DMessageDBManager.getInstance().getList(AppData.getUid(), PAGE_COUNT);
        if (list != null && !list.isEmpty()) {
            mDataList.addAll(list);
            // Every sender id is passed so the user repository can hold the profiles
            // onBindViewHolder reads later.
            Cache.getUserRepository().checkList(list, DMessage::getFrom);
        }
    }

    /**
     * Returns true only when a new non-empty page was appended. The query is keyed on the time of
     * the last held row, so with 50 rows loaded it asks for up to 50 messages relative to row 49's
     * time. It does nothing while the list is empty or once an empty page has turned mHaveMore
     * off.
     */
    public boolean nextPage() {
        int size = mDataList.size();
        if (mHaveMore && size > 0) {
            DMessage item = getItem(size - 1);
            if (item != null) {
                List<DMessage> list = DMessageDBManager.getInstance().getList(AppData.getUid(), PAGE_COUNT, item.getTime());
                if (!list.isEmpty()) {
                    mDataList.addAll(list);
                    Cache.getUserRepository().checkList(list, DMessage::getFrom);
                    return true;
                } else {
                    mHaveMore = false;
                }
            }
        }
        return false;
    }

    /**
     * Looks the message up by id for the current uid and inserts it at position 0; an unknown id
     * leaves the list unchanged, and no duplicate check is made.
     */
    public void addItem(String itemId) {
        DMessage item = DMessageDBManager.getInstance().getItem(AppData.getUid(), itemId);
        if (item != null) {
            mDataList.add(0, item);
            Cache.getUserRepository().check(item.getFrom());
        }
    }

    /**
     * Removes the row from the backing list only; a position out of range throws
     * IndexOutOfBoundsException.
     */
    public void remove(int position) {
        mDataList.remove(position);
    }

    public void clearData() {
        mDataList.clear();
        mHaveMore = true;
    }

    public DMessage getItem(int position) {
        return mDataList.get(position);
    }

    @NonNull
    @Override
    public DynamicMessageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with the parent for layout params but not attached, since RecyclerView attaches
        // the view itself.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_dynamic_message_layout, viewGroup, false);
        return new DynamicMessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DynamicMessageViewHolder viewHolder, int position) {
        // A null message is allowed; the user lookup is then skipped and bind shows empty
        // placeholders.
        DMessage message = mDataList.get(position);
        UserObject user = message == null ? null : Cache.getUserRepository().get(message.getFrom());
        viewHolder.bind(message, user);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class DynamicMessageViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {
        private ImageView mIconView;
        private TextView mFromView;
        private ImageView mLikeView;
        private TextView mCommentView;
        private TextView mTimeView;
        private ImageView mImageView;
        private int mTextSize;

        private DMessage mMessage;

        DynamicMessageViewHolder(View view) {
            super(view);
            mIconView = view.findViewById(R.id.message_dynamic_item_icon_iv);
            mFromView = view.findViewById(R.id.message_dynamic_item_from_tv);
            mLikeView = view.findViewById(R.id.message_dynamic_item_like_iv);
            mCommentView = view.findViewById(R.id.message_dynamic_item_comment_tv);
            mTimeView = view.findViewById(R.id.message_dynamic_item_time_tv);
            mImageView = view.findViewById(R.id.message_dynamic_item_image_iv);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            // Comment text and smilies are drawn at 1.2 times the comment view's text size, e.g.
            // 30px gives 36 (the cast truncates).
            mTextSize = (int) (mCommentView.getTextSize() * 1.2f);
        }

        /**
         * Sets every child view of a possibly reused holder. The message is kept in mMessage so
         * the click handlers can tell an empty row from a real one. With a message but no cached
         * sender, the default avatar and nick name are shown.
         */
        public void bind(DMessage message, UserObject user) {
            mMessage = message;
            if (message != null) {
                if (user == null) {
                    ImageLoader.loadDefaultAvatar(mActivity, mIconView);
                    mFromView.setText(R.string.default_nick_name);
                } else {
                    ImageLoader.loadNormal(mActivity, user.getAvatarUrl(), mIconView);
                    mFromView.setText(Users.getName(user));
                }

                // Message types other than 20 and 21 change neither view's visibility.
                switch (message.getType()) {
                    case DM_TYPE_LIKE:
                        mCommentView.setVisibility(View.GONE);
                        mLikeView.setVisibility(View.VISIBLE);
                        break;
                    case DM_TYPE_COMMENT:
                        mCommentView.setVisibility(View.VISIBLE);
                        mLikeView.setVisibility(View.GONE);
                        // SmiliesFactory turns the content into displayable text with emoticons
                        // sized by mTextSize.
                        mCommentView.setText(SmiliesFactory.build(mActivity, mTextSize, message.getContent()));
                        break;
                }

                mTimeView.setText(DateTime.getDateTime(message.getTime()));

                // With no extend or no image info, mImageView shows the placeholder. A cached local
                // file is preferred over fetching the 256x256 remote variant.
                ImageLoader.clear(mActivity, mImageView);
                mImageView.setImageResource(R.drawable.default_place_holder);
                DMExtend dmExtend = mMessage.getDMExtend();
                if (dmExtend != null) {
                    MediaInfo imageInfo = dmExtend.getImageInfo();
                    if (imageInfo != null) {
                        String localPath = LocalCache.image(imageInfo.getUrl());
                        if (!StringUtils.isEmpty(localPath)) {
                            ImageLoader.loadLocal(mImageView.getContext(), localPath, mImageView);
                        } else {
                            ImageLoader.loadImage(mImageView.getContext(), imageInfo.getUrl(), "_256x256", mImageView);
                        }
                    }
                }
            } else {
                // Null message: resets every view so a recycled holder keeps nothing of its
                // previous message.
                ImageLoader.loadDefaultAvatar(mActivity, mIconView);
                mFromView.setText(R.string.default_nick_name);
                mLikeView.setVisibility(View.GONE);
                mCommentView.setText("");
                mTimeView.setText("");
                mImageView.setImageResource(R.drawable.default_place_holder);
            }
        }

        @Override
        public void onClick(View v) {
            if (mMessage != null && mListener1 != null) {
                mListener1.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true in every case, so the long press is consumed even when no listener is
            // set or the row is empty.
            if (mMessage != null && mListener2 != null) {
                mListener2.onItemLongClick(getAdapterPosition());
            }
            return true;
        }
    }
}

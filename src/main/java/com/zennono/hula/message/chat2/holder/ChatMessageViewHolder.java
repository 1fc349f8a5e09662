/*
 * Base holder for chat rows. It keeps the context, chat repository and action listener, along with
 * the optional avatar, name and date views shared by the layouts. Subclasses override bindData and
 * use isChanged to skip redundant work on recycled rows. They send every user action through
 * onViewAction, which adds the adapter position. updateInfo fills the avatar and name from user or
 * official-account data, depending on the repository's chat type.
 */
package com.zennono.hula.message.chat2.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.Official;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

import java.util.HashMap;
import java.util.Map;

public class ChatMessageViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener, View.OnLongClickListener {

    private Context mContext;
    private SimpleViewListener mListener;
    private ImageView mIconView;
    private TextView mNameView;
    private TextView mDateView;
    /**
     * Package-private so subclasses can query it directly, for example for the highlight keyword
     * or audio playback state.
     */
    IChatDataRepository mRepository;
    /**
     * Last value bound per key for this holder; it survives recycling and is read and written only
     * by isChanged.
     */
    private Map<String, Object> mCacheMap = new HashMap<>();

    ChatMessageViewHolder(View itemView,
                          IChatDataRepository repository,
                          SimpleViewListener listener) {
        super(itemView);
        mContext = itemView.getContext();
        mRepository = repository;
        mListener = listener;

        mIconView = (ImageView) itemView.findViewById(R.id.chat_item_icon_iv);
        mNameView = (TextView) itemView.findViewById(R.id.chat_item_name_tv);
        mDateView = (TextView) itemView.findViewById(R.id.chat_item_date_tv);

        // Some layouts have no avatar, so listeners are attached only when the view exists.
        if (mIconView != null) {
            mIconView.setOnClickListener(this);
            mIconView.setOnLongClickListener(this);
        }

        // Taps on empty row space reach onClick; subclasses turn those into action 5.
        itemView.setOnClickListener(this);
    }

    /**
     * Default does nothing, so a subclass that does not override it shows only what updateInfo and
     * setTime fill in.
     */
    public void bindData(int position, IMMessage message) {

    }

    public Context getContext() {
        return mContext;
    }

    public void updateInfo(IMMessage message) {
        // Types 1 and 2 both show sender info and differ only in the group flag passed on to
        // getMemberName. Type 3 shows the official account icon for the chat id. Any other type
        // leaves the header untouched.
        switch (mRepository.getChatType()) {
            case 1:
                setUserInfo(message.getFrom(), message.getChatId(), false);
                break;
            case 2:
                setUserInfo(message.getFrom(), message.getChatId(), true);
                break;
            case 3:
                setOfficialInfo(message.getChatId());
                break;
        }
    }

    private void setOfficialInfo(String id) {
        Official object = mRepository.getOfficialInfo(id);
        if (object == null) return;
        setAvatarInfo(object.getIcon());
    }

    private void setUserInfo(int uid, String id, boolean group) {
        UserObject object = mRepository.getUserInfo(uid);
        if (object != null) {
            setAvatarInfo(object.getAvatarUrl());
            setName(object, id, group);

        } else {
            // On a user cache miss the name is still resolved with a null object, the avatar is
            // not changed, and the user repository is asked to load this uid.
            setName(null, id, group);
            Cache.getUserRepository().get(uid);
        }
    }

    private void setName(UserObject object, String id, boolean group) {
        if (mNameView == null) {
            return;
        }

        // The repository decides name visibility for the whole chat; when hidden the view is GONE,
        // so it takes no space.
        if (mRepository.isShowName()) {
            mNameView.setVisibility(View.VISIBLE);
            mNameView.setText(mRepository.getMemberName(object, id, group));

        } else {
            mNameView.setVisibility(View.GONE);
        }
    }

    public void setTime(long time) {
        // A time of zero or less hides the date row. mDateView is used without a null check, so
        // only layouts that have a date view may call this.
        if (time > 0) {
            String text = DateTime.getShortDateTime(time);
            mDateView.setText(text);
            mDateView.setVisibility(View.VISIBLE);
        } else {
            mDateView.setVisibility(View.GONE);
        }
    }

    private void setAvatarInfo(String icon) {
        if (mIconView == null) return;
        // The avatar is reloaded only when the icon URL differs from the last one bound to this
        // holder.
        if (!isChanged("avatar", icon)) return;

        ImageLoader.loadNormal(getContext(), icon, mIconView);
    }

    @Override
    public void onClick(View v) {
        // The base reacts only to avatar taps, sending action 1 for chat types 1 and 2 and doing
        // nothing for other types.
        if (v.getId() != R.id.chat_item_icon_iv) {
            return;
        }

        switch (mRepository.getChatType()) {
            case 1:
            case 2:
                onViewAction(1);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Every long click is consumed by returning true; only an avatar long press in chat type 2
        // sends action 2.
        if (v.getId() != R.id.chat_item_icon_iv) {
            return true;
        }

        if (mRepository.getChatType() == 2) {
            onViewAction(2);
        }
        return true;
    }

    void onViewAction(int action, Object... data) {
        if (mListener != null) {
            // The listener receives the action, the current adapter position, the row view and any
            // extra payload, such as the URL for action 9.
            mListener.onAction(action, getAdapterPosition(), itemView, data);
        }
    }

    /**
     * Returns true and stores the value when the key is new or the value differs, using null-safe
     * equality. For example, "a" gives true, "a" again gives false, "b" gives true, and then null
     * gives true.
     */
    boolean isChanged(String key, Object value) {
        boolean changed = false;
        if (!mCacheMap.containsKey(key)) {
            mCacheMap.put(key, value);
            changed = true;

        } else {
            Object old = mCacheMap.get(key);
            if (old == null ? value != null : !old.equals(value)) {
                mCacheMap.put(key, value);
                changed = true;
            }
        }
        return changed;
    }
}

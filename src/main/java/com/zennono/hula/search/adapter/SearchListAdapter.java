/*
 * Builds and binds the rows of the search result list. onCreateViewHolder inflates one layout per
 * SearchViewType constant and wraps it in the matching holder, giving each holder the adapter's
 * listener. onBindViewHolder then hands the ViewData at that position to the holder's bind. The
 * search holders cast the ViewData payload to their own result type, so the data list must carry a
 * payload of the right type at every position whose view type selects that holder.
 */
package com.zennono.hula.search.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.simple.SimpleViewHolder;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.search.R;
import com.zennono.hula.search.holder.ContactViewHolder;
import com.zennono.hula.search.holder.FollowerViewHolder;
import com.zennono.hula.search.holder.FollowingViewHolder;
import com.zennono.hula.search.holder.FoundViewHolder;
import com.zennono.hula.search.holder.GameVieHolder;
import com.zennono.hula.search.holder.GroupViewHolder;
import com.zennono.hula.search.holder.LiveRoomViewHolder;
import com.zennono.hula.search.holder.MoreViewHolder;
import com.zennono.hula.search.holder.RecordTitleViewHolder;
import com.zennono.hula.search.holder.RecordViewHolder;
import com.zennono.hula.search.holder.SearchViewHolder;
import com.zennono.hula.search.holder.TitleViewHolder;

public class SearchListAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {

    /**
     * Every holder created below is built with mListener from the base adapter, so clicks from all
     * row kinds reach the same listener object.
     */
    public SearchListAdapter(Context context, SimpleViewListener viewListener) {
        super(context, viewListener);
    }

    @Override
    @NonNull
    public BaseViewHolder<ViewData> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the adapter's context. Each layout is inflated with attachToRoot
        // false because the list attaches the item view itself; parent is passed only so the
        // layout params resolve against it.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        BaseViewHolder<ViewData> viewHolder;
        // Each view type maps to exactly one layout and holder pair; for example viewType 13
        // (LIVE_ROOM) inflates the voice room layout and yields a LiveRoomViewHolder. Adding a row
        // kind needs both a SearchViewType constant and a case here.
        switch (viewType) {
            case SearchViewType.TITLE: {
                View itemView = inflater.inflate(R.layout.item_search_title_layout, parent, false);
                viewHolder = new TitleViewHolder(itemView, mListener);
                break;
            }
            case SearchViewType.USER: {
                View itemView = inflater.inflate(R.layout.item_search_contact_layout, parent, false);
                viewHolder = new ContactViewHolder(itemView, mListener);
                break;
            }
            case SearchViewType.GROUP: {
                View itemView = inflater.inflate(R.layout.item_search_chat_group_layout, parent, false);
                viewHolder = new GroupViewHolder(itemView, mListener);
                break;
            }
            case SearchViewType.RECORD: {
                View itemView = inflater.inflate(R.layout.item_search_chat_record_layout, parent, false);
                viewHolder = new RecordViewHolder(itemView, mListener);
                break;
            }
            case SearchViewType.GAME: {
                View itemView = inflater.inflate(R.layout.item_search_game_layout, parent, false);
                viewHolder = new GameVieHolder(itemView, mListener);
                break;
            }
            case SearchViewType.MORE: {
                View itemView = inflater.inflate(R.layout.item_search_more_layout, parent, false);
                viewHolder = new MoreViewHolder(itemView, mListener);
                break;
            }
            case SearchViewType.FOUND: {
                View itemView = inflater.inflate(R.layout.item_search_found_user_layout, parent, false);
                viewHolder = new FoundViewHolder(itemView, mListener);
                break;
            }
            case SearchViewType.SEARCH: {
                View itemView = inflater.inflate(R.layout.item_search_search_layout, parent, false);
                viewHolder = new SearchViewHolder(itemView, mListener);
                break;
            }
            // Divider rows use the generic SimpleViewHolder rather than a search-specific holder.
            case SearchViewType.DIVIDER: {
                View itemView = inflater.inflate(R.layout.item_search_divider_layout, parent, false);
                viewHolder = new SimpleViewHolder(itemView, mListener);
                break;
            }
            case SearchViewType.RECORD_TITLE: {
                View itemView = inflater.inflate(R.layout.item_search_record_title_layout, parent, false);
                viewHolder = new RecordTitleViewHolder(itemView, mListener);
                break;
            }
            case SearchViewType.FOLLOWINGS: {
                View itemView = inflater.inflate(R.layout.item_search_following_layout, parent, false);
                viewHolder = new FollowingViewHolder(itemView, mListener);
                break;
            }
            case SearchViewType.FOLLOWERS: {
                View itemView = inflater.inflate(R.layout.item_search_follower_layout, parent, false);
                viewHolder = new FollowerViewHolder(itemView, mListener);
                break;
            }
            case SearchViewType.LIVE_ROOM: {
                View itemView = inflater.inflate(R.layout.item_search_voice_room_layout, parent, false);
                viewHolder = new LiveRoomViewHolder(itemView, mListener);
                break;
            }
            default:
                viewHolder = null;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<ViewData> holder, int position) {
        // No type check happens here. The holder built for this position's view type casts getData
        // itself, so a mismatched payload fails inside bind with a ClassCastException.
        holder.bind(mDataList.get(position), position);
    }
}

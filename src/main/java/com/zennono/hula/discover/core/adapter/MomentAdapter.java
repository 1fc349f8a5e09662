/*
 * Lays out a feed of moments as one flat list of ViewData rows. Each moment row may be followed
 * directly by one like row holding a LikeListData, then by its comment rows, with an optional
 * footer row at the end. Comment and like rows carry their moment's id as group id, and the moment
 * row itself is located through findIndex or findItem with DYNAMIC_STYLE_1. The comment and like
 * methods insert or remove rows in that order and update the counters stored in the moment's
 * Dynamic. getItemViewType maps a moment row's subclass to one of three layouts, and
 * onCreateViewHolder builds the matching holder.
 */
package com.zennono.hula.discover.core.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.CommentListData;
import com.zennono.hula.core.data.LikeData;
import com.zennono.hula.core.data.LikeListData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.holder.CommentItemViewHolder;
import com.zennono.hula.discover.core.holder.FooterViewHolder;
import com.zennono.hula.discover.core.holder.LikeItemViewHolder;
import com.zennono.hula.discover.core.holder.MomentStyle1ViewHolder;
import com.zennono.hula.discover.core.holder.MomentStyle2ViewHolder;
import com.zennono.hula.discover.core.holder.MomentStyle3ViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MomentAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {

    /**
     * Row type values. 5, 6 and 9 mark like, comment and footer rows, 11 is the type moment rows
     * carry, and 12 and 13 are only produced by getItemViewType from the subclass.
     */
    private static final int DYNAMIC_LIKE = 5;
    private static final int DYNAMIC_COMMENT = 6;
    private static final int FOOTER_VIEW = 9;
    private static final int DYNAMIC_STYLE_1 = 11;
    private static final int DYNAMIC_STYLE_2 = 12;
    private static final int DYNAMIC_STYLE_3 = 13;

    /**
     * Subclass values of a moment row that getItemViewType maps to a layout.
     */
    private static final int DYNAMIC_SUBCLASS_TYPE1 = 1;
    private static final int DYNAMIC_SUBCLASS_TYPE2 = 2;
    private static final int DYNAMIC_SUBCLASS_TYPE3 = 3;
    private static final int DYNAMIC_SUBCLASS_TYPE4 = 4;

    public MomentAdapter(Context context, SimpleViewListener listener) {
        super(context, listener);
    }

    /**
     * Linear scan for a comment row whose group id equals dynamicId and whose CommentData cid
     * equals commentId. Returns that position, or -1 when nothing matches.
     */
    public int findComment(String dynamicId, String commentId) {
        int size = mDataList.size();
        for (int i = 0; i < size; i++) {
            ViewData viewData = mDataList.get(i);
            if (viewData.getType() != DYNAMIC_COMMENT) {
                continue;
            }

            if (StringUtils.equals(dynamicId, viewData.getGroupId())) {
                CommentData commentData = (CommentData) viewData.getData();
                if (commentData != null) {
                    if (StringUtils.equals(commentData.getCid(), commentId)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Only sets the comment counter on the moment's Dynamic; no row is added or removed, and
     * nothing happens when the moment row is not found.
     */
    public void updateCommentSize(String dynamicId, int value) {
        ViewData viewData = findItem(dynamicId, DYNAMIC_STYLE_1);
        if(viewData != null) {
            Dynamic dynamic = (Dynamic) viewData.getData();
            if (dynamic != null) {
                dynamic.setComment(value);
            }
        }
    }

    /**
     * Removes only the first comment row with this cid, whatever moment it belongs to, then stops.
     */
    private void removeComment(String cid) {
        Iterator<ViewData> it = mDataList.iterator();
        while (it.hasNext()) {
            ViewData viewData = it.next();
            if (viewData.getType() == DYNAMIC_COMMENT) {
                CommentData data = (CommentData) viewData.getData();
                if (data != null && StringUtils.equals(data.getCid(), cid)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * Sets the moment's comment counter and removes the comment row. Both steps are skipped when
     * the moment row is not found, and the comment is still removed when the Dynamic is null.
     */
    public void deleteComment(String dynamicId, String commentId, long value) {
        int index = findIndex(dynamicId, DYNAMIC_STYLE_1);
        if (index >= 0 && index < getItemCount()) {
            Dynamic dynamic = (Dynamic) getItem(index).getData();
            if (dynamic != null) {
                dynamic.setComment(value);
            }
            removeComment(commentId);
        }
    }

    /**
     * Removes the comment rows of every moment, not just one, so updateComments and
     * refreshComments leave only the comments they insert.
     */
    private void clearComments() {
        Iterator<ViewData> it = mDataList.iterator();
        while (it.hasNext()) {
            if(it.next().getType() == DYNAMIC_COMMENT) {
                it.remove();
            }
        }
    }

    public void updateComments(CommentListData data) {
        clearComments();
        insertComments(data);
    }

    /**
     * When the data is not flagged as last, all held comments are dropped first. When it is, the
     * new comments are placed ahead of that moment's comments already shown.
     */
    public void refreshComments(CommentListData data) {
        if(!data.isLastFlag()) {
            clearComments();
        }
        insertComments(data);
    }

    /**
     * New comments go directly after the moment row, skipping one like row if there is one.
     * Example: a moment at 3 and a like row at 4 give index 5, so the comments take positions 5,
     * 6, ... and the rows already there move down. An empty or null list, or a moment not found,
     * changes nothing.
     */
    public void insertComments(CommentListData data) {
        List<CommentData> list = data.getCommentList();
        if (list != null && !list.isEmpty()) {
            int index = findIndex(data.getDid(), DYNAMIC_STYLE_1);
            if (index >= 0 && index < getItemCount()) {
                index++;
                if (index < getItemCount() && getItemViewType(index) == DYNAMIC_LIKE) {
                    ++index;
                }
                List<ViewData> dataList = new ArrayList<>();
                for (CommentData item : list) {
                    ViewData viewData = new ViewData(item, DYNAMIC_COMMENT, data.getDid());
                    dataList.add(viewData);
                }
                addList(index, dataList);
            }
        }
    }

    /**
     * Adds the comments at the end of the whole list, before a trailing footer row. Example: 10
     * rows with the footer at 9 give lastIndex 8, then 9, so the comments take positions 9 onward
     * and the footer moves after them. The moment must be present, but its position plays no part
     * in placement.
     */
    public void appendComments(CommentListData data) {
        List<CommentData> list = data.getCommentList();
        int index = findIndex(data.getDid(), DYNAMIC_STYLE_1);
        if (index >= 0) {
            int lastIndex = getItemCount() - 1;
            if(getItemViewType(lastIndex) == FOOTER_VIEW) {
                --lastIndex;
            }
            if (list != null && !list.isEmpty()) {
                List<ViewData> dataList = new ArrayList<>();
                for (CommentData item : list) {
                    ViewData viewData = new ViewData(item, DYNAMIC_COMMENT, data.getDid());
                    dataList.add(viewData);
                }
                addList(++lastIndex, dataList);
            }
        }
    }

    /**
     * Keeps at most one like row, right after the moment row. If that row exists, a non-empty list
     * updates it through updateOf and an empty or null list removes it. If it does not exist, one
     * is added only for a non-empty list, holding the passed LikeListData itself.
     */
    public void updateLikeList(String did, LikeListData data) {
        if (data != null) {
            int index = findIndex(did, DYNAMIC_STYLE_1);
            if (index >= 0) {
                ++index;
                if (index < getItemCount() && getItemViewType(index) == DYNAMIC_LIKE) {
                    LikeListData listData = (LikeListData) getItem(index).getData();
                    if (listData != null) {
                        List<LikeData> list = data.getList();
                        if (list != null && !list.isEmpty()) {
                            listData.updateOf(data);
                        } else {
                            removeItem(index);
                        }
                    }
                } else {
                    List<LikeData> list = data.getList();
                    if (list != null && !list.isEmpty()) {
                        ViewData viewData = new ViewData(data, DYNAMIC_LIKE, did);
                        addItem(index, viewData);
                    }
                }
            }
        }
    }

    /**
     * Places rows the same way as updateLikeList, but an existing like row merges the data through
     * insertOf, with no empty-list check, and is never removed.
     */
    public void insertLikeList(String did, LikeListData data) {
        if (data != null) {
            int index = findIndex(did, DYNAMIC_STYLE_1);
            if (index >= 0) {
                ++index;
                if (index < getItemCount() && getItemViewType(index) == DYNAMIC_LIKE) {
                    LikeListData listData = (LikeListData) getItem(index).getData();
                    if (listData != null) {
                        listData.insertOf(data);
                    }
                } else {
                    List<LikeData> list = data.getList();
                    if (list != null && !list.isEmpty()) {
                        ViewData viewData = new ViewData(data, DYNAMIC_LIKE, did);
                        addItem(index, viewData);
                    }
                }
            }
        }
    }

    /**
     * Works like insertLikeList but merges through appendOf.
     */
    public void appendLikeList(String did, LikeListData data) {
        if (data != null) {
            int index = findIndex(did, DYNAMIC_STYLE_1);
            if (index >= 0) {
                ++index;
                if (index < getItemCount() && getItemViewType(index) == DYNAMIC_LIKE) {
                    LikeListData listData = (LikeListData) getItem(index).getData();
                    if (listData != null) {
                        listData.appendOf(data);
                    }
                } else {
                    List<LikeData> list = data.getList();
                    if (list != null && !list.isEmpty()) {
                        ViewData viewData = new ViewData(data, DYNAMIC_LIKE, did);
                        addItem(index, viewData);
                    }
                }
            }
        }
    }

    /**
     * The two setLike overloads store the like counter and the liked flag.
     */
    public void updateLikeSize(String dynamicId, long value, boolean like) {
        ViewData viewData = findItem(dynamicId, DYNAMIC_STYLE_1);
        if(viewData != null) {
            Dynamic dynamic = (Dynamic) viewData.getData();
            if (dynamic != null) {
                dynamic.setLike(value);
                dynamic.setLike(like);
            }
        }
    }

    /**
     * Sets the like counter, then removes the current uid from the like row directly after the
     * moment, if that row exists. The row stays in place even when it becomes empty.
     */
    public void deleteLike(String dynamicId, long value) {
        int index = findIndex(dynamicId, DYNAMIC_STYLE_1);
        if (index >= 0) {
            Dynamic dynamic = (Dynamic) getItem(index).getData();
            if (dynamic != null) {
                dynamic.setLike(value);
            }
            ++index;
            if (index < getItemCount()) {
                ViewData viewData = getItem(index);
                if(viewData.getType() == DYNAMIC_LIKE) {
                    LikeListData likeListData = (LikeListData) viewData.getData();
                    if(likeListData != null) {
                        likeListData.removeLike(AppData.getUid());
                    }
                }
            }
        }
    }

    /**
     * Time of the comment row findIndex returns for the moment, or 0 when there is none;
     * getLastCommentTime uses findLastIndex instead.
     */
    public double getFirstCommentTime(String dynamicId) {
        int index = findIndex(dynamicId, DYNAMIC_COMMENT);
        if (index >= 0) {
            CommentData item = (CommentData) getItem(index).getData();
            if (item != null) {
                return item.getTime();
            }
        }
        return 0;
    }

    public double getLastCommentTime(String dynamicId) {
        int index = findLastIndex(dynamicId, DYNAMIC_COMMENT);
        if (index >= 0) {
            CommentData item = (CommentData) getItem(index).getData();
            if (item != null) {
                return item.getTime();
            }
        }
        return 0;
    }

    /**
     * Both like-time getters read the moment's single like row: this one returns its first entry's
     * time and getLastLikeTime its last. Both return 0 when the row is missing or its list is null
     * or empty.
     */
    public double getFirstLikeTime(String dynamicId) {
        int index = findIndex(dynamicId, DYNAMIC_LIKE);
        if (index >= 0) {
            LikeListData item = (LikeListData) getItem(index).getData();
            if (item != null) {
                List<LikeData> list = item.getList();
                if (list != null && !list.isEmpty()) {
                    return list.get(0).getTime();
                }
            }
        }
        return 0;
    }

    public double getLastLikeTime(String dynamicId) {
        int index = findIndex(dynamicId, DYNAMIC_LIKE);
        if (index >= 0) {
            LikeListData item = (LikeListData) getItem(index).getData();
            if (item != null) {
                List<LikeData> list = item.getList();
                if (list != null && !list.isEmpty()) {
                    return list.get(list.size() - 1).getTime();
                }
            }
        }
        return 0;
    }

    @NonNull
    @Override
    public BaseViewHolder<ViewData> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder<ViewData> holder = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Each view type gets its own layout and holder class, and every holder receives the same
        // listener.
        switch (viewType) {
            case DYNAMIC_STYLE_1: {
                View view = inflater.inflate(R.layout.item_moment_style1_layout, parent, false);
                holder = new MomentStyle1ViewHolder(view, mListener);
                break;
            }
            case DYNAMIC_STYLE_2: {
                View view = inflater.inflate(R.layout.item_moment_style2_layout, parent, false);
                holder = new MomentStyle2ViewHolder(view, mListener);
                break;
            }
            case DYNAMIC_STYLE_3: {
                View view = inflater.inflate(R.layout.item_moment_style3_layout, parent, false);
                holder = new MomentStyle3ViewHolder(view, mListener);
                break;
            }
            case DYNAMIC_LIKE: {
                View view = inflater.inflate(R.layout.item_dynamic_item_like_layout, parent, false);
                holder = new LikeItemViewHolder(view, mListener);
                break;
            }
            case DYNAMIC_COMMENT: {
                View view = inflater.inflate(R.layout.item_dynamic_item_comment_layout, parent, false);
                holder = new CommentItemViewHolder(view, mListener);
                break;
            }
            case FOOTER_VIEW: {
                View view = inflater.inflate(R.layout.item_moment_footer_layout, parent, false);
                holder = new FooterViewHolder(view, mListener);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<ViewData> viewHolder, int position) {
        // The previous row, or null at position 0, is handed to the holder before the row itself
        // is bound.
        ViewData lastViewData = position > 0 ? getItem(position - 1) : null;
        viewHolder.bindLastItem(lastViewData);
        ViewData viewData = getItem(position);
        viewHolder.bind(viewData, position);
    }

    /**
     * Moment rows (type 11) are resolved by subclass: 1, 3 and 4 give 12, 2 gives 13, and any
     * other subclass keeps 11. Example: subclass 3 gives 12, so onCreateViewHolder builds a
     * MomentStyle2ViewHolder. All other row types come back unchanged.
     */
    @Override
    public int getItemViewType(ViewData viewData) {
        int type = viewData.getType();
        if(type ==  DYNAMIC_STYLE_1) {
            switch (viewData.getSubclass()) {
                case DYNAMIC_SUBCLASS_TYPE1:
                case DYNAMIC_SUBCLASS_TYPE3:
                case DYNAMIC_SUBCLASS_TYPE4:
                    type = DYNAMIC_STYLE_2;
                    break;
                case DYNAMIC_SUBCLASS_TYPE2:
                    type = DYNAMIC_STYLE_3;
                    break;
            }
        } else {
            type = viewData.getType();
        }
        return type;
    }
}

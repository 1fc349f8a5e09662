/*
 * Keeps a flat list of ViewData rows for a moment feed, where a moment row (stored type 11) can be
 * followed by a like row (type 5), comment rows (type 6), a view-more row (type 8) and a footer
 * row (type 9), all carrying the moment's did as group id. Comment and like methods first find the
 * moment row by did, then work on the rows just after it, stopping where the group id changes or a
 * footer appears. onCreateViewHolder picks a layout and holder per view type, and getItemViewType
 * splits moment rows into three layouts by subclass. The row list and its lookup and insert
 * helpers come from BaseViewAdapter.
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
import com.zennono.hula.discover.core.holder.CommentViewHolder;
import com.zennono.hula.discover.core.holder.CommonViewHolder;
import com.zennono.hula.discover.core.holder.FirstViewHolder;
import com.zennono.hula.discover.core.holder.FooterViewHolder;
import com.zennono.hula.discover.core.holder.LikeViewHolder;
import com.zennono.hula.discover.core.holder.MomentStyle1ViewHolder;
import com.zennono.hula.discover.core.holder.MomentStyle2ViewHolder;
import com.zennono.hula.discover.core.holder.MomentStyle3ViewHolder;
import com.zennono.hula.discover.core.holder.MoreViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description: 动态列表适配器
 */
public class MomentListAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {


    public MomentListAdapter(Context context, SimpleViewListener listener) {
        super(context, listener);
    }

    /**
     * Puts a new moment at position 0 and its footer row (type 9, data true) at position 1. If the
     * list starts with a type 3 row, the whole list is cleared first, so that row and every other
     * row are dropped. Returns 0, the position of the inserted moment.
     */
    public int insertMoment(Dynamic data) {
        if (getItemCount() > 0 && getItemViewType(0) == 3) {
            clearList();
        }
        addItem(0, new ViewData(data, 11, data.getSubclass(), data.getDid()));
        addItem(1, new ViewData(true, 9, data.getDid()));
        return 0;
    }

    /**
     * Linear scan for the type 6 row whose group id is did and whose CommentData cid equals cid;
     * returns its position, or -1 when none matches. Rows with null data are skipped.
     */
    public int findComment(String did, String cid) {
        int length = mDataList.size();
        for (int i = 0; i < length; i++) {
            ViewData data = mDataList.get(i);
            if (data.getType() == 6 && StringUtils.equals(did, data.getGroupId())) {
                CommentData commentData = (CommentData) data.getData();
                if (commentData != null && StringUtils.equals(commentData.getCid(), cid)) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * Only the comment count on the moment's Dynamic object changes; no rows are added or removed.
     */
    public void updateCommentSize(String did, int size) {
        ViewData data = findItem(did, 11);
        if (data != null) {
            Dynamic dynamicData = (Dynamic) data.getData();
            if (dynamicData != null) {
                dynamicData.setComment(size);
            }
        }

    }

    /**
     * Sets the moment's comment count to size, then removes the matching comment row by searching
     * from the moment's own position onward. A negative index from findIndex is treated as no
     * match, and nothing changes.
     */
    public void deleteComment(String did, String cid, int size) {
        int index = findIndex(did, 11);
        if (index < 0 || index >= getItemCount()) {
            return;
        }
        ViewData data = getItem(index);
        Dynamic moment = (Dynamic) data.getData();
        if (moment != null) {
            moment.setComment(size);
        }
        removeComment(did, cid, index);
    }

    /**
     * Walks forward from index while rows still carry did as group id, so the search stays inside
     * this moment's block and ends at the first row of another moment. If several rows match cid,
     * the last one found is removed; if none matches, the list is unchanged.
     */
    private void removeComment(String did, String cid, int index) {
        int removeIndex = -1;
        int length = getItemCount();
        for (int i = index; i < length; i++) {
            ViewData data = getItem(i);
            if (!StringUtils.equals(data.getGroupId(), did)) {
                break;
            }
            if (data.getType() == 6) {
                CommentData commentData = (CommentData) data.getData();
                if (commentData != null && commentData.getCid().equals(cid)) {
                    removeIndex = i;
                }
            }
        }
        if (removeIndex != -1) {
            mDataList.remove(removeIndex);
        }
    }

    /**
     * Removes each comment row and view-more row of did through the iterator, which allows removal
     * during the scan. Rows of other moments are skipped rather than ending the loop, while
     * reaching did's footer (type 9) stops it, leaving every row after that footer untouched.
     */
    private void clearComments(String did) {
        Iterator<ViewData> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            ViewData data = iterator.next();
            if (!StringUtils.equals(did, data.getGroupId())) {
                continue;
            }
            if (data.getType() == 6) {
                iterator.remove();
            } else if (data.getType() == 8) {  //移除查看更多按钮
                iterator.remove();
            } else if (data.getType() == 9) {
                break;
            }
        }
    }

    /**
     * Replaces a moment's comments: its old comment and view-more rows go first, then the new page
     * is inserted after the moment row, or after its like row.
     */
    public void updateComments(CommentListData data) {
        clearComments(data.getDid());
        insertComments(data);
    }

    /**
     * Old comments are cleared only when isLastFlag is false; when it is true, the new page is
     * inserted in front of the comments already shown.
     */
    public void refreshComments(CommentListData data) {
        if (!data.isLastFlag()) {
            clearComments(data.getDid());
        }
        insertComments(data);
    }

    /**
     * Inserts a page of comments right after the moment row, or after its like row when one
     * follows. A null or empty page, or a moment that cannot be found, leaves the list unchanged.
     */
    public void insertComments(CommentListData data) {
        List<CommentData> itemList = data.getCommentList();
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        int tag = -1;
        int index = findIndex(data.getDid(), 11);
        if (index < 0 || index >= getItemCount()) {
            return;
        } else {
            // Example: moment at 4 with a like row at 5 gives tag 6; without a like row, tag stays
            // 5.
            tag = index + 1;
            if (tag < getItemCount() && getItemViewType(tag) == 5) { //下一个为点赞列表
                tag++;
            }
        }

        boolean hasNext = false;
        // hasNext becomes true when the row at tag + 1 is a comment or view-more row; with tag 6,
        // that is position 7.
        int next = tag + 1;   //检查是否第一条是否有评论
        if (next < getItemCount()) {
            int type = getItemViewType(next);
            if (type == 6 || type == 8) {
                hasNext = true;
            }
        }
        List<ViewData> dataList = new ArrayList<>();
        for (CommentData item : itemList) {
            dataList.add(new ViewData(item, 6, data.getDid()));
        }
        // The page gets a trailing view-more row only when it is not the last page and hasNext is
        // false.
        if (!hasNext && !data.isLastFlag()) {
            dataList.add(new ViewData("data_more", 8, data.getDid())); //添加查看更多按钮
        }

        addList(tag, dataList);

    }

    /**
     * Adds a further page of comments at the end of a moment's block. The loop moves tag past each
     * row of did until it meets the view-more row, which is then removed, or the footer; new rows
     * go where the view-more row was, or just before the footer. Example: moment at 2, comments at
     * 3 and 4, view-more at 5 gives tag 5; row 5 is removed and the page is inserted at 5.
     */
    public void appendComments(CommentListData data) {
        int index = findIndex(data.getDid(), 11);
        if (index < 0) {
            return;
        }
        int tag = index + 1;
        int removeIndex = -1;
        int end = getItemCount();
        for (int i = index; i < end; i++) {
            ViewData viewData = getItem(i);
            if (!StringUtils.equals(viewData.getGroupId(), data.getDid())) {
                break;
            }
            if (viewData.getType() == 8) {
                removeIndex = i;
                break;
            } else if (viewData.getType() == 9) {
                break;
            }
            tag = i + 1;
        }

        // The old view-more row is removed even when the new page turns out to be empty.
        if (removeIndex != -1) { //移除查看更多按钮
            removeItem(removeIndex);
        }

        List<CommentData> itemList = data.getCommentList();
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        List<ViewData> dataList = new ArrayList<>();
        for (CommentData item : itemList) {
            dataList.add(new ViewData(item, 6, data.getDid()));
        }

        // A new view-more row ends the page whenever isLastFlag is false.
        if (!data.isLastFlag()) {
            dataList.add(new ViewData("data_more", 8, data.getDid())); //添加查看更多按钮
        }

        addList(tag, dataList);
    }

    /**
     * Brings the like row under a moment in line with data. If the row after the moment is not a
     * like row, one is inserted only when data has likes. If it is a like row, it is removed when
     * data has no likes; otherwise its LikeListData is updated in place with updateOf. Null data
     * or a missing moment changes nothing.
     */
    public void updateLikeList(String did, LikeListData data) {
        if (data == null) {
            return;
        }
        int tag = -1;
        int itemIndex = findIndex(did, 11);
        if (itemIndex < 0) {
            return;
        } else {
            tag = itemIndex + 1;
            // Only position tag is checked for a like row, which is where the like methods insert
            // it.
            if (tag < getItemCount() && getItemViewType(tag) != 5) {
                if (data.getList() != null && !data.getList().isEmpty()) {
                    addItem(tag, new ViewData(data, 5, did));
                }
                return;
            }
        }

        ViewData itemData = getItem(tag);
        LikeListData likeList = (LikeListData) itemData.getData();
        if (likeList != null) {
            if (data.getList() == null || data.getList().isEmpty()) {
                removeItem(tag);
            } else {
                likeList.updateOf(data);
            }
        }

    }


    /**
     * Same lookup as updateLikeList, but an existing like row is merged with insertOf and is never
     * removed here.
     */
    public void insertLikeList(String did, LikeListData data) {
        if (data == null) {
            return;
        }
        int tag = -1;
        int itemIndex = findIndex(did, 11);
        if (itemIndex >= 0) {
            tag = itemIndex + 1;
            if (tag < getItemCount() && getItemViewType(tag) != 5) {
                if (data.getList() != null && !data.getList().isEmpty()) {
                    addItem(tag, new ViewData(data, 5, did));
                }
            } else {
                ViewData itemData = getItem(tag);
                LikeListData likeList = (LikeListData) itemData.getData();
                if (likeList != null) {
                    likeList.insertOf(data);
                }
            }
        }
    }

    /**
     * Same as insertLikeList, except that an existing like row is merged with appendOf.
     */
    public void appendLikeList(String did, LikeListData data) {
        if (data == null) {
            return;
        }

        int tag = -1;
        int itemIndex = findIndex(did, 11);
        if (itemIndex >= 0) {
            tag = itemIndex + 1;
            if (tag < getItemCount() && getItemViewType(tag) != 5) {
                if (data.getList() != null && !data.getList().isEmpty()) {
                    addItem(tag, new ViewData(data, 5, did));
                }
            } else {
                ViewData itemData = getItem(tag);
                LikeListData likeList = (LikeListData) itemData.getData();
                if (likeList != null) {
                    likeList.appendOf(data);
                }
            }
        }
    }


    /**
     * Two setLike overloads: the long one stores the like count, the boolean one whether the
     * moment is liked.
     */
    public void updateLikeSize(String did, long size, boolean liked) {
        ViewData data = findItem(did, 11);
        if (data != null) {
            Dynamic dynamicData = (Dynamic) data.getData();
            if (dynamicData != null) {
                dynamicData.setLike(size);
                dynamicData.setLike(liked);
            }
        }
    }

    /**
     * Sets the moment's like count, then, if the next row is a like row, removes the current
     * user's entry (AppData.getUid()) from it. The like row itself is not removed here.
     */
    public void deleteLike(String did, long size) {
        int index = findIndex(did, 11);
        if (index < 0) {
            return;
        }
        ViewData data = getItem(index);
        Dynamic moment = (Dynamic) data.getData();
        if (moment != null) {
            moment.setLike(size);
        }
        index++;
        if (index >= getItemCount()) {
            return;
        }
        data = getItem(index);
        if (data.getType() == 5) {
            LikeListData likeListData = (LikeListData) data.getData();
            if (likeListData != null) {
                likeListData.removeLike(AppData.getUid());
            }
        }

    }

    /**
     * Time of the comment row of did that findIndex returns, or 0 when there is no such row or its
     * data is null.
     */
    public double getFirstCommentTime(String did) {
        int index = findIndex(did, 6);
        if (index >= 0) {
            CommentData commentData = (CommentData) getItem(index).getData();
            if (commentData != null) {
                return commentData.getTime();
            }
        }
        return 0;
    }

    /**
     * Like getFirstCommentTime, but reads the comment row that findLastIndex returns for did.
     */
    public double getLastCommentTime(String did) {
        int index = findLastIndex(did, 6);
        if (index >= 0) {
            CommentData commentData = (CommentData) getItem(index).getData();
            if (commentData != null) {
                return commentData.getTime();
            }
        }
        return 0;
    }

    /**
     * Time of the first LikeData in the moment's like row; 0 when there is no like row, its data
     * is null or its list is empty.
     */
    public double getFirstLikeTime(String did) {
        int index = findIndex(did, 5);
        if (index >= 0) {
            LikeListData likeListData = (LikeListData) getItem(index).getData();
            if (likeListData != null) {
                List<LikeData> likeList = likeListData.getList();
                if (likeList != null && !likeList.isEmpty()) {
                    return likeList.get(0).getTime();
                }
            }
        }
        return 0;
    }

    /**
     * Reads the final entry of the same like row; for example, a list of size 3 reads index 2.
     */
    public double getLastLikeTime(String did) {
        int index = findIndex(did, 5);
        if (index >= 0) {
            LikeListData likeListData = (LikeListData) getItem(index).getData();
            if (likeListData != null) {
                List<LikeData> likeList = likeListData.getList();
                if (likeList != null && !likeList.isEmpty()) {
                    return likeList.get(likeList.size() - 1).getTime();
                }
            }
        }
        return 0;
    }


    @NonNull
    @Override
    public BaseViewHolder<ViewData> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder<ViewData> holder;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case 11: {
                View view = inflater.inflate(R.layout.item_moment_style1_layout, parent, false);
                holder = new MomentStyle1ViewHolder(view, mListener);
                break;
            }
            case 12: {
                View view = inflater.inflate(R.layout.item_moment_style2_layout, parent, false);
                holder = new MomentStyle2ViewHolder(view, mListener);
                break;
            }
            case 13: {
                View view = inflater.inflate(R.layout.item_moment_style3_layout, parent, false);
                holder = new MomentStyle3ViewHolder(view, mListener);
                break;
            }
            case 6: {
                View view = inflater.inflate(R.layout.item_moment_comment_layout, parent, false);
                holder = new CommentViewHolder(view, mListener);
                break;
            }
            case 5: {
                View view = inflater.inflate(R.layout.item_dynamic_like_layout, parent, false);
                holder = new LikeViewHolder(view, mListener);
                break;
            }
            case 8: {
                View view = inflater.inflate(R.layout.item_dynamic_more_layout, parent, false);
                holder = new MoreViewHolder(view, mListener);
                break;
            }
            case 9: {
                View view = inflater.inflate(R.layout.item_moment_footer_layout, parent, false);
                holder = new FooterViewHolder(view, mListener);
                break;
            }
            case 3: {
                View view = inflater.inflate(R.layout.item_moment_first_layout, parent, false);
                holder = new FirstViewHolder(view, mListener);
                break;
            }
            default: {
                View view = inflater.inflate(R.layout.item_dynamic_ending_layout, parent, false);
                holder = new CommonViewHolder(view, mListener);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<ViewData> holder, int position) {
        holder.bind(getItem(position), position);
    }

    /**
     * Moments stored with type 11 get their layout type from their subclass: 1, 3 and 4 give 12, 2
     * gives 13, and any other value stays 11. Every other row returns its stored type unchanged.
     */
    @Override
    public int getItemViewType(ViewData item) {
        int type = item.getType();
        if (type == 11) {
            // moments are split into three layouts by their subclass
            switch (item.getSubclass()) {
                case 1:
                case 3:
                case 4:
                    type = 12;
                    break;
                case 2:
                    type = 13;
                    break;
                default:
                    type = 11;
                    break;
            }
        } else {
            type = item.getType();
        }
        return type;

    }
}

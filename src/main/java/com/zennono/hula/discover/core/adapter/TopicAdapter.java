/*
 * Adapts a flat list of rows for one topic view, in which a topic row of data type 11 is followed
 * by individual comment rows of type 6, with a footer row (type 9) that may sit at the end.
 * Counter updates find the topic row for a did and change fields on its Dynamic object in place.
 * Comment batches are inserted just after the topic row or appended before the trailing footer,
 * and can replace all type-6 rows or add to them. getItemViewType turns a topic row's subclass
 * into one of three layout types, onCreateViewHolder picks the holder from that type, and
 * onBindViewHolder also hands each holder the row before it.
 */
package com.zennono.hula.discover.core.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.CommentListData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.holder.CommentItemViewHolder;
import com.zennono.hula.discover.core.holder.FooterViewHolder;
import com.zennono.hula.discover.core.holder.TopicStyle1ViewHolder;
import com.zennono.hula.discover.core.holder.TopicStyle2ViewHolder;
import com.zennono.hula.discover.core.holder.TopicStyle3ViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TopicAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {
  public TopicAdapter(Context context, SimpleViewListener listener) {
    super(context, listener);
  }

  /**
   * Scans every row and returns the index of the first type-6 row whose group id equals did and
   * whose CommentData cid equals cid, or -1 if none matches; rows with null data are skipped.
   */
  public int findComment(String did, String cid) {
    int count = mDataList.size();
    for (int index = 0; index < count; index++) {
      ViewData data = mDataList.get(index);
      if (data.getType() == 6) {
        if (StringUtils.equals(did, data.getGroupId())) {
          CommentData comment = (CommentData) data.getData();
          if (comment != null) {
            if (StringUtils.equals(comment.getCid(), cid)) {
              return index;
            }
          }
        }
      }
    }

    return -1;
  }

  /**
   * Only the forward count on the topic's Dynamic changes; if there is no type-11 row for did, or
   * its data is null, nothing happens.
   */
  public void updateForwardSize(String did, long forward) {
    ViewData data = findItem(did, 11);
    if (data != null) {
      Dynamic dynamic = (Dynamic) data.getData();
      if (dynamic != null) {
        dynamic.setForward(forward);
      }
    }
  }

  public void updateCommentSize(String did, int comment) {
    ViewData data = findItem(did, 11);
    if (data != null) {
      Dynamic dynamic = (Dynamic) data.getData();
      if (dynamic != null) {
        dynamic.setComment(comment);
      }
    }
  }

  /**
   * The comment total comes from the caller and is not counted from the rows; if no topic row is
   * found, no comment row is removed either.
   */
  public void deleteComment(String did, String cid, int comment) {
    int position = findIndex(did, 11);
    if (position < 0 || position >= getItemCount()) {
      return;
    }

    ViewData data = getItem(position);
    Dynamic dynamic = (Dynamic) data.getData();
    if (dynamic != null) {
      dynamic.setComment(comment);
    }

    // removeComment matches on cid alone, without the did, and stops at the first match.
    removeComment(cid);
  }

  /**
   * Removes at most one row: the first type-6 row whose cid matches. Rows with null data are
   * passed over.
   */
  private void removeComment(String cid) {
    Iterator<ViewData> it = mDataList.iterator();
    while (it.hasNext()) {
      ViewData data = it.next();
      if (data.getType() != 6) {
        continue;
      }

      CommentData comment = (CommentData) data.getData();
      if (comment != null) {
        if (StringUtils.equals(comment.getCid(), cid)) {
          it.remove();
          break;
        }
      }
    }
  }

  /**
   * Removes every type-6 row, whatever its group id.
   */
  private void clearComments() {
    Iterator<ViewData> it = mDataList.iterator();
    while (it.hasNext()) {
      ViewData data = it.next();
      if (data.getType() == 6) {
        it.remove();
      }
    }
  }

  public void updateFlowerSize(String did, long flower) {
    ViewData data = findItem(did, 11);
    if (data != null) {
      Dynamic dynamic = (Dynamic) data.getData();
      if (dynamic != null) {
        dynamic.setFlower(flower);
      }
    }
  }

  /**
   * Even when data holds no comments, the old comment rows are still cleared, so the topic ends up
   * with none.
   */
  public void updateComments(CommentListData data) {
    clearComments();
    insertComments(data);
  }

  /**
   * When isLastFlag is true the existing comment rows are kept and the new batch is added to them;
   * otherwise they are replaced.
   */
  public void refreshComments(CommentListData data) {
    if (!data.isLastFlag()) {
      clearComments();
    }

    insertComments(data);
  }

  /**
   * Does nothing for a null or empty comment list or an unknown did. A new batch goes directly
   * under the topic, ahead of any comment rows already there: with the topic at 0 and two comments
   * at 1 and 2, a batch of three takes 1 to 3 and the old rows move to 4 and 5.
   */
  public void insertComments(CommentListData data) {
    List<CommentData> comments = data.getCommentList();
    if (comments == null || comments.isEmpty()) {
      return;
    }

    int did_position = findIndex(data.getDid(), 11);
    if (did_position < 0 || did_position >= getItemCount()) {
      return;
    }

    // Steps past the topic row so the batch lands right after it.
    did_position += 1;
    List<ViewData> list = new ArrayList<>();
    for (CommentData item : comments) {
      ViewData viewData = new ViewData(item, 6, data.getDid());
      list.add(viewData);
    }

    addList(did_position, list);
  }

  /**
   * The topic's position only gates the call; the rows go at the end of the whole list. With 5
   * rows and a footer at index 4, lastPosition goes from 4 to 3, the batch is inserted at 4, and
   * the footer moves below it.
   */
  public void appendComments(CommentListData data) {
    List<CommentData> comments = data.getCommentList();
    int did_position = findIndex(data.getDid(), 11);
    if (did_position >= 0) {
      int lastPosition = getItemCount() - 1;
      //末尾是底部布局时，插入到底部布局之前
      if (getItemViewType(lastPosition) == 9) {
        lastPosition -= 1;
      }

      if (comments == null || comments.isEmpty()) {
        return;
      }

      List<ViewData> list = new ArrayList<>();
      for (CommentData item : comments) {
        ViewData viewData = new ViewData(item, 6, data.getDid());
        list.add(viewData);
      }

      int insert_position = lastPosition + 1;
      addList(insert_position, list);
    }
  }

  /**
   * 获取第一个评论数据的时间戳
   *
   * @return 时间戳
   */
  public double getFirstCommentTime(String did) {
    // Returns 0 when no type-6 row is found for did or the row holds no data.
    int position = findIndex(did, 6);
    if (position >= 0) {
      ViewData data = getItem(position);
      CommentData comment = (CommentData) data.getData();
      if (comment != null) {
        return comment.getTime();
      }
    }

    return 0;
  }

  /**
   * 获取最后一个评论数据的时间戳
   *
   * @return 时间戳
   */
  public double getLastCommentTime(String did) {
    // Uses the last type-6 row for did, and falls back to 0 in the same way as
    // getFirstCommentTime.
    int position = findLastIndex(did, 6);
    if (position >= 0) {
      ViewData data = getItem(position);
      CommentData comment = (CommentData) data.getData();
      if (comment != null) {
        return comment.getTime();
      }
    }

    return 0;
  }

  @NonNull
  @Override
  public BaseViewHolder<ViewData> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    BaseViewHolder<ViewData> holder = null;
    LayoutInflater inflater = LayoutInflater.from(mContext);
    // The default branch serves the footer and any type not listed, so an unexpected type still
    // gets a holder.
    switch (viewType) {
      case 11: {
        View view = inflater.inflate(R.layout.item_topic_style1_layout, parent, false);
        holder = new TopicStyle1ViewHolder(view, mListener);
        break;
      }
      case 12: {
        View view = inflater.inflate(R.layout.item_topic_style2_layout, parent, false);
        holder = new TopicStyle2ViewHolder(view, mListener);
        break;
      }
      case 13: {
        View view = inflater.inflate(R.layout.item_topic_style3_layout, parent, false);
        holder = new TopicStyle3ViewHolder(view, mListener);
        break;
      }
      case 6: {
        View view = inflater.inflate(R.layout.item_dynamic_item_comment_layout, parent, false);
        holder = new CommentItemViewHolder(view, mListener);
        break;
      }
      default: {
        View view = inflater.inflate(R.layout.item_topic_footer_layout, parent, false);
        holder = new FooterViewHolder(view, mListener);
        break;
      }
    }

    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull BaseViewHolder<ViewData> holder,
      int position) {
    // Row 0 gets null as its previous item, and every other row gets the row just above it, before
    // its own bind.
    ViewData data = position <= 0 ? null : getItem(position - 1);
    holder.bindLastItem(data);

    holder.bind(getItem(position), position);
  }

  @Override
  public int getItemViewType(ViewData data) {
    // Only topic rows are remapped: subclass 1, 3 or 4 gives 12, subclass 2 gives 13, and any
    // other value keeps 11. For example, subclass 3 gives type 12, which creates a
    // TopicStyle2ViewHolder. Other rows return their own type, so 6 picks the comment layout.
    if (data.getType() == 11) {
      int style = 11;
      //根据dynamic的subclass属性，动态的分配样式
      switch (data.getSubclass()) {
        case 1:
        case 3:
        case 4:
          style = 12;
          break;
        case 2:
          style = 13;
          break;
      }

      return style;
    }

    return data.getType();
  }
}

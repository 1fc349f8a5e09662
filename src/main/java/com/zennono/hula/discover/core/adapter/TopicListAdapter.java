/*
 * Adapts a list of topics in which each topic row (type 11) may be followed by one type-7 row
 * holding that topic's whole List of CommentData, then a type-8 "more" row when that list has more
 * than four comments. insertTopic adds a type-9 footer under each new topic. Comment changes look
 * only at the rows at the topic's position plus one and plus two, so they depend on this order
 * being kept. Counter updates change the topic's Dynamic in place, and getItemViewType maps a
 * topic's subclass to one of three layouts.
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
import com.zennono.hula.discover.core.holder.CommentsViewHolder;
import com.zennono.hula.discover.core.holder.CommonViewHolder;
import com.zennono.hula.discover.core.holder.FooterViewHolder;
import com.zennono.hula.discover.core.holder.MoreViewHolder;
import com.zennono.hula.discover.core.holder.TopicStyle1ViewHolder;
import com.zennono.hula.discover.core.holder.TopicStyle2ViewHolder;
import com.zennono.hula.discover.core.holder.TopicStyle3ViewHolder;

import java.util.Iterator;
import java.util.List;

public class TopicListAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {
  public TopicListAdapter(Context context, SimpleViewListener listener) {
    super(context, listener);
  }

  /**
   * 根据动态ID获取动态话题ID
   *
   * @param did 动态ID
   *
   * @return 动态话题ID
   */
  public String getTid(String did) {
    // Returns null when no type-11 row exists for did or it holds no Dynamic.
    ViewData data = findItem(did, 11);
    if (data != null) {
      Dynamic dynamic = (Dynamic) data.getData();
      if (dynamic != null) {
        return dynamic.getTid();
      }
    }

    return null;
  }

  /**
   * 在列表首部插入一个话题
   *
   * @param dynamic 话题数据
   *
   * @return 第一个话题数据在列表中的索引值，总是等于0
   */
  public int insertTopic(Dynamic dynamic) {
    //添加一个动态话题数据
    ViewData topic = new ViewData(dynamic, 11, dynamic.getSubclass(), dynamic.getDid());
    // The topic goes to index 0 and its footer to index 1, so each new topic sits above earlier
    // ones together with its own footer; the return value is therefore always 0.
    addItem(0, topic);

    //话题底部布局数据
    ViewData footer = new ViewData(Boolean.valueOf(true), 9, dynamic.getDid());
    addItem(1, footer);

    return 0;
  }

  /**
   * Only the flower count on the topic's Dynamic changes; an unknown did is ignored.
   */
  public void updateFlowerSize(String did, long flower) {
    ViewData data = findItem(did, 11);
    if (data != null) {
      Dynamic dynamic = (Dynamic) data.getData();
      if (dynamic != null) {
        dynamic.setFlower(flower);
      }
    }
  }

  public void updateForwardSize(String did, long forward) {
    ViewData data = findItem(did, 11);
    if (data != null) {
      Dynamic dynamic = (Dynamic) data.getData();
      if (dynamic != null) {
        dynamic.setForward(forward);
      }
    }
  }

  /**
   * 更新评论数量
   *
   * @param did     动态ID
   * @param comment 评论的总数量
   */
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
   * 根据动态ID查找对应的评论
   *
   * @param did 动态ID
   *
   * @return 评论的数据索引位置
   */
  public int findComments(String did) {
    // When no row breaks the loop, index ends equal to count and is turned into -1 below;
    // otherwise it is the first type-7 row for did.
    int count = mDataList.size();
    int index;
    for (index = 0; index < count; index++) {
      ViewData data = mDataList.get(index);
      if (data.getType() == 7) {
        if (StringUtils.equals(did, data.getGroupId())) {
          break;
        }
      }
    }

    if (index >= count) {
      index = -1;
    }

    return index;
  }

  /**
   * 删除评论
   *
   * @param did     动态ID
   * @param cid     评论ID
   * @param comment 评论的总数量
   */
  public void deleteComment(String did, String cid, int comment) {
    // Only the row directly under the topic is examined. If that row is the footer or anything
    // other than type 7, only the count is updated.
    int position = findIndex(did, 11);
    if (position < 0 || position >= getItemCount()) {
      return;
    }

    ViewData data = getItem(position);
    Dynamic dynamic = (Dynamic) data.getData();
    if (dynamic != null) {
      dynamic.setComment(comment);
    }

    position += 1;
    if (position >= getItemCount()) {
      return;
    }

    data = getItem(position);
    //后续的内容不是评论内容
    if (data.getType() != 7) {
      return;
    }

    // Removal edits the list held by the comments row itself; the row object stays in place.
    List<CommentData> list = (List<CommentData>) data.getData();
    if (list == null) {
      return;
    }

    Iterator<CommentData> it = list.iterator();
    while (it.hasNext()) {
      CommentData next = it.next();
      if (StringUtils.equals(next.getCid(), cid)) {
        it.remove();
        break;
      }
    }

    // Once a deletion leaves four or fewer comments, the "more" row at position+1 is dropped; 5
    // comments minus 1 gives 4, so it goes. It is removed before the comments row so that
    // position+1 still points at it.
    if (list.size() <= 4) {
      int morePosition = position + 1;
      if (morePosition < getItemCount() && getItemViewType(morePosition) == 8) {
        removeItem(morePosition);
      }
    }

    // An emptied comment list also removes the comments row, leaving the topic followed directly
    // by what came after.
    if (list.isEmpty()) {
      removeItem(position);
    }
  }

  /**
   * 更新评论
   *
   * @param data 评论数据
   */
  public void updateComments(CommentListData data) {
    // An empty batch returns early and leaves any existing comments untouched.
    List<CommentData> comments = data.getCommentList();
    if (comments == null || comments.isEmpty()) {
      return;
    }

    int did_position = findIndex(data.getDid(), 11);
    if (did_position < 0 || did_position >= getItemCount()) {
      return;
    }

    int position = did_position + 1;
    ViewData item = getItem(position);
    if (item.getType() == 7) {
      List<CommentData> list = (List<CommentData>) item.getData();
      if (list != null) {
        // The existing list is emptied and refilled, so the batch replaces its contents rather
        // than adding to them.
        list.clear();
        list.addAll(0, comments);
        // A "more" row is added at did_position+2 only when there are over four comments, that
        // index is inside the list, and no type-8 row is already there.
        if (list.size() > 4) {
          position = did_position + 2;
          if (position < getItemCount() && getItemViewType(position) != 8) {
            ViewData more = new ViewData("data_more", 8, data.getDid());
            addItem(position, more);
          }
        }
      }
    } else {
      // With no comments row under the topic, a new one is created right after it and pushes the
      // footer down.
      ViewData comment = new ViewData(comments, 7, data.getDid());
      addItem(position, comment);

      // For example, a topic at 3 with 6 comments ends up with the comments row at 4, the "more"
      // row at 5 and the footer at 6.
      if (comments.size() > 4) {
        position = did_position + 2;
        ViewData more = new ViewData("data_more", 8, data.getDid());
        addItem(position, more);
      }
    }
  }

  @NonNull
  @Override
  public BaseViewHolder<ViewData> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    BaseViewHolder<ViewData> holder = null;
    LayoutInflater inflater = LayoutInflater.from(mContext);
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
      case 7: {
        View view = inflater.inflate(R.layout.item_topic_comments_layout, parent, false);
        holder = new CommentsViewHolder(view, mListener);
        break;
      }
      case 8: {
        View view = inflater.inflate(R.layout.item_topic_more_layout, parent, false);
        holder = new MoreViewHolder(view, mListener);
        break;
      }
      case 9: {
        View view = inflater.inflate(R.layout.item_topic_footer_layout, parent, false);
        holder = new FooterViewHolder(view, mListener);
        break;
      }
      // Any type not listed, including subclass-free unknowns, falls back to the ending layout.
      default: {
        View view = inflater.inflate(R.layout.item_dynamic_ending_layout, parent, false);
        holder = new CommonViewHolder(view, mListener);
        break;
      }
    }

    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull BaseViewHolder<ViewData> holder,
      int position) {

    // Unlike TopicAdapter, no previous row is handed to the holder; each row binds from its own
    // data and position.
    holder.bind(getItem(position), position);
  }

  @Override
  public int getItemViewType(ViewData data) {
    // Subclass 1, 3 or 4 selects 12 and subclass 2 selects 13; anything else stays 11. Rows of
    // types 7, 8 and 9 keep their own type as the layout key.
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

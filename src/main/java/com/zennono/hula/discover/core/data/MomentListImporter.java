/*
 * Turns the parsed posts into moment feed rows. Each post gets a type 11 post row, a type 5 like
 * row when it has likes, one type 6 row per comment, a type 8 "data_more" row when its comment
 * list is not the last page, and a type 9 footer. With no posts it emits a single type 3
 * placeholder instead. Example: a post with 2 likes and 3 comments whose list is not last yields
 * 1+1+3+1+1 = 7 rows.
 */
package com.zennono.hula.discover.core.data;

import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.CommentListData;
import com.zennono.hula.core.data.LikeData;
import com.zennono.hula.core.data.LikeListData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.ui.base.ViewData;

import java.util.List;

public class MomentListImporter extends DataImporter {
    public MomentListImporter() {
    }

    @Override
    public void parseViewList() {
        // A null or empty list both produce only the placeholder row.
        if (mDynamicList == null || mDynamicList.isEmpty()) {
            //空数据提示
            ViewData viewData = new ViewData("data_first",
                    3,
                    "id_first");
            mResultList.add(viewData);
            return;
        }
        //正式数据
        for (Dynamic dynamic : mDynamicList) {
            //帖子
            ViewData viewData = new ViewData(dynamic, 11, dynamic.getSubclass(), dynamic.getDid());
            mResultList.add(viewData);

            //点赞
            if (mLikeMap.containsKey(dynamic.getDid())) {
                // All likes share one row holding the whole like list, added only when that list
                // is non-empty.
                LikeListData likeListData = mLikeMap.get(dynamic.getDid());
                List<LikeData> list = likeListData.getList();
                if (list != null && !list.isEmpty()) {
                    viewData = new ViewData(likeListData,
                            5,
                            dynamic.getDid());
                    mResultList.add(viewData);
                }
            }
            //评论
            if (mComMap.containsKey(dynamic.getDid())) {
                CommentListData commentListData = mComMap.get(dynamic.getDid());
                List<CommentData> list = commentListData.getCommentList();
                if (list != null && !list.isEmpty()) {
                    for (int i = 0, size = list.size(); i < size; i++) {
                        CommentData commentData = list.get(i);
                        // Each comment row is keyed by the comment's own did, not the post's.
                        viewData = new ViewData(commentData,
                                6,
                                commentData.getDid());
                        mResultList.add(viewData);
                    }
                    //判断是否需要加载更多
                    if (!commentListData.isLastFlag()) {
                        viewData = new ViewData("data_more", 8, dynamic.getDid());
                        mResultList.add(viewData);
                    }
                }
            }
            // Every post gets a footer, even one with no likes or comments.
            viewData = new ViewData("data_footer", 9, dynamic.getDid());
            mResultList.add(viewData);
        }
    }
}

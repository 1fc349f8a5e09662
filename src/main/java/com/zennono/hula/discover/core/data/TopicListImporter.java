/*
 * Builds topic feed rows from the parsed posts. Each post has the hide-label setting applied
 * first, then gets its row. Its comments go into a single type 7 row holding the whole list, and a
 * footer follows. The topic type only changes the paging value that getLastTime returns.
 */
package com.zennono.hula.discover.core.data;

import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.CommentListData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.ui.base.ViewData;

import java.util.List;

public class TopicListImporter extends DataImporter {
    private boolean mHideLabel;
    private int mTopicType;

    public TopicListImporter(boolean hideLabel, int topicType) {
        mHideLabel = hideLabel;
        mTopicType = topicType;
    }

    @Override
    public void parseViewList() {
        for (Dynamic dynamic : mDynamicList) {
            //帖子
            dynamic.setHideLabel(mHideLabel);
            ViewData viewData = new ViewData(dynamic, 11, dynamic.getSubclass(), dynamic.getDid());
            mResultList.add(viewData);

            if (mComMap.containsKey(dynamic.getDid())) {
                CommentListData commentListData = mComMap.get(dynamic.getDid());
                List<CommentData> list = commentListData.getCommentList();
                // This row is added whenever the map has an entry, even if the list it holds is
                // null or empty.
                viewData = new ViewData(list,
                        7,
                        dynamic.getDid());
                mResultList.add(viewData);
                // More than four comments adds a "data_more" row; exactly four adds none.
                if (list != null && list.size() > 4) {
                    viewData = new ViewData("data_more", 8, dynamic.getDid());
                    mResultList.add(viewData);
                }
            }
            //footer
            viewData = new ViewData("data_footer", 9, dynamic.getDid());
            mResultList.add(viewData);
        }
    }

    @Override
    public double getLastTime() {
        // 类型2按评论数排序，时间作为极小的附加值
        if (mTopicType == 2 && mDynamicList != null && !mDynamicList.isEmpty()) {
            int last = mDynamicList.size() - 1;
            Dynamic dynamic = mDynamicList.get(last);
            double comment = dynamic.getComment();
            // Example: 12 comments and a time of 1,000,000,000,000 give 12 + 0.1 = 12.1.
            comment += dynamic.getTime() * 0.0000000000001;
            return comment;
        }
        return super.getLastTime();
    }
}

/*
 * Assembles the detail view of one post by running a queue of loop steps on the main looper and
 * turning each finished step into ViewData rows. lock clears previous state and queues the post
 * holder, plus a like detector if the like count is positive and a comment detector if the comment
 * count is positive, then a footer holder. start runs the queue. onNext converts each step by its
 * type, which is reused as the row's view type. onComplete or onError reports to the listener and
 * then clears everything. lock must be called before start.
 */
package com.zennono.hula.discover.core.detector;

import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.CommentListData;
import com.zennono.hula.core.data.GetCommentRespData;
import com.zennono.hula.core.data.GetLikeRespData;
import com.zennono.hula.core.data.LikeData;
import com.zennono.hula.core.data.LikeListData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.looper.LoopHolder;
import com.zennono.hula.core.looper.LoopListener;
import com.zennono.hula.core.looper.LoopObject;
import com.zennono.hula.core.looper.Looper;
import com.zennono.hula.core.looper.MainLooper;
import com.zennono.hula.core.ui.base.ViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情排列：
 * 帖子，点赞，评论，帖子底框
 */
public class MomentDetectEmitter implements LoopListener {
    private Looper mLooper;
    private List<ViewData> mResult = new ArrayList<>();
    private EmitterListener mListener;

    public MomentDetectEmitter() {
        mLooper = MainLooper.looper(this);
    }

    private void reset() {
        mLooper.clear();
        mResult.clear();
    }

    /**
     * Resets even when dynamic is null, so a null post leaves an empty queue.
     */
    public MomentDetectEmitter lock(Dynamic dynamic) {
        reset();
        if (dynamic == null) {
            return this;
        }
        // Sets the details flag on the post before it is queued.
        dynamic.setDetails(true);
        LoopObject loopObject = new LoopHolder(11, dynamic, dynamic.getDid());
        mLooper.put(loopObject);
        // A post with zero likes or comments gets no request for them, so its page has only the
        // post and footer rows; both detectors start at offset 0.
        if (dynamic.getLike() > 0) {
            loopObject = new LikeDetector(dynamic.getDid(), 0, 5);
            mLooper.put(loopObject);
        }
        if (dynamic.getComment() > 0) {
            loopObject = new CommentDetector(dynamic.getDid(), 0, 6);
            mLooper.put(loopObject);
        }
        loopObject = new LoopHolder(9, "data_footer", dynamic.getDid());
        mLooper.put(loopObject);
        return this;
    }

    public MomentDetectEmitter listener(EmitterListener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        mLooper.start();
    }

    @Override
    public void onNext(LoopObject object) {
        switch (object.getType()) {
            case 5: {
                // The cast relies on lock queuing type 5 only as a LikeDetector; any other type-5
                // object would throw here.
                GetLikeRespData data = (GetLikeRespData) ((Detector) object).getData();
                LikeListData likeList = data.getData();
                List<LikeData> list = likeList.getList();
                if (list != null && !list.isEmpty()) {
                    // The like row is keyed by the like list's did and is skipped when the list is
                    // empty.
                    ViewData viewData = new ViewData(likeList, object.getType(), likeList.getDid());
                    mResult.add(viewData);
                }
                break;
            }
            case 6: {
                GetCommentRespData data = (GetCommentRespData) ((Detector) object).getData();
                CommentListData commentList = data.getData();
                List<CommentData> list = commentList.getCommentList();
                if (list != null && !list.isEmpty()) {
                    ViewData viewData;
                    for (int i = 0, size = list.size(); i < size; i++) {
                        CommentData commentData = list.get(i);
                        viewData = new ViewData(commentData,
                                object.getType(),
                                commentData.getDid());
                        mResult.add(viewData);
                    }
                }
                break;
            }
            case 9: {
                LoopHolder holder = (LoopHolder) object;
                ViewData viewData = new ViewData(holder.getData(), object.getType(), holder.getId());
                mResult.add(viewData);
                break;
            }
            // The post row passes the subclass as an extra argument, the same way the list
            // importers build post rows.
            case 11: {
                Dynamic dynamic = (Dynamic) object.getData();
                ViewData viewData = new ViewData(dynamic, object.getType(), dynamic.getSubclass(), dynamic.getDid());
                mResult.add(viewData);
                break;
            }
        }
    }

    @Override
    public void onError(String msg) {
        // Gathered rows are cleared, so a failure delivers no partial result.
        reset();
        if (mListener != null) {
            mListener.onFailed(msg);
        }
    }

    /**
     * The listener receives mResult itself, and reset clears that list right after. A listener
     * that keeps the rows must copy them inside onComplete.
     */
    @Override
    public void onComplete() {
        if (mListener != null) {
            mListener.onComplete(mResult);
        }
        reset();
    }
}

/*
 * Builds the detail rows of a topic post like MomentDetectEmitter does, but without likes. lock
 * queues the post holder, a comment detector if the comment count is positive, and a footer
 * holder; start runs them on the main looper. Each step reaching onNext becomes ViewData rows
 * whose view type is the step's type. Here comments become one row each, not the single list row
 * TopicListImporter builds. onComplete hands the rows to the listener and onError reports the
 * message, and both then clear state.
 */
package com.zennono.hula.discover.core.detector;

import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.CommentListData;
import com.zennono.hula.core.data.GetCommentRespData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.looper.LoopHolder;
import com.zennono.hula.core.looper.LoopListener;
import com.zennono.hula.core.looper.LoopObject;
import com.zennono.hula.core.looper.Looper;
import com.zennono.hula.core.looper.MainLooper;
import com.zennono.hula.core.ui.base.ViewData;

import java.util.ArrayList;
import java.util.List;

public class TopicDetectEmitter implements LoopListener {
    private Looper mLooper;
    private List<ViewData> mResult = new ArrayList<>();
    private EmitterListener mListener;
    private boolean mHideLabel;

    public TopicDetectEmitter() {
        mLooper = MainLooper.looper(this);
    }

    private void reset() {
        mLooper.clear();
        mResult.clear();
    }

    /**
     * Must be set before lock, since lock copies it onto the post; a later call affects only the
     * next lock.
     */
    public TopicDetectEmitter setHideLabel(boolean hideLabel) {
        mHideLabel = hideLabel;
        return this;
    }

    public TopicDetectEmitter lock(Dynamic dynamic) {
        reset();
        if (dynamic == null) {
            return this;
        }
        dynamic.setHideLabel(mHideLabel);
        LoopObject loopObject = new LoopHolder(11, dynamic, dynamic.getDid());
        mLooper.put(loopObject);
        // Comments are fetched from offset 0, the first page.
        if (dynamic.getComment() > 0) {
            loopObject = new CommentDetector(dynamic.getDid(), 0, 6);
            mLooper.put(loopObject);
        }
        loopObject = new LoopHolder(9, "data_footer", dynamic.getDid());
        mLooper.put(loopObject);
        return this;
    }

    public TopicDetectEmitter listener(EmitterListener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        mLooper.start();
    }

    @Override
    public void onNext(LoopObject object) {
        switch (object.getType()) {
            case 6: {
                // The cast holds because lock queues type 6 only as a CommentDetector.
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
                        // Each row is keyed by the comment's own did.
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
        reset();
        if (mListener != null) {
            mListener.onFailed(msg);
        }
    }

    @Override
    public void onComplete() {
        if (mListener != null) {
            // The list handed over is mResult itself, which reset clears immediately afterwards,
            // so a listener must copy it to keep it.
            mListener.onComplete(mResult);
        }
        reset();
    }
}

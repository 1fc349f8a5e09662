/*
 * Hands all parsing to CommentListData.parse and keeps its result for getData.
 */
package com.zennono.hula.core.data;

public class GetCommentRespData extends BaseRespData {

    private CommentListData data;

    public CommentListData getData() {
        return data;
    }

    @Override
    public void onSetParams(String params) {
        data = new CommentListData().parse(params);
    }

}

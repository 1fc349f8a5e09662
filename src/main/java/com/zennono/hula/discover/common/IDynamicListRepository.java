/*
 * Every request method takes the HttpReceiver that will get the response, then the ids it needs.
 * start and end bound the page asked for on the list methods, while getDynamicList takes only a
 * start cursor.
 */
package com.zennono.hula.discover.common;

import com.zennono.hula.core.api2.HttpReceiver;

public interface IDynamicListRepository {
    void getDynamicList(HttpReceiver receiver, double start);

    void deleteDynamic(HttpReceiver receiver, String did);

    void deleteComment(HttpReceiver receiver, String did, String cid);

    void addComment(HttpReceiver receiver, String did, String tid, String rid, int target, String content);

    void getCommentList(HttpReceiver receiver, double start, double end, String did);

    void getLikeList(HttpReceiver receiver, double start, double end, String did);

    void likeDynamic(HttpReceiver receiver, String did);

    void sendFlower(HttpReceiver receiver, String did, int dUid, int iid);
}

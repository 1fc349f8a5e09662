/*
 * Contract the presenter uses to drive the screen. setPresenter and setAdapter wire it up,
 * swipeFinish ends both swipe indicators, and the show methods open the comment panel, menus and
 * dialogs. hideCommentPanel reports whether a panel was open.
 */
package com.zennono.hula.discover.common;

import android.graphics.Rect;

import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.ui.base.BaseViewAdapter;

public interface IDynamicListViewModel {
    void onCreate();

    void onDestroy();

    void setPresenter(IDynamicListPresenter presenter);

    void setAdapter(BaseViewAdapter adapter);

    void swipeFinish();

    void scrollToPosition(int position);

    boolean hideCommentPanel();

    void showDeleteDialog(String did);

    void showDynamicMenuDialog(Dynamic dynamic);

    void showCommentMenuDialog(CommentData data);

    void closeCommentPanel(String did);

    void showCommentPanel(String did, String tid, String rid, int target, String hint);

    void showPromptDialog(int contentIds);

    void showConfirmDialog(String text, Rect rect, Item iData, Dynamic dynamic);

    void sendFlower(Rect rect);
}

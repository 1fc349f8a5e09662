/*
 * Contract the view model calls into: lifecycle, collaborator setters, swipe actions whose boolean
 * says whether a list request was sent, and onEvent for numbered actions.
 */
package com.zennono.hula.discover.common;

public interface IDynamicListPresenter {
    void onCreate();

    void onDestroy();

    void setViewModel(IDynamicListViewModel model);

    void setRepository(IDynamicListRepository repo);

    void setHideLabel(boolean hide);

    void onStart();

    boolean onRefresh();

    boolean onLoadMore();

    void onPermissionsResult(int requestCode, int[] grantResults);

    void onEvent(int type, Object... objects);
}

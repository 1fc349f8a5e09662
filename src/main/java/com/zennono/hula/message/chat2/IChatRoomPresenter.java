/*
 * Contract for the chat-room presenter: it is given a bundle, a view model and a repository,
 * answers scroll and last-page queries, and follows the activity's lifecycle, result and
 * permission callbacks.
 */
package com.zennono.hula.message.chat2;

import android.content.Intent;
import android.os.Bundle;

public interface IChatRoomPresenter {

    void setBundle(Bundle bundle);

    void setViewModel(IChatRoomViewModel model);

    void setRepository(IChatDataRepository repository);

    int getScrollPosition(); // 滚动位置

    boolean isLastFlag(); // 最后一页

    /**
     * ChatRoomViewModel sends types 1 to 19, each with its own argument list.
     */
    void onEvent(int type, Object... objs);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onCreate();

    void onResume();

    void onHomeBtnClick();

    void onMenuItemClick();

    void onKeyBack();

    void onStart();

    void onStop();

    void onSaveBundle(Bundle bundle);

    void onDestroy();
}

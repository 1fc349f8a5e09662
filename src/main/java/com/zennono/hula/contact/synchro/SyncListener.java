package com.zennono.hula.contact.synchro;

import com.zennono.hula.core.data.FriendData;

import java.util.List;

/**
 * Receives the result of a friend sync. The list parameter carries the friends involved.
 */
public interface SyncListener {

    void onSyncFinish(boolean successful, List<FriendData> arrays);
}

package com.zennono.hula.contact.synchro;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.FriendData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetBlackListRespData;
import com.zennono.hula.core.data.GetFriendListRespData;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.event.FriendEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads the full friend list and then the blacklist, page by page, and replaces the stored
 * friends for the current user. Progress is posted as FriendEvent ids: 1101 started, 1102 done,
 * 1103 failed.
 */
public class FriendsManager {

    private static FriendsManager mInstance;

    private boolean mRunning;
    private HttpReceiver mHttpReceiver;
    private List<FriendData> mFriendList;
    private List<Integer> mBlacklist;

    public static FriendsManager getInstance() {
        if (mInstance == null) {
            mInstance = new FriendsManager();
        }
        return mInstance;
    }

    private FriendsManager() {
        // One receiver serves both request types, and the type decides which phase the response
        // belongs to. Type 31 pages friends until the server's count is reached, then the
        // blacklist is fetched.
        mHttpReceiver = (type, content) -> {
            switch (type) {
                case 31:
                    if (content.isSuccess()) {
                        GetFriendListRespData resp = (GetFriendListRespData) content;
                        if (resp.getList() != null) {
                            mFriendList.addAll(resp.getList());
                        }
                        // If a page adds nothing while the count is still larger, the same start
                        // offset is requested again.
                        if (mFriendList.size() < resp.getCount()) {
                            getFriendList();
                        } else {
                            getBlackList();
                        }
                    } else {
                        mRunning = false;

                        FriendEvent message = new FriendEvent();
                        message.setId(1103);
                        EventBus.getDefault().post(message);
                    }
                    break;
                case 37:
                    if (content.isSuccess()) {
                        GetBlackListRespData resp = (GetBlackListRespData) content;
                        List<Integer> list = resp.getList();
                        if (list != null) {
                            mBlacklist.addAll(list);
                        }
                        // The blacklist has no count and ends only when the server sets its last
                        // flag.
                        if (!resp.isLastFlag()) {
                            getBlackList();
                        } else {
                            modifyData();
                            AppData.setSyncOK(1, "friend_list");

                            // Clears the singleton, so the next getInstance builds a fresh
                            // manager.
                            release();
                            mRunning = false;

                            FriendEvent message = new FriendEvent();
                            message.setId(1102);
                            EventBus.getDefault().post(message);
                        }
                    } else {
                        mRunning = false;

                        // On a blacklist failure, only the remarks of the friends fetched so far
                        // are written. The stored list itself is not replaced.
                        FriendDBManager.getInstance().updateRemark(AppData.getUid(), mFriendList);

                        FriendEvent message = new FriendEvent();
                        message.setId(1103);
                        EventBus.getDefault().post(message);
                    }
                    break;
            }
        };

        mFriendList = new ArrayList<>();
        mBlacklist = new ArrayList<>();
    }

    /**
     * Runs only when AppData reports friend_list as needing a sync and no run is active. The lists
     * are cleared because paging offsets are taken from their sizes.
     */
    public void sync() {
        if (AppData.needSync(1, "friend_list")) {
            if (!mRunning) {
                mRunning = true;
                mFriendList.clear();
                mBlacklist.clear();
                getFriendList();

                FriendEvent message = new FriendEvent();
                message.setId(1101);
                EventBus.getDefault().post(message);
            }
        }
    }

    private void getFriendList() {
        GeneralReqData data = GeneralReqData.newInstance();
        // The start offset equals the number of friends already collected, so each page follows on
        // from the last.
        data.setStart(mFriendList.size());
        API.userApi(mHttpReceiver, (byte) 31, data);
    }

    private void getBlackList() {
        GeneralReqData data = GeneralReqData.newInstance();
        data.setStart(mBlacklist.size());
        API.userApi(mHttpReceiver, (byte) 37, data);
    }

    /**
     * Blacklisted uids are removed from the fetched friends. Stored uids no longer in that set are
     * deleted, then all remaining fetched friends are inserted.
     */
    private void modifyData() {
        List<Integer> arrays1 = new ArrayList<>();
        Map<Integer, FriendData> arrays2 = new HashMap<>();
        for (FriendData friendData : mFriendList) {
            arrays2.put(friendData.getUid(), friendData);
        }
        for (Integer uid : mBlacklist) {
            arrays2.remove(uid);
        }
        List<Integer> list = FriendDBManager.getInstance().getList(AppData.getUid());
        for (Integer uid : list) {
            if (!arrays2.containsKey(uid)) {
                arrays1.add(uid);
            }
        }
        FriendDBManager.getInstance().deleteList(AppData.getUid(), arrays1);
        FriendDBManager.getInstance().insertList(AppData.getUid(), arrays2.values());
    }

    private void release() {
        mRunning = false;
        mBlacklist.clear();
        mFriendList.clear();
        mInstance = null;
    }
}

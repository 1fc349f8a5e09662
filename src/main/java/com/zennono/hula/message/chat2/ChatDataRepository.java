/*
 * Keeps the in-memory message list and view state for one open chat, loaded from the message
 * database in pages and read by the adapter by index. init sets the chat id and type, resets the
 * end-of-history flag and reads the show-member-name setting. initMessages then fills the list,
 * either around one anchor message with a scroll position or with a plain first page, and nextPage
 * extends the list at its end until a query comes back empty. appendMessage inserts at index 0,
 * while pages loaded by the last item's time go to the end. The update and delete methods find
 * items by moid and work only on the list in memory, making no database manager call.
 */
package com.zennono.hula.message.chat2;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.mgt.OfficialDBManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.Official;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class ChatDataRepository implements IChatDataRepository {
    /**
     * Target size for the first load. nextPage also requests this many items per call.
     */
    private static final int MESSAGE_COUNT = 20;

    /**
     * Key for every message query here. Only init sets it.
     */
    private String mChatId;
    private int mChatType;
    //联系人设置信息
    private boolean mShowName; //群聊中是否显示成员名称
    private String mKeyword;//搜索结果中打开聊天界面，需不需要高亮搜索关键字
    /**
     * Created once and cleared in place by initMessages, clearMessage and onDestroy, so the
     * reference returned by getDataList stays the same object.
     */
    private List<IMMessage> mDataList;
    private String mPlayingId;//当前播放的语音消息moid
    /**
     * Set to true the first time nextPage gets an empty page, after which nextPage stops querying.
     * Only init resets it; initMessages does not.
     */
    private boolean mLastFlag;
    /**
     * Index that initMessages computes for the list to scroll to. It is 0 when no anchor message
     * was loaded or after clearScrollPosition.
     */
    private int mPosition;

    ChatDataRepository() {
        mDataList = new ArrayList<>();
    }

    /**
     * Must run before initMessages and nextPage because their queries use mChatId. It does not
     * touch the message list.
     */
    @Override
    public void init(String chatId, int chatType) {
        mChatId = chatId;
        mChatType = chatType;
        mLastFlag = false;
        mShowName = ChatSettingDBManager.getInstance().isShowMemberName(AppData.getUid(), mChatId);
    }

    @Override
    public void setLightKeyword(String keyword) {
        mKeyword = keyword;
    }

    @Override
    public String getLightKeyword() {
        return mKeyword;
    }

    @Override
    public int getScrollPosition() {
        return mPosition;
    }

    @Override
    public void clearScrollPosition() {
        mPosition = 0;
    }

    @Override
    public boolean isLastFlag() {
        return mLastFlag;
    }

    @Override
    public String getChatId() {
        return mChatId;
    }

    @Override
    public int getChatType() {
        return mChatType;
    }

    @Override
    public void updateShowName(boolean needShow) {
        mShowName = needShow;
    }

    @Override
    public boolean isShowName() {
        return mShowName;
    }

    /**
     * Looks the message up by index, so a position outside 0..count-1 throws
     * IndexOutOfBoundsException from the list.
     */
    @Override
    public boolean isAudioPlaying(int position) {
        IMMessage message = getMessageItem(position);
        String moid = message.getMoid();
        return StringUtils.equals(moid, mPlayingId);
    }

    /**
     * Only one id is kept, so marking another message as playing replaces the previous one.
     */
    @Override
    public void setPlayingAudio(String moid) {
        mPlayingId = moid;
    }

    @Override
    public UserObject getUserInfo(int uid) {
        return Cache.getUserRepository().get(uid);
    }

    /**
     * The query is scoped to the signed-in user's uid from AppData.
     */
    @Override
    public Official getOfficialInfo(String id) {
        Integer uid = AppData.getUid();
        return OfficialDBManager.getInstance().getItem(uid, id);
    }

    @Override
    public Game getGameInfo(int gameId) {
        return GameDBManager.getInstance().getItem(gameId);
    }

    /**
     * Returns the live list itself, so changes made through it are seen by the adapter.
     */
    @Override
    public List<IMMessage> getDataList() {
        return mDataList;
    }

    @Override
    public void onDestroy() {
        if (mDataList != null) mDataList.clear();
    }

    /**
     * Content type 5, which ChatMessageAdapter draws with the image layouts, becomes media type 1;
     * content type 3, drawn with the video layouts, becomes media type 2. Any other content type
     * returns null. Width, height and duration stay unset when the message has no IMExtendM.
     */
    @Override
    public MediaInfo getMediaInfo(IMMessage message) {
        MediaInfo mediaInfo = null;
        int type = message.getContentType();
        switch (type) {
            case 5: {
                mediaInfo = new MediaInfo();
                mediaInfo.setType(1);
                mediaInfo.setUrl(message.getUrl());

                IMExtendM imExtendM = message.getIMExtend(IMExtendM.class);
                if (imExtendM != null) {
                    mediaInfo.setWidth(imExtendM.getImageWidth());
                    mediaInfo.setHeight(imExtendM.getImageHeight());
                }
                break;
            }
            case 3: {
                mediaInfo = new MediaInfo();
                mediaInfo.setType(2);
                mediaInfo.setUrl(message.getUrl());
                // Only for content type 3 is the message content passed on as the media source, in
                // addition to the URL.
                mediaInfo.setSource(message.getContent());

                IMExtendM imExtendM = message.getIMExtend(IMExtendM.class);
                if (imExtendM != null) {
                    mediaInfo.setWidth(imExtendM.getImageWidth());
                    mediaInfo.setHeight(imExtendM.getImageHeight());
                    mediaInfo.setDuration(imExtendM.getDuration());
                }
                break;
            }
        }
        return mediaInfo;
    }

    /**
     * Name order: the friend remark, then the group alias (only in a group), then the
     * user's nickname. Returns null only when user is null.
     */
    @Override
    public String getMemberName(UserObject user, String chatId, boolean group) {
        if (user == null) return null;

        Integer uid = AppData.getUid();
        String name = FriendDBManager.getInstance().getRemark(uid, user.getUid());
        if (StringUtils.isEmpty(name) && group) {
            //若非好友 优先使用群昵称
            name = IMMemberDBManager.getInstance().getAlias(uid, chatId, user.getUid());
        }
        if (StringUtils.isEmpty(name)) {
            name = user.getNickName();
        }
        return name;
    }

    /**
     * With a moid found in the database, the list becomes the page from getNextPage, then the
     * anchor, then older items up to MESSAGE_COUNT in total, and mPosition points just past the
     * anchor. With an empty moid or one not in the database, it falls back to getPage and
     * mPosition stays 0.
     */
    @Override
    public void initMessages(String moid) {
        mPosition = 0;
        mDataList.clear();
        if (!StringUtils.isEmpty(moid)) {
            Integer uid = AppData.getUid();
            IMMessage message = IMMessageDBManager.getInstance().getItem(uid, moid);
            if (message != null) {
                mDataList.add(message);

                // This page goes in front of the anchor, and its size becomes the anchor's index.
                // Example: 5 items returned puts the anchor at index 5 in a list of 6.
                List<IMMessage> list = IMMessageDBManager.getInstance().getNextPage(uid, mChatId, message.getTime());
                if (list != null && !list.isEmpty()) {
                    mDataList.addAll(0, list);
                    mPosition = list.size();
                }

                // This is the remaining room up to MESSAGE_COUNT. With 6 items, 14 more are
                // requested by the anchor's time and appended after it. If the front page already
                // brought the list to 20 or more, nothing is requested.
                int size = MESSAGE_COUNT - mDataList.size();
                if (size > 0) {
                    list = IMMessageDBManager.getInstance().getLastPage(uid, mChatId, size, message.getTime());
                    if (list != null && !list.isEmpty()) {
                        mDataList.addAll(list);
                    }
                }
                // Moves the scroll target one item past the anchor when one exists. In the example
                // (anchor at 5, 20 items), mPosition ends at 6. An anchor at the last index stays
                // where it is.
                if (mPosition + 1 < getMessageCount()) {
                    ++mPosition;
                }
                // Skips the fallback load below, which would otherwise append a second page.
                return;
            }
        }

        List<IMMessage> list = IMMessageDBManager.getInstance().getPage(AppData.getUid(), mChatId, MESSAGE_COUNT);
        if (list != null && !list.isEmpty()) {
            mDataList.addAll(list);
        }
    }

    /**
     * Queries by the time of the current last item and appends the result. It returns true only
     * when items were added. An empty list (including an empty repository) returns false without a
     * query.
     */
    @Override
    public boolean nextPage() {
        if (!mLastFlag && getMessageCount() > 0) {
            IMMessage message = getMessageItem(getMessageCount() - 1);
            List<IMMessage> list = IMMessageDBManager.getInstance().getLastPage(AppData.getUid(), mChatId, MESSAGE_COUNT, message.getTime());
            if (!list.isEmpty()) {
                mDataList.addAll(list);
                return true;
            }
            mLastFlag = true;
        }
        return false;
    }

    /**
     * A moid missing from the database gives null, which the overload ignores.
     */
    @Override
    public void appendMessage(String moid) {
        appendMessage(IMMessageDBManager.getInstance().getItem(AppData.getUid().intValue(), moid));
    }

    @Override
    public void appendMessage(IMMessage message) {
        if (message != null) {
            // Every existing index shifts up by one, and mPosition is not adjusted.
            mDataList.add(0, message);
        }
    }

    @Override
    public void updateMessageState(String moid, int state) {
        IMMessage message = getMessageItem(moid);
        if (message != null) {
            message.setState(state);
        }
    }

    /**
     * State, url and content are set together. An empty or unknown moid leaves the list unchanged.
     */
    @Override
    public void updateMessageMedia(String moid, String url, String media, int state) {
        if (!StringUtils.isEmpty(moid)) {
            IMMessage message = getMessageItem(moid);
            if (message != null) {
                message.setState(state);
                message.setUrl(url);
                message.setContent(media);
            }
        }
    }

    @Override
    public void updateMessageRead(String moid) {
        if (!StringUtils.isEmpty(moid)) {
            IMMessage message = getMessageItem(moid);
            if (message != null) {
                message.setRead(true);
            }
        }
    }

    /**
     * Removes only the first item with a matching moid and then stops, so a duplicated moid loses
     * one entry per call. iterator.remove is what lets it delete during the loop without
     * ConcurrentModificationException.
     */
    @Override
    public void deleteMessage(String moid) {
        Iterator<IMMessage> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            IMMessage message = iterator.next();
            if (StringUtils.equals(message.getMoid(), moid)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * moids is a JSON array string, and each element's string value is deleted in turn. If
     * toJsonArr yields null, nothing is removed.
     */
    @Override
    public void deleteMessages(String moids) {
        if (!StringUtils.isEmpty(moids)) {
            JSONArray jsonArr = JsonUtils.toJsonArr(moids);
            if (jsonArr != null) {
                int length = jsonArr.length();
                for (int i = 0; i < length; ++i) {
                    deleteMessage(jsonArr.optString(i));
                }
            }
        }
    }

    @Override
    public void clearMessage() {
        mDataList.clear();
    }

    @Override
    public int getMessageCount() {
        return mDataList.size();
    }

    @Override
    public IMMessage getMessageItem(int position) {
        return mDataList.get(position);
    }

    /**
     * Linear scan that returns the first match. It returns null for an empty moid or when there is
     * no match.
     */
    @Override
    public IMMessage getMessageItem(String moid) {
        if (!StringUtils.isEmpty(moid)) {
            for (IMMessage message : mDataList) {
                if (StringUtils.equals(message.getMoid(), moid))
                    return message;
            }
        }
        return null;
    }

}

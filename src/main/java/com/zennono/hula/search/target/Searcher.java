/*
 * Keeps in-memory lists of the current user's groups and contacts, and turns a query into ViewData
 * rows with the matched part coloured. initGroupList and initContactList load these lists from the
 * databases and must run before searchGroup or searchUser can return anything;
 * updateOrAddGroupItem and the user item methods keep them current. Contacts missing from the user
 * cache are gathered in mTempList and fetched through checkUserList, which refills those entries
 * once the cache reports success. Message and game searches query their databases on every call
 * instead of using the lists.
 */
package com.zennono.hula.search.target;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.GameIcon;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.PinyinUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.search.result.SearchGameResult;
import com.zennono.hula.search.result.SearchGroupResult;
import com.zennono.hula.search.result.SearchRecordResult;
import com.zennono.hula.search.result.SearchUserResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Searcher {
    /**
     * Uids of contacts whose profile was not in the user cache when their entry was filled;
     * checkUserList hands this list to the cache so they can be fetched.
     */
    private List<Integer> mTempList;

    private List<SearchGroupTarget> mGroupList;
    private List<SearchUserTarget> mUserList;

    /**
     * Highlight colour for every match span; it stays 0 until setLightColor is called.
     */
    private int mLightColor;

    public void setLightColor(int lightColor) {
        mLightColor = lightColor;
    }

    public Searcher() {
        mTempList = new ArrayList<>();
        mGroupList = new ArrayList<>();
        mUserList = new ArrayList<>();
    }

    /**
     * Rebuilds the group list from the chat database's group ids, skipping ids with no stored
     * group; each entry also stores the pinyin of the group name for the Chinese-mode match.
     */
    public void initGroupList() {
        mGroupList.clear();
        List<String> groups = IMChatDBManager.getInstance().getGroupList(
                AppData.getUid());
        if (groups != null && !groups.isEmpty()) {
            for (String item : groups) {
                ChatGroup chatGroup = IMGroupDBManager.getInstance().getGroup(
                        AppData.getUid(), item);
                if (chatGroup == null) {
                    continue;
                }
                chatGroup.update(true);

                SearchGroupTarget target = new SearchGroupTarget();
                target.setGid(chatGroup.getGid());
                target.setAvatar(chatGroup.getGroupIcon());
                target.setTitle(chatGroup.getGroupName());
                target.setPinyin(PinyinUtils.getPinYin(target.getTitle()));
                mGroupList.add(target);
            }
        }
    }

    /**
     * Refreshes the entry with this gid from the database, or appends a new one when no entry has
     * it; if the database has no such group, nothing changes. gid must not be null, because
     * gid.equals is called on it.
     */
    public void updateOrAddGroupItem(String gid) {
        if (mGroupList == null) {
            return;
        }
        // Set when a matching entry is found so the append step below is skipped, which keeps this
        // method from adding a second entry for the same gid.
        boolean exsit = false;
        for (SearchGroupTarget target : mGroupList) {
            if (target.getGid() != null && gid.equals(target.getGid())) {
                exsit = true;
                ChatGroup chatGroup = IMGroupDBManager.getInstance().getSimple(
                        AppData.getUid(), gid);
                if (chatGroup != null) {
                    chatGroup.update(true);
                    target.setAvatar(chatGroup.getGroupIcon());
                    target.setTitle(chatGroup.getGroupName());
                    target.setPinyin(PinyinUtils.getPinYin(target.getTitle()));
                }
                break;
            }
        }
        if (!exsit) {
            ChatGroup chatGroup = IMGroupDBManager.getInstance().getSimple(
                    AppData.getUid(), gid);
            if (chatGroup != null) {
                chatGroup.update(true);
                SearchGroupTarget target = new SearchGroupTarget();
                target.setGid(gid);
                target.setAvatar(chatGroup.getGroupIcon());
                target.setTitle(chatGroup.getGroupName());
                target.setPinyin(PinyinUtils.getPinYin(target.getTitle()));
                mGroupList.add(target);
            }
        }
    }

    /**
     * Rebuilds the contact list from the friend list, leaving out the user's own uid and any uid
     * of zero or below, then asks the cache to fetch the contacts it lacked.
     */
    public void initContactList() {
        mTempList.clear();
        mUserList.clear();

        List<Integer> contacts = FriendDBManager.getInstance().getFriendList(AppData.getUid());
        for (int contact : contacts) {
            if (contact == AppData.getUid() || contact <= 0) {
                continue;
            }
            addUserItem(contact);
        }
        // Must come after the loop, because only then does mTempList hold every uncached uid
        // collected by addUserItem.
        checkUserList();
    }

    /**
     * 联系人缓存被更新时刷新联系人
     */
    private void updateContactList() {
        // mTempList is emptied first because setContactItem adds any uid that is still uncached
        // back to it; only entries still marked temp are retried.
        if (mTempList != null) {
            mTempList.clear();
        }
        if (mUserList != null) {
            for (SearchUserTarget target : mUserList) {
                if (target.isTemp()) {
                    setContactItem(target);
                }
            }
        }
    }

    /**
     * Re-reads the profile of the first entry with this uid from the cache, and ignores unknown
     * uids; if the cache still lacks the profile, the uid is queued in mTempList.
     */
    public void updateUserItem(int uid) {
        for (SearchUserTarget target : mUserList) {
            if (target.getUid() == uid) {
                setContactItem(target);
                break;
            }
        }
    }

    /**
     * Removes only the first entry with this uid; removing through the iterator avoids a
     * ConcurrentModificationException during the loop.
     */
    public void removeUserItem(int uid) {
        Iterator<SearchUserTarget> iterator = mUserList.iterator();
        while (iterator.hasNext()) {
            SearchUserTarget item = iterator.next();
            if (item.getUid() == uid) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Appends an entry even if the uid is already listed, so callers must avoid duplicates
     * themselves; an uncached contact is still added, but without a title or content until the
     * cache fills it.
     */
    public void addUserItem(int uid) {
        if (mUserList == null) {
            return;
        }
        SearchUserTarget target = new SearchUserTarget();
        target.setUid(uid);
        setContactItem(target);
        mUserList.add(target);
    }

    /**
     * Copies avatar, display name and nickname from the user cache and stores their pinyin for
     * Chinese matching; on a cache miss the target keeps its old fields and its uid is queued in
     * mTempList.
     */
    private void setContactItem(SearchUserTarget target) {
        UserObject userObject = Cache.getUserRepository().get(target.getUid());
        if (userObject != null) {
            target.setAvatar(userObject.getAvatarUrl());
            target.setTitle(Users.getName(userObject));
            target.setTitleX(PinyinUtils.getPinYin(target.getTitle()));
            target.setContent(userObject.getNickName());
            target.setContentX(PinyinUtils.getPinYin(target.getContent()));
            target.setTemp(false);
        } else {
            mTempList.add(target.getUid());
        }
    }

    /**
     * Asks the user cache to check the queued uids; when the callback reports true, the entries
     * still marked temp are refilled.
     */
    public void checkUserList() {
        Cache.getUserRepository().checkList((result) -> {
            if (result) {
                updateContactList();
            }
        }, mTempList);
    }

    /**
     * Returns one row per contact whose display name or nickname contains the query as a literal,
     * case-insensitive substring, or, in Chinese mode, matches it through pinyin. Pattern.quote
     * keeps characters like "." or "*" in the query literal.
     */
    public List<ViewData> searchUser(String target, boolean isChinese) {
        Pattern pattern = Pattern.compile(Pattern.quote(target), Pattern.CASE_INSENSITIVE);
        List<ViewData> result = new ArrayList<>();
        for (SearchUserTarget item : mUserList) {
            ViewData viewData = matchUserTarget(item, pattern, target, isChinese);
            if (viewData != null) {
                result.add(viewData);
            }
        }
        return result;
    }

    public List<ViewData> searchGroup(String target, boolean isChinese) {
        Pattern pattern = Pattern.compile(Pattern.quote(target), Pattern.CASE_INSENSITIVE);
        List<ViewData> result = new ArrayList<>();
        for (SearchGroupTarget item : mGroupList) {
            ViewData viewData = matchGroupTarget(item, pattern, target, isChinese);
            if (viewData != null) {
                result.add(viewData);
            }
        }
        return result;
    }

    /**
     * Searches message text across all chats and folds the matches into one row per chat id.
     */
    public List<ViewData> searchRecord(String target) {
        Pattern pattern = Pattern.compile(Pattern.quote(target), Pattern.CASE_INSENSITIVE);
        List<ViewData> result = new ArrayList<>();
        // Maps a chat id to that chat's row index in result. Example: matches in chats A, A, B, A
        // give two rows, A at index 0 with count 3 and B at index 1 with count 1, and A keeps the
        // first A message's snippet.
        Map<String, Integer> mark = new HashMap<>();
        List<IMMessage> messages = IMMessageDBManager.getInstance().searchText(
                AppData.getUid(), target);
        for (IMMessage message : messages) {
            String content = message.getContent();
            // Each database result is checked again with the case-insensitive pattern, and
            // messages whose content does not contain the query are skipped.
            int position = StringUtils.indexOf(pattern, content);
            if (position < 0) {
                continue;
            }
            if (mark.containsKey(message.getChatId())) {
                int index = mark.get(message.getChatId());
                ViewData viewData = result.get(index);
                SearchRecordResult contact = (SearchRecordResult) viewData.getData();
                contact.setCount(contact.getCount() + 1);
            } else {
                int size = result.size();
                SearchRecordResult item = new SearchRecordResult();
                item.setChatId(message.getChatId());
                item.setChatType(message.getToType());
                item.setMoId(message.getMoid());
                item.setFrom(message.getFrom());
                item.setContent(getSpannable(content, position, target.length()));
                item.setTime(message.getTime());
                item.setCount(1);
                // Type 4 with group id "chat" makes RecordViewHolder show the conversation instead
                // of the sender.
                result.add(new ViewData(item, 4, "chat"));
                mark.put(message.getChatId(), size);
            }
        }
        return result;
    }

    /**
     * Uses the same match rule as searchRecord but is limited to one chat and does no grouping:
     * every matching message gets its own row with count 1 and an empty group id.
     */
    public List<ViewData> searchChatRecord(String chatId, String target) {
        Pattern pattern = Pattern.compile(Pattern.quote(target), Pattern.CASE_INSENSITIVE);
        List<ViewData> result = new ArrayList<>();
        List<IMMessage> messages = IMMessageDBManager.getInstance().searchText(
                AppData.getUid(), chatId, target);
        for (IMMessage message : messages) {
            String content = message.getContent();
            int position = StringUtils.indexOf(pattern, content);
            if (position < 0) {
                continue;
            }
            SearchRecordResult item = new SearchRecordResult();
            item.setChatId(message.getChatId());
            item.setChatType(message.getToType());
            item.setMoId(message.getMoid());
            item.setFrom(message.getFrom());
            item.setContent(getSpannable(content, position, target.length()));
            item.setTime(message.getTime());
            item.setCount(1);
            result.add(new ViewData(item, 4, ""));
        }
        return result;
    }

    /**
     * Matches the localized names of the games returned by searchGame(1), first as a substring and
     * then by pinyin; the continue keeps a game from being added twice.
     */
    public List<ViewData> searchGame(String target) {
        Pattern pattern = Pattern.compile(Pattern.quote(target), Pattern.CASE_INSENSITIVE);
        List<ViewData> result = new ArrayList<>();
        List<Game> games = GameDBManager.getInstance().searchGame(1);
        for (Game game : games) {
            String title = LanguageManager.getValue(LanguageManager.CONFIG_GAME, game.getName());
            int position = StringUtils.indexOf(pattern, title);
            if (position >= 0) {
                SearchGameResult item = new SearchGameResult();
                item.setGameId(game.getGameId());
                GameIcon gameIcon = game.getIcon();
                if (gameIcon != null) {
                    item.setIcon(gameIcon.getIcon());
                }
                item.setTitle(getSpannable(title, position, target.length()));
                result.add(new ViewData(item, 5, ""));
                continue;
            }
            String[] pinyin = PinyinUtils.getPinYin(title);
            // In the pinyin fallback the query is upper-cased before comparing, and the highlight
            // covers only one character, at the position that startsWith returns.
            position = StringUtils.startsWith(pinyin, target.toUpperCase());
            if (position >= 0) {
                SearchGameResult item = new SearchGameResult();
                item.setGameId(game.getGameId());
                GameIcon gameIcon = game.getIcon();
                if (gameIcon != null) {
                    item.setIcon(gameIcon.getIcon());
                }
                item.setTitle(getSpannable(title, position, 1));
                result.add(new ViewData(item, 5, ""));
            }
        }
        return result;
    }

    /**
     * Tries four checks in order and returns the first hit: display-name substring, display-name
     * pinyin (Chinese mode only), nickname substring, then nickname pinyin (Chinese mode only). A
     * title hit highlights the title; a nickname hit keeps the plain title and highlights the
     * content. Returns null when nothing matches or both fields are null.
     */
    private ViewData matchUserTarget(SearchUserTarget target, Pattern pattern, String word, boolean isChinese) {
        String title = target.getTitle();
        if (title != null) {
            int position = StringUtils.indexOf(pattern, title);
            if (position >= 0) {
                SearchUserResult result = new SearchUserResult();
                result.setUid(target.getUid());
                result.setTitle(getSpannable(title, position, word.length()));
                result.setAvatar(target.getAvatar());
                return new ViewData<>(result, 2, "");
            } else if (isChinese && target.getTitleX() != null) {
                position = StringUtils.startsWith(target.getTitleX(),
                        word.toUpperCase());
                if (position >= 0) {
                    SearchUserResult result = new SearchUserResult();
                    result.setUid(target.getUid());
                    result.setTitle(getSpannable(title, position, 1));
                    result.setAvatar(target.getAvatar());
                    return new ViewData<>(result, 2, "");
                }
            }
        }
        String description = target.getContent();
        if (description != null) {
            int position = StringUtils.indexOf(pattern, description);
            if (position >= 0) {
                SearchUserResult result = new SearchUserResult();
                result.setUid(target.getUid());
                result.setTitle(target.getTitle());
                result.setContent(getSpannable(description, position, word.length()));
                result.setAvatar(target.getAvatar());
                return new ViewData<>(result, 2, "");
            } else if (isChinese && target.getContentX() != null) {
                position = StringUtils.startsWith(target.getContentX(),
                        word.toUpperCase());
                if (position >= 0) {
                    SearchUserResult result = new SearchUserResult();
                    result.setUid(target.getUid());
                    result.setTitle(target.getTitle());
                    result.setContent(getSpannable(description, position, 1));
                    result.setAvatar(target.getAvatar());
                    return new ViewData<>(result, 2, "");
                }
            }
        }
        return null;
    }

    /**
     * Applies the same substring-then-pinyin order as the user match, but checks only the group
     * name; returns null when the name is null or does not match.
     */
    private ViewData matchGroupTarget(SearchGroupTarget target, Pattern pattern, String word, boolean isChinese) {
        String title = target.getTitle();
        if (title != null) {
            int position = StringUtils.indexOf(pattern, title);
            if (position >= 0) {
                SearchGroupResult result = new SearchGroupResult();
                result.setGid(target.getGid());
                result.setTitle(getSpannable(title, position, word.length()));
                result.setAvatar(target.getAvatar());
                return new ViewData<>(result, 3, "");
            } else if (isChinese && target.getPinyin() != null) {
                position = StringUtils.startsWith(target.getPinyin(),
                        word.toUpperCase());
                if (position >= 0) {
                    SearchGroupResult result = new SearchGroupResult();
                    result.setGid(target.getGid());
                    result.setTitle(getSpannable(title, position, 1));
                    result.setAvatar(target.getAvatar());
                    return new ViewData<>(result, 3, "");
                }
            }
        }
        return null;
    }

    /**
     * Wraps the text with one foreground span over [index, index + length) in mLightColor; setSpan
     * throws IndexOutOfBoundsException if that range passes the end of content. Example: content
     * "hello" with index 1 and length 3 colours "ell".
     */
    private SpannableString getSpannable(String content, int index, int length) {
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(mLightColor);
        spannableString.setSpan(colorSpan, index, index + length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}

/*
 * Turns each incoming chat message into database rows and UI events. onGetMessage finds or builds
 * the chat row, adjusts the message by its target type, and then stores it, counts it or
 * interprets it according to its content type. Operation messages (content type 16) and event
 * messages (content types 9 and 14) are parsed into an IMContent. The event number in that
 * IMContent drives the group member, owner, name and call updates in handlerEvent. Every post
 * helper drops its event when isSync is true, so a sync replay only changes the database. A member
 * change recounts the members and writes that count to the group table before any event goes out.
 */
package com.zennono.hula.im;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.constant.ToType;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.IMContent;
import com.zennono.hula.core.db.model.IMExtend;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.IMParams;
import com.zennono.hula.core.event.CallEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.handler.ChannelHandler;
import com.zennono.hula.core.tools.Prompter;
import com.zennono.hula.core.utils.StringUtils;

/**
 * Holds the shared message path that channel subclasses call; SystemChannelHandler forwards each
 * channel message to onGetMessage.
 */
class IMChannelHandler extends ChannelHandler {

    /**
     * When isSync is true the same database writes happen but no events are posted, no sound is
     * played and no repository check runs. Messages are handled one at a time (they come in on
     * the app's worker threads): each reads the chat row, counts it up and writes it back.
     */
    synchronized void onGetMessage(boolean isSync, IMMessage message) {
        // Notification messages are looked up under one fixed chat id, so they all share a single
        // chat row whatever chatId they carry.
        String lookupId = message.getToType() == ToType.NOTIFICATION ? "system_chat_notification" : message.getChatId();
        Chat session = IMChatDBManager.getInstance().getItem(AppData.getUid(), lookupId);
        // When no row exists, a fresh Chat is used. The exists check further down then decides
        // whether it is inserted or skipped.
        if (session == null) {
            session = new Chat();
        }
        // The chat id and type are overwritten from the message even for an existing row. Target
        // type 9 later resets the chat id again.
        session.setChatId(message.getChatId());
        session.setChatType(message.getToType());
        long sortKey = message.getTime();
        // A missing or invalid time falls back to now. For example, a message time of 0 gives a
        // sort key of System.currentTimeMillis().
        session.setSortKey(sortKey <= 0 ? System.currentTimeMillis() : sortKey);
        // Every incoming message is stored as unread with state 10, whatever its content type.
        message.setRead(false);
        message.setState(10);

        // Repository checks only run for live messages. Target type 1 fills in the sender, type 2
        // records the sender's alias as a member, and type 9 moves the message to the shared
        // notification chat.
        switch (message.getToType()) {
            case 1:
                parseFrom(message);
                if (!isSync) Cache.getUserRepository().check(message.getFrom());
                break;
            case 2:
                if (!isSync) Cache.getGroupRepository().check(message.getChatId());
                // The alias is stored only for a positive sender id whose extend data parses to a
                // non-null IMExtend.
                if (message.getFrom() > 0) {
                    IMExtend imExtend = message.getIMExtend(IMExtend.class);
                    if (imExtend != null) {
                        IMMemberDBManager.getInstance().insertOrUpdate(AppData.getUid(), session.getChatId(), message.getFrom(), imExtend.getAlias());
                    }
                }
                break;
            case 3:
                if (!isSync) Cache.getOfficialRepository().check(session.getChatId());
                break;
            case 9:
                // Both the chat and the message take the fixed id, so the stored message, the chat
                // row and the prompt sound all refer to the same chat.
                session.setChatId("system_chat_notification");
                message.setChatId("system_chat_notification");
                break;
            default:
                break;
        }


        // When ignore is true the chat's last message id is not changed and no chat row is
        // written; only the lighter chat event is posted.
        boolean ignore = false;
        switch (message.getContentType()) {
            // parseOperation returns true on every path, so operation messages are never inserted
            // and never raise the unread count.
            case 16:
                ignore = parseOperation(message);
                break;
            // Content type 2 is stored and counted as unread. A download starts only when the
            // message has a non-empty url.
            case 2:
                IMMessageDBManager.getInstance().insert(AppData.getUid(), message);
                if (!StringUtils.isNullOrEmpty(message.getUrl())) {
                    IM.startDownLoadFile(message);
                }
                session.addUnreadCount();
                break;
            // The value returned by parseContent is not used here, so this chat is always updated
            // and counted as unread.
            case 14:
                IMMessageDBManager.getInstance().insert(AppData.getUid(), message);
                parseContent(isSync, session, message);
                session.addUnreadCount();
                break;
            // Content type 9 is stored only when its event number is positive, and it never raises
            // the unread count.
            case 9:
                ignore = parseContent(isSync, session, message);
                break;
            default:
                // The user id is appended to the message id before storing. For example, moid "m1"
                // with uid 42 becomes "m1_42", and that suffixed id becomes the chat's moId below.
                message.setMoid(message.getMoid() + "_" + AppData.getUid());
                IMMessageDBManager.getInstance().insert(AppData.getUid(), message);
                session.addUnreadCount();
                break;
        }
        if (ignore) {
            postChatEvent(isSync, session);
        } else {
            session.setMoId(message.getMoid());
            // An existing chat row is updated. A new row is inserted only while the chat state is
            // 0, so a chat left with state -1 gets no row and no message event.
            if (IMChatDBManager.getInstance().exists(AppData.getUid(), session.getChatId())) {
                IMChatDBManager.getInstance().updateItem(AppData.getUid(), session);
                postMessageEvent(isSync, session);
            } else if (session.getState() == 0) {
                // The chat setting row is ensured first; insertOrIgnore makes a repeat harmless.
                // The chat row is then inserted with the unread count gathered above.
                ChatSettingDBManager.getInstance().insertOrIgnore(AppData.getUid(), session.getChatId());
                IMChatDBManager.getInstance().insertItem(AppData.getUid(), session, session.getUnreadCount());
                postMessageEvent(isSync, session);
            }
            // The prompt sound plays for any live message that was not ignored, even when no chat
            // row was written.
            if (!isSync){
                Prompter.getInstance().play(message.getChatId(), message.getToType());
            }
        }
    }


    /**
     * Only content types 10 and 14 take their sender from the numeric chat id; the sender stays
     * unchanged for all other content types.
     */
    private void parseFrom(IMMessage message) {
        switch (message.getContentType()) {
            case 10:
            case 14:
                message.setFrom(StringUtils.parseInt(message.getChatId()));
                break;
        }
    }


    /**
     * 处理操作指令，返回 true 表示不更新会话
     */
    private boolean parseOperation(IMMessage message) {
        // With null content, or with any event other than 2042, nothing is written. The method
        // still returns true.
        IMContent content = message.getIMContent();
        if (content != null) {
            // The content is parsed lazily, and the isParsed check keeps the extend data from
            // being parsed twice.
            if (!content.isParsed()) {
                content.parseExtend();
            }
            switch (content.getEvent()) {
                case 2042: // 修改群头像 事件号:2042
                    IMParams imParams = content.getIMParams();
                    // The icon write is skipped when the event carries no params.
                    if (imParams != null) {
                        if (!imParams.isParsed()) {
                            imParams.parseExtend();
                        }
                        IMGroupDBManager.getInstance().setIcon(AppData.getUid(),
                                message.getChatId(), imParams.getIcon());
                    }
                    break;
            }
        }
        return true;
    }


    /**
     * Returns true only when the content exists and its event number is zero or negative. A null
     * content returns false with nothing stored, so the message still updates the chat.
     */
    private boolean parseContent(boolean isSync, Chat session, IMMessage message) {
        boolean ignore = false;
        IMContent content = message.getIMContent();
        if (content != null) {
            if (!content.isParsed()) {
                content.parseExtend();
            }
            if (content.getEvent() > 0) {/// 有事件号则走后面逻辑
                IMMessageDBManager.getInstance().insert(AppData.getUid(), message);
            } else {
                ignore = true;
            }
            // handlerEvent runs even for non-positive events. Among those, only -2000 has a case.
            handlerEvent(isSync, session, content);
        }
        return ignore;
    }


    /**
     * Maps event numbers to member, owner, name and call updates. The member events use
     * content.getArgs(), an array of id arrays; for example, event 2002 with args [[7]] removes
     * member 7.
     */
    private void handlerEvent(boolean isSync, Chat session, IMContent content) {
        switch (content.getEvent()) {
            case 2000:
            case 2001:
            case 2007:
            case 2008:
            case 2009:
            case 20391:
            case 20392:
            case 20401:
            case 20402:
            case 20411:
            case 20412:
                addGroupMember(isSync, session, content.getArgs());
                break;
            case 2002:
            case 2010:
            case 2017:
                removeGroupMember(isSync, session, content.getArgs());
                break;
            case 2018: // 解散群 事件号:2018	系统通知 群聊解散
            case 2016: // 移除本人 事件号:2016
                // The current user's own member row is deleted first. The chat is then forced to
                // state -1 without touching the other member rows.
                IMMemberDBManager.getInstance().delete(AppData.getUid(), session.getChatId(), AppData.getUid());
                removeGroupMember(isSync, session, -1);
                break;
            case 2015: // 你已被设置为管理员 事件号:2015
                IMGroupDBManager.getInstance().setOwner(AppData.getUid(), session.getChatId(), AppData.getUid());
                postOwnerEvent(isSync, session.getChatId(), AppData.getUid());
                break;
            case 2014:
                // The new owner is the first id in the first args row.
                updateGroupOwner(isSync, session.getChatId(), content.getArgs());
                break;
            case 2019: // 修改群信息 事件号:2019
            case 2020: // 修改群名称 事件号:2020
                IMParams imParams = content.getIMParams();
                // The name write and the rename event are skipped when the params are null; this
                // applies to both 2019 and 2020.
                if (imParams != null) {
                    IMGroupDBManager.getInstance().updateGroupName(AppData.getUid(), session.getChatId(), imParams.getName());
                    postRenameEvent(isSync, session.getChatId(), imParams.getName());
                }
                break;
            case 2051: // 忙线
            case 2052: // 未接来电
                // Busy and missed-call events only post a call event; nothing about the call is
                // stored here.
                postCallEvent(isSync);
                break;
            case -2000: // 去除群聊 事件号:-2000
                removeGroupMember(isSync, session, content.getArgs());
                break;
            default:
                break;
        }
    }


    /**
     * A null list does nothing, not even post an event. Each inner array is passed to insertArray
     * as one batch.
     */
    private void addGroupMember(boolean isSync, Chat session, int[][] userList) {
        if (userList != null) {
            for (int[] userId : userList) {
                IMMemberDBManager.getInstance().insertArray(AppData.getUid(), session.getChatId(), userId);
            }
            // The member count is read back from the database after the inserts instead of being
            // added to the old count.
            int count = IMMemberDBManager.getInstance().count(AppData.getUid(), session.getChatId());
            IMGroupDBManager.getInstance().updateMemberCount(AppData.getUid(), session.getChatId(), count);

            // A chat in state -1 is brought back. AppData.deleteSession(2, chatId) runs, and state
            // 0 is then written to both the session and the chat table.
            if (session.getState() == -1) {
                AppData.deleteSession(2, session.getChatId());
                session.setState(0);
                IMChatDBManager.getInstance().updateState(AppData.getUid(), session.getChatId(), 0);
            }
            postAddMemberEvent(isSync, session.getChatId(), session.getState());
        }
    }


    /**
     * The result of deleteArray picks the new chat state. true gives -1 and also calls
     * AppData.deleteSession; false gives 0. A null list does nothing.
     */
    private void removeGroupMember(boolean isSync, Chat session, int[][] userList) {
        if (userList != null) {
            boolean isExist = IMMemberDBManager.getInstance()
                    .deleteArray(AppData.getUid(), session.getChatId(), userList);
            if (isExist) {
                AppData.deleteSession(2, session.getChatId());
            }
            removeGroupMember(isSync, session, isExist ? -1 : 0);
        }
    }


    /**
     * Recounts the members, stores the given state on the session and in the chat table, and then
     * posts the remove event.
     */
    private void removeGroupMember(boolean isSync, Chat session, int state) {
        int count = IMMemberDBManager.getInstance().count(AppData.getUid(), session.getChatId());
        IMGroupDBManager.getInstance().updateMemberCount(AppData.getUid(), session.getChatId(), count);

        session.setState(state);
        IMChatDBManager.getInstance().updateState(AppData.getUid(), session.getChatId(), state);
        postRemoveMemberEvent(isSync, session.getChatId());
    }


    /**
     * Empty or null arrays are skipped. For example, args [[15, 3]] make user 15 the owner; any
     * further ids are ignored.
     */
    private void updateGroupOwner(boolean isSync, String groupId, int[][] userList) {
        if (userList != null && userList.length > 0) {
            int[] userId = userList[0];
            if (userId != null && userId.length > 0) {
                int owner = userId[0];
                IMGroupDBManager.getInstance().setOwner(AppData.getUid(), groupId, owner);
                postOwnerEvent(isSync, groupId, owner);
            }
        }
    }


    private void postRemoveMemberEvent(boolean isSync, String groupId) {
        if (!isSync) {
            IMEvent event = new IMEvent();
            event.setId(1429);
            event.put("groupId", groupId);
            event.put("state", 0);
            postAsyncEvent(event, 1);
        }
    }

    private void postAddMemberEvent(boolean isSync, String groupId, int state) {
        if (!isSync) {
            IMEvent event = new IMEvent();
            event.setId(1428);
            event.put("groupId", groupId);
            event.put("state", state);
            postAsyncEvent(event, 1);
        }
    }

    private void postOwnerEvent(boolean isSync, String chatId, int owner) {
        if (!isSync) {
            IMEvent event = new IMEvent();
            event.setId(1425);
            event.put("groupId", chatId);
            event.put("owner", owner);
            postAsyncEvent(event, 1);
        }
    }

    private void postRenameEvent(boolean isSync, String chatId, String name) {
        if (!isSync) {
            IMEvent event = new IMEvent();
            event.setId(1421);
            event.put("groupId", chatId);
            event.put("groupName", name);
            postAsyncEvent(event, 1);
        }
    }


    /**
     * The call event carries no payload, only its id.
     */
    private void postCallEvent(boolean isSync) {
        if (!isSync) {
            CallEvent event = new CallEvent();
            event.setId(624);
            postAsyncEvent(event, 1);
        }
    }


    /**
     * Posts the chat as it stands after the database write, including its unread count and sort
     * key, so a listener can refresh the row without reading the database.
     */
    private void postMessageEvent(boolean isSync, Chat session) {
        if (!isSync) {
            IMEvent event = new IMEvent();
            event.setId(1403);
            event.put("chatId", session.getChatId());
            event.put("chatType", session.getChatType());
            event.put("moId", session.getMoId());
            event.put("state", session.getState());
            event.put("count", session.getUnreadCount());
            event.put("sortKey", session.getSortKey());
            postAsyncEvent(event, 2);
        }
    }


    /**
     * Used when ignore is true; it carries only the chat id and type, because the last message did
     * not change.
     */
    private void postChatEvent(boolean isSync, Chat session) {
        if (!isSync) {
            IMEvent event = new IMEvent();
            event.setId(1432);
            event.put("chatId", session.getChatId());
            event.put("chatType", session.getChatType());
            postAsyncEvent(event, 2);
        }
    }

}

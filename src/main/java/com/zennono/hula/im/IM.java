/*
 * Static entry point for outgoing chat messages: builder methods stamp a new IMMessage with the
 * current uid, the current time, a read flag and a state, and attach an extend after calling its
 * buildJson. postNewMessage then runs checkChat to create or update the chat row, calls
 * sendMessage, and posts an IMEvent. sendMessage stores client-made messages in the message
 * database and passes each message either to the shared uploader or to the shared sender. Send
 * results come back through onSendResponse. The three worker objects are static, so every caller
 * shares the same in-flight state.
 */
package com.zennono.hula.im;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.IMContent;
import com.zennono.hula.core.db.model.IMExtend;
import com.zennono.hula.core.db.model.IMExtendA;
import com.zennono.hula.core.db.model.IMExtendC;
import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMExtendN;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.tools.MoId;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class IM {

    /**
     * Created once when the class loads and never reassigned in this class; the start methods
     * check them for null, but isSendingOrUploading and isDownloading call them directly.
     */
    private static IMSender mSender = new IMSender();
    private static IMFileUploader mUpLoader = new IMFileUploader();
    private static IMFileDownloader mDownloader = new IMFileDownloader();

    /**
     * The exists check keeps a resend of the same client moid from inserting a second row.
     * Example: a message built by buildImage has content type 5, so it goes to startUploadFile;
     * one from buildText has type 1, so it goes straight to startSendMessage.
     */
    public static void sendMessage(IMMessage message) {
        //写入数据库, 未持久化的临时消息需要存入数据库
        if (MoId.isClient(message.getMoid())) {
            if (!IMMessageDBManager.getInstance().exists(AppData.getUid(), message.getMoid())) {
                IMMessageDBManager.getInstance().insert(AppData.getUid(), message);
            }
        }

        // content types that carry a file are uploaded before sending
        switch (message.getContentType()) {
            case 2:
            case 3:
            case 4:
            case 5:
                startUploadFile(message);
                break;
            // Every other type, including 1, 9, 11, 15, 17 and 25 from the builders below, skips
            // the upload and is sent directly.
            default:
                startSendMessage(message);
        }
    }

    public static void startSendMessage(IMMessage message) {
        if (mSender != null) {
            mSender.send(message);
        }
    }

    public static void startUploadFile(IMMessage message) {
        if (mUpLoader != null) {
            mUpLoader.upload(message);
        }
    }

    public static void startDownLoadFile(IMMessage message) {
        if (mDownloader != null) {
            mDownloader.download(message);
        }
    }

    /**
     * Package-private; ChatChannelHandler.onChannelResponse calls it with the id and result it
     * receives from the channel, and the call is passed to the sender unchanged.
     */
    static void onSendResponse(int moId, int code) {
        if (mSender != null) {
            mSender.onResponse(moId, code);
        }
    }

    /**
     * True while either the sender or the uploader still reports the moid, so a file message
     * counts as busy during both its upload and its send.
     */
    public static boolean isSendingOrUploading(String moId) {
        return mSender.isSending(moId) || mUpLoader.isUploading(moId);
    }

    public static boolean isDownloading(String moId) {
        return mDownloader.isDownloading(moId);
    }

    /**
     * Same as the three-argument buildText except that the moid comes from MoId.create(moId)
     * rather than MoId.get().
     */
    public static IMMessage buildText(int moId, String chatId, int chatType, String content) {

        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.create(moId));
        // Only chat types 1 and 2 set a from type; any other value leaves the IMMessage default in
        // place.
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(1);
        message.setContent(content);
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);

        return message;
    }

    public static IMMessage buildText(String chatId, int chatType, String content) {

        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.get());
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(1);
        message.setContent(content);
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);

        return message;
    }

    /**
     * Returns null for empty content; a null atList gives a null extend, so the message is built
     * without one.
     */
    public static IMMessage buildText(String chatId, int chatType, String content, int[] atList) {
        if (!StringUtils.isEmpty(content)) {
            IMExtend imExtend = buildAtExtend(atList);
            return buildText(chatId, chatType, content, imExtend);
        }
        return null;
    }

    public static IMMessage buildText(String chatId, int chatType, String content, IMExtend imExtend) {

        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.get());
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(1);
        message.setContent(content);
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);
        // Every builder runs buildJson on the extend before attaching it, so whatever buildJson
        // derives reflects the fields set by then.
        if (imExtend != null) {
            imExtend.buildJson();
            message.setIMExtend(imExtend);
        }

        return message;
    }

    /**
     * Unlike the other text builders, this one sets no plain content string, only the IMContent,
     * and it starts in state 10 instead of 0.
     */
    public static IMMessage buildText(String chatId, int chatType, IMContent imContent, IMExtend imExtend) {

        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.get());
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(1);
        if (imContent != null) {
            imContent.buildJson();
            message.setIMContent(imContent);
        }
        if (imExtend != null) {
            imExtend.buildJson();
            message.setIMExtend(imExtend);
        }
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(10);

        return message;
    }

    /**
     * The caller chooses the content type. A blank moId gets a fresh id, and a given one is
     * reused, so a message can be rebuilt under the id it already has. The url is cleared.
     */
    public static IMMessage buildLink(String chatId, int chatType, String moId, String content, int contentType, IMExtend imExtend) {
        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        if (StringUtils.isEmpty(moId)) {
            message.setMoid(MoId.get());
        }else {
            message.setMoid(moId);
        }
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(contentType);
        message.setContent(content);
        message.setUrl(null);
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);
        if (imExtend != null) {
            imExtend.buildJson();
            message.setIMExtend(imExtend);
        }

        return message;
    }

    /**
     * Returns null when audioUrl is empty. A time of 0 or less makes buildAudioExtend return null,
     * so the message carries no duration.
     */
    public static IMMessage buildAudio(String chatId, int chatType, String audioUrl, long time) {
        if (!StringUtils.isEmpty(audioUrl)) {
            IMExtend imExtend = buildAudioExtend(time);
            return buildAudio(chatId, chatType, audioUrl, imExtend);
        }
        return null;
    }

    public static IMMessage buildAudio(String chatId, int chatType, String audioUrl, IMExtend imExtend) {

        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setFile(audioUrl);

        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.get());
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(2);
        // The audio path is stored as the url and content is left unset; content type 2 makes
        // sendMessage route the message through the uploader first.
        message.setUrl(audioUrl);
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);
        if (imExtend != null) {
            imExtend.buildJson();
            message.setIMExtend(imExtend);
        }

        return message;
    }

    /**
     * Content type 15 is not in the 2 to 5 range, so sendMessage sends this url directly with no
     * upload.
     */
    public static IMMessage buildSmilie(String chatId, int chatType, String imageUrl) {

        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.get());
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(15);
        message.setUrl(imageUrl);
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);

        return message;
    }

    /**
     * Returns null when mediaInfo is null or its file does not exist on disk.
     */
    public static IMMessage buildImage(int moId, String chatId, int chatType, MediaInfo mediaInfo, boolean isArtwork) {
        if (mediaInfo != null) {
            if (!FileUtils.exists(mediaInfo.getFile())) {
                return null;
            }
            // buildImageExtend may replace mediaInfo's file with a compressed copy, so the url
            // read later in this method points to that copy whenever isArtwork is false.
            IMExtend imExtend = buildImageExtend(isArtwork, mediaInfo);

            IMMessage message = new IMMessage();
            message.setChatId(chatId);
            message.setMoid(MoId.create(moId));
            setFromType(message, chatType);
            message.setFrom(AppData.getUid());
            message.setToType(chatType);
            message.setTo(chatId);
            message.setContentType(5);
            message.setUrl(mediaInfo.getFile());
            message.setTime(System.currentTimeMillis());
            message.setMsgType(1);
            message.setRead(true);
            message.setState(0);
            if (imExtend != null) {
                imExtend.buildJson();
                message.setIMExtend(imExtend);
            }

            return message;
        }
        return null;
    }

    /**
     * mediaInfo must not be null because its type is read without a check. A media type other than
     * 1 or 2 leaves the content type at the IMMessage default. Any size or duration already on
     * imExtendM is overwritten from mediaInfo.
     */
    public static IMMessage buildMedia(String moId, String chatId, int chatType, MediaInfo mediaInfo, IMExtendM imExtendM) {

        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        if (StringUtils.isEmpty(moId)) {
            message.setMoid(MoId.get());
        }else {
            message.setMoid(moId);
        }
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        // media type 1 is an image, 2 a video
        switch (mediaInfo.getType()) {
            case 1:
                message.setContentType(5);
                break;
            case 2:
                message.setContentType(3);
                break;
        }
        message.setContent(mediaInfo.getSource());
        message.setUrl(mediaInfo.getUrl());
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);
        if (imExtendM != null) {
            imExtendM.setDuration(mediaInfo.getDuration());
            imExtendM.setImageWidth(mediaInfo.getWidth());
            imExtendM.setImageHeight(mediaInfo.getHeight());
            imExtendM.buildJson();
            message.setIMExtend(imExtendM);
        }

        return message;
    }

    /**
     * With isArtwork true, the original file is kept and its measured size is recorded. Otherwise
     * compressBitmap writes a copy to a new IM image path using 800, 800 and 90; its returned
     * array gives the width at index 0 and the height at index 1. The caller's mediaInfo is then
     * pointed at that copy, which changes the caller's object.
     */
    private static IMExtend buildImageExtend(boolean isArtwork, MediaInfo mediaInfo) {
        if (mediaInfo != null) {
            IMExtendM imExtendM = new IMExtendM();
            imExtendM.setArtwork(isArtwork);
            String imagePath;
            if (isArtwork) {
                int[] size = BitmapUtils.getBitmapSize(mediaInfo.getFile());
                imExtendM.setImageWidth(size[0]);
                imExtendM.setImageHeight(size[1]);
            }else {
                imagePath = PathManager.getIMImagePathName();
                int[] size;
                size = BitmapUtils.compressBitmap(mediaInfo.getFile(), imagePath, 800, 800, 90);
                imExtendM.setImageWidth(size[0]);
                imExtendM.setImageHeight(size[1]);
                mediaInfo.setFile(imagePath);
            }

            return imExtendM;
        }

        return null;
    }

    /**
     * Returns null when mediaInfo is null or its file is missing.
     * MediaMetadataRetriever.getFrameAtTime with no argument returns a representative frame, and
     * this method saves it as a JPG thumbnail. The thumbnail path becomes the url, and the video
     * path becomes the content.
     */
    public static IMMessage buildVideo(String chatId, int chatType, MediaInfo mediaInfo) {
        if (mediaInfo != null && FileUtils.exists(mediaInfo.getFile())) {
            IMExtendM imExtend = new IMExtendM();
            imExtend.setDuration(mediaInfo.getDuration());
            imExtend.setImageWidth(mediaInfo.getWidth());
            imExtend.setImageHeight(mediaInfo.getHeight());

            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(mediaInfo.getFile());
            Bitmap bitmap = media.getFrameAtTime();
            String localThumbnailFile = PathManager.getIMImagePathName();
            BitmapUtils.saveImageJPG(localThumbnailFile, bitmap);

            IMMessage message = new IMMessage();
            message.setChatId(chatId);
            message.setMoid(MoId.get());
            setFromType(message, chatType);
            message.setFrom(AppData.getUid());
            message.setToType(chatType);
            message.setTo(chatId);
            message.setContentType(3);
            message.setUrl(localThumbnailFile);
            message.setContent(mediaInfo.getFile());
            message.setTime(System.currentTimeMillis());
            message.setMsgType(1);
            message.setRead(true);
            message.setState(0);
            imExtend.buildJson();
            message.setIMExtend(imExtend);

            return message;
        }
        return null;
    }

    /**
     * Builds a tip with a fixed from -1, from type 2 and to type 2 whatever the chat is. The
     * content is the JSON of an IMContent that holds the event. The state is 10, and the read flag
     * is not set.
     */
    public static IMMessage buildTip(String chatId, int event) {

        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.get());
        message.setFromType(2);
        message.setFrom(-1);
        message.setToType(2);
        message.setTo(chatId);
        message.setContentType(9);
        IMContent content = new IMContent();
        content.setEvent(event);
        message.setContent(content.buildJson());
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setState(10);


        return message;
    }


    /**
     * The gift data lives only in the extend: int0 holds the receiver uid, int1 the gift id, and
     * int2 the price. The content is null.
     */
    public static IMMessage buildGift(String chatId, int chatType, int giftId, int price, int uid) {

        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.get());
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(17);
        message.setContent(null);
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);

        IMExtendA imExtend = new IMExtendA();
        imExtend.setInt0(uid);
        imExtend.setInt1(giftId);
        imExtend.setInt2(price);
        // outside of single chats the receiver is mentioned
        if (chatType != 1) {
            imExtend.setAtList(new int[]{uid});
        }
        imExtend.buildJson();
        message.setIMExtend(imExtend);

        return message;
    }

    /**
     * A moid is made here, so the blank-moid fallback in the private overload applies only when a
     * caller passes an empty moId to the public four-argument version.
     */
    public static IMMessage buildNameCard(String chatId, int chatType, int uid) {
        return buildNameCard(chatId, chatType, MoId.get(), uid);
    }

    /**
     * Returns null when the user cache has no entry for uid. Otherwise the content is the user's
     * union id as a string, and the extend carries the uid, avatar url and nickname.
     */
    public static IMMessage buildNameCard(String chatId, int chatType, String moId, int uid) {
        UserObject object = Cache.getUserRepository().get(uid);
        if (object != null) {
            IMExtend imExtend = buildNCardExtend(uid, object.getAvatarUrl(), object.getNickName());
            return buildNameCard(chatId, chatType, moId, String.valueOf(object.getUnionId()), imExtend);
        }
        return null;
    }

    private static IMMessage buildNameCard(String chatId, int chatType, String moId, String content, IMExtend imExtend) {

        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        if (StringUtils.isEmpty(moId)) {
            message.setMoid(MoId.get());
        }else {
            message.setMoid(moId);
        }
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(11);
        message.setContent(content);
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);
        if (imExtend != null) {
            imExtend.buildJson();
            message.setIMExtend(imExtend);
        }

        return message;
    }

    /**
     * Unlike the other builders, from is given by the caller and from type is set to chatType
     * unchanged, so values other than 1 and 2 are kept. msgType is not set, and the state is 10.
     */
    public static IMMessage buildCall(String chatId, int chatType, int from, boolean isRead, IMExtend imExtend) {

        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.get());
        message.setFromType(chatType);
        message.setFrom(from);
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(25);
        message.setContent(null);
        message.setRead(isRead);
        message.setState(10);
        message.setTime(System.currentTimeMillis());
        if (imExtend != null) {
            imExtend.buildJson();
            message.setIMExtend(imExtend);
        }

        return message;
    }

    /**
     * callType is stored as the extend's code; type and time are stored as given.
     */
    public static IMExtend buildCallExtend(int type, int callType, long time) {
        IMExtendC imExtend = new IMExtendC();
        imExtend.setType(type);
        imExtend.setCode(callType);
        imExtend.setTime(time);

        return imExtend;
    }

    /**
     * A null array gives null; an empty array still gives an extend with an empty list.
     */
    public static IMExtend buildAtExtend(int[] ids) {
        if (ids != null) {
            IMExtend imExtend = new IMExtend();
            imExtend.setAtList(ids);

            return imExtend;
        }

        return null;
    }

    /**
     * Only a positive duration creates an extend; 0 or less gives null.
     */
    public static IMExtend buildAudioExtend(long time) {
        if (time > 0) {
            IMExtendM imExtendM = new IMExtendM();
            imExtendM.setAudioTime(time);
            return imExtendM;
        }

        return null;
    }

    public static IMExtend buildNCardExtend(int uid, String icon, String name) {
        IMExtendN imExtendN = new IMExtendN();
        imExtendN.setUid(uid);
        imExtendN.setIcon(icon);
        imExtendN.setName(name);

        return imExtendN;
    }

    /**
     * Changes the given message in place and returns it. It gets a new moid, the current time,
     * state 0 and the read flag, and buildJson runs again on its existing extend. Its content and
     * content type are kept.
     */
    public static IMMessage rebuild(int moId, String chatId, int chatType, IMMessage message) {

        message.setMoid(MoId.create(moId));
        message.setChatId(chatId);
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        IMExtend ex = message.getIMExtend();
        if (ex != null) {
            ex.buildJson();
        }
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);

        return message;
    }

    /**
     * checkChat runs before sendMessage, so the chat row exists before the message is stored or
     * sent. Example: in a chat that is not yet stored, events 1440 and then 1442 are posted; in an
     * existing chat, 1447 and then 1442.
     */
    public static void postNewMessage(IMMessage message) {
        String chatId = message.getChatId();
        int chatType = message.getToType();
        String moId = message.getMoid();
        long time = message.getTime();
        checkChat(chatId, chatType, moId, time);

        sendMessage(message);

        postMessageEvent(message.getChatId(), message.getMoid(), message.getTime());
    }

    /**
     * The message time is posted under the sortKey key, next to chatId and moId.
     */
    public static void postMessageEvent(String chatId, String moId, long time) {
        IMEvent event = new IMEvent();
        event.setId(1442);
        event.put("chatId", chatId);
        event.put("moId", moId);
        event.put("sortKey", time);
        EventBus.getDefault().post(event);
    }

    /**
     * With no stored chat for this uid, a new row is inserted with unread count 0 and event 1440
     * carries the chat type. Otherwise the row's latest moid and time are updated, and event 1447
     * carries the moid and the time as sortKey.
     */
    public static void checkChat(String chatId, int chatType, String moId, long time) {
        if (!IMChatDBManager.getInstance().exists(AppData.getUid(), chatId)) {
            Chat chat = createChat(chatId, chatType, moId, time);
            IMChatDBManager.getInstance().insertOrUpdate(AppData.getUid(), chat, 0);
            IMEvent event = new IMEvent();
            event.setId(1440);
            event.put("chatId", chatId);
            event.put("chatType", chatType);
            EventBus.getDefault().post(event);
        } else {
            IMChatDBManager.getInstance().updateMessage(AppData.getUid(), chatId, moId, time);
            IMEvent event = new IMEvent();
            event.setId(1447);
            event.put("chatId", chatId);
            event.put("moId", moId);
            event.put("sortKey", time);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Starts the chat with unread count 0, top 0, state 0, and the message time as its sort key.
     */
    public static Chat createChat(String chatId, int chatType, String moId, long time) {
        Chat chat = new Chat();
        chat.setChatId(chatId);
        chat.setChatType(chatType);
        chat.setMoId(moId);
        chat.setUnreadCount(0);
        chat.setSortKey(time);
        chat.setTop(0L);
        chat.setState(0);

        return chat;
    }

    /**
     * Same as the four-argument createChat except that the caller sets the unread count.
     */
    public static Chat createChat(String chatId, int chatType, String moId, long time, int unreadCount) {
        Chat chat = new Chat();
        chat.setChatId(chatId);
        chat.setChatType(chatType);
        chat.setMoId(moId);
        chat.setUnreadCount(unreadCount);
        chat.setSortKey(time);
        chat.setTop(0L);
        chat.setState(0);

        return chat;
    }

    /**
     * Maps 1 to 1 and 2 to 2; any other type returns without touching the message.
     */
    private static void setFromType(IMMessage imMessage, int type) {
        switch (type) {
            case 1:
                imMessage.setFromType(1);
                break;
            case 2:
                imMessage.setFromType(2);
                break;
            default:
                break;
        }
    }

}

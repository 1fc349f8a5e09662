/*
 * Uploads a message's media before the message is sent. upload marks the row with state 1 and
 * uploads the file at the message url. On success that url is replaced with the returned task id.
 * For content type 3, the path held in the content field is uploaded next and replaced the same
 * way. Success stores both values with state 3, posts IMEvent 1405 and passes the message to
 * IM.startSendMessage. A failed step stores state 2 and posts 1405 without sending. A map of
 * in-flight message ids blocks a repeat upload until one of these outcomes removes the id.
 */
package com.zennono.hula.im;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileUploader;
import com.zennono.hula.core.tools.LocalCache;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

class IMFileUploader {

    private LinkedHashMap<String, IMMessage> mUploadingMap = new LinkedHashMap<>();

    synchronized void upload(final IMMessage message) {
        // A repeat call while the message id is still in the map is ignored.
        if (!mUploadingMap.containsKey(message.getMoid())) {
            mUploadingMap.put(message.getMoid(), message);
            IMMessageDBManager.getInstance().updateState(AppData.getUid(),
                    message.getMoid(), 1);
            uploadFile(message.getUrl(), new SimpleFileLoaderListener() {
                @Override
                public void onSuccess(MFile file) {
                    LocalCache.save(file);
                    // The url is replaced only in memory here; the database sees it only in
                    // onUploadSuccess.
                    message.setUrl(file.getTaskId());
                    // 视频还需上传封面
                    if (message.getContentType() == 3) {
                        // The content field is used as a local file path for the second upload. If
                        // that upload fails, the failure event carries the url that was already
                        // replaced.
                        uploadFile(message.getContent(), new SimpleFileLoaderListener() {
                            @Override
                            public void onSuccess(MFile file) {
                                LocalCache.save(file);
                                message.setContent(file.getTaskId());
                                onUploadSuccess(message);
                            }

                            @Override
                            public void onFailed(int errorCode) {
                                onUploadFailed(message);
                            }
                        });
                    } else {
                        onUploadSuccess(message);
                    }
                }

                @Override
                public void onFailed(int errorCode) {
                    onUploadFailed(message);
                }
            });
        }
    }


    /**
     * Each call builds a new FileUploader that targets Server.getFileLoadUrl() and reports to the
     * given listener.
     */
    private void uploadFile(String path, SimpleFileLoaderListener listener) {
        FileUploader uploader = new FileUploader(1);
        uploader.setUrl(Server.getFileLoadUrl());
        uploader.setFilePath(path);
        uploader.setListener(listener);
        uploader.start();
    }


    /**
     * The new url and content are written together with state 3 before the event is posted and
     * sending starts.
     */
    private void onUploadSuccess(IMMessage message) {
        IMMessageDBManager.getInstance().updateMedia(AppData.getUid(),
                message.getMoid(), message.getUrl(), message.getContent(), 3);
        removeUploadingMessage(message.getMoid());
        IMEvent event = new IMEvent();
        event.setId(1405);
        event.put("chatId", message.getChatId());
        event.put("chatType", message.getToType());
        event.put("moId", message.getMoid());
        event.put("url", message.getUrl());
        event.put("content", message.getContent());
        event.put("state", 3);
        EventBus.getDefault().post(event);
        // Sending starts only after the database write and the upload event.
        IM.startSendMessage(message);
    }


    /**
     * The message stays unsent with state 2. Its url and content are whatever the uploads had
     * replaced so far.
     */
    private void onUploadFailed(IMMessage message) {
        IMMessageDBManager.getInstance().updateState(AppData.getUid(),
                message.getMoid(), 2);
        removeUploadingMessage(message.getMoid());
        IMEvent event = new IMEvent();
        event.setId(1405);
        event.put("chatId", message.getChatId());
        event.put("chatType", message.getToType());
        event.put("moId", message.getMoid());
        event.put("content", message.getContent());
        event.put("url", message.getUrl());
        event.put("state", 2);
        EventBus.getDefault().post(event);
    }


    private void removeUploadingMessage(String moId) {
        if (mUploadingMap.containsKey(moId)) {
            mUploadingMap.remove(moId);
        }
    }


    boolean isUploading(String moId) {
        return mUploadingMap.containsKey(moId);
    }
}

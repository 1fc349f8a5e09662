/*
 * Downloads the file behind a received message, with at most one download in flight per message
 * id. The in-flight ids live in a map that is guarded by this object's lock. download marks the
 * message row with state 7, picks a local folder and file name from the content type, and starts a
 * FileDownloader. That downloader's callbacks record state 9 or 8, drop the id from the map, and
 * post an IMEvent with id 1406 on EventBus. isDownloading checks the same map.
 */
package com.zennono.hula.im;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileDownloader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.utils.FileUtils;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

class IMFileDownloader {

    /**
     * Keyed by message id. An entry lives from the start of a download until one of its callbacks
     * removes it.
     */
    private LinkedHashMap<String, IMMessage> mDownloadingMap = new LinkedHashMap<>();

    /**
     * Callbacks run outside this lock and take it again to remove map entries; they may run on
     * another thread.
     */
    synchronized void download(final IMMessage message) {
        // A second call for a message id that is already in flight returns without doing anything.
        if (!mDownloadingMap.containsKey(message.getMoid())) {
            mDownloadingMap.put(message.getMoid(), message);
            IMMessageDBManager.getInstance().updateState(AppData.getUid(),
                    message.getMoid(), 7);
            // The server base url and the message's own url are passed separately to
            // FileDownloader.
            String url = Server.getFileShowUrl();
            String[] info = getFileLoadInfo(message.getUrl(), message.getContentType());
            // info[0] is the target directory and info[1] is the file name, as built by
            // getFileLoadInfo.
            FileDownloader loader = new FileDownloader(url, message.getUrl(), info[0], info[1]);
            loader.setListener(new SimpleFileLoaderListener() {
                @Override
                public void onSuccess(MFile file) {
                    // On success the file goes into LocalCache first. The event then carries the
                    // local file path, state 9 and result true.
                    LocalCache.save(file);
                    IMMessageDBManager.getInstance().updateState(AppData.getUid(),
                            message.getMoid(), 9);
                    removeDownloadingMessage(message.getMoid());
                    IMEvent event = new IMEvent();
                    event.setId(1406);
                    event.put("chatId", message.getChatId());
                    event.put("chatType", message.getToType());
                    event.put("moId", message.getMoid());
                    event.put("url", file.getFilePath());
                    event.put("state", 9);
                    event.put("result", true);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onFailed(int errorCode) {
                    // The error code is not used. The failure event carries state 8 and result
                    // false, and it has no url key.
                    IMMessageDBManager.getInstance().updateState(AppData.getUid(),
                            message.getMoid(), 8);
                    removeDownloadingMessage(message.getMoid());
                    IMEvent event = new IMEvent();
                    event.setId(1406);
                    event.put("chatId", message.getChatId());
                    event.put("chatType", message.getToType());
                    event.put("moId", message.getMoid());
                    event.put("state", 8);
                    event.put("result", false);
                    EventBus.getDefault().post(event);
                }
            });
            loader.start();
        }
    }


    /**
     * Content type 5 goes to images, 2 to audios and 3 to videos, each with a generated name. Any
     * other type goes to file, with a name built from the suffix of the url.
     */
    private String[] getFileLoadInfo(String url, int contentType) {
        String dir, fileName;
        switch (contentType) {
            case 5:
                dir = PathManager.getIMDir("images");
                fileName = PathManager.getImageFileName();
                break;
            case 2:
                dir = PathManager.getIMDir("audios");
                fileName = PathManager.getAudioFileName();
                break;
            case 3:
                dir = PathManager.getIMDir("videos");
                fileName = PathManager.getVideoFileName();
                break;
            default:
                dir = PathManager.getIMDir("file");
                fileName = PathManager.getOtherFileName(FileUtils.getFileSuffix(url));
                break;
        }
        return new String[]{dir, fileName};
    }


    /**
     * Synchronized so that callback threads take the same lock as download when they remove an id.
     */
    private synchronized void removeDownloadingMessage(String moId) {
        if (mDownloadingMap.containsKey(moId)) {
            mDownloadingMap.remove(moId);
        }
    }


    public synchronized boolean isDownloading(String moId) {
        return mDownloadingMap.containsKey(moId);
    }
}

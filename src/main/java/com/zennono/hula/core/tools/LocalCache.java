/*
 * Keeps a mapping in DiskManager from a key, such as a media URL or a download task id, to a local
 * file path, and resolves a URL or path to a file that exists on disk. Keys are namespaced with
 * "file_" because DiskManager may hold other entries. image and video also fall back to
 * PathManager's download path, while audio stops after the cache lookup.
 */
package com.zennono.hula.core.tools;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.cache.DiskManager;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.List;

public class LocalCache {
    private static final String PREFIX = "file_";

    public static void save(List<MediaInfo> list) {
        for (MediaInfo info : list) {
            save(info);
        }
    }

    public static void save(MediaInfo info) {
        save(info.getUrl(), info.getFile());
    }

    public static void save(MFile mFile) {
        save(mFile.getTaskId(), mFile.getFilePath());
    }

    public static void save(String key, String value) {
        // Entries with an empty key are dropped; a null value is passed on to DiskManager
        // unchanged.
        if (!StringUtils.isEmpty(key)) {
            DiskManager.put(PREFIX + key, value);
        }
    }

    public static String get(String key) {
        return DiskManager.get(PREFIX + key);
    }

    /**
     * 查找顺序：当前路径、缓存中存储的路径、根据url生成的下载路径
     */
    public static String image(String file) {
        if (FileUtils.exists(file)) {
            return file;
        }

        // The argument is reused as a cache key, so a URL stored earlier through save(MediaInfo)
        // resolves to the file recorded for it.
        String localFile = get(file);
        if (FileUtils.exists(localFile)) {
            return localFile;
        }

        localFile = PathManager.getImageDownloadPath(file);
        if (FileUtils.exists(localFile)) {
            return localFile;
        }
        // null means none of the three candidate paths exists on disk.
        return null;
    }

    public static String video(String file) {
        if (FileUtils.exists(file)) {
            return file;
        }

        String localFile = get(file);
        if (FileUtils.exists(localFile)) {
            return localFile;
        }

        localFile = PathManager.getVideoDownloadPath(file);
        if (FileUtils.exists(localFile)) {
            return localFile;
        }
        return null;
    }

    public static String audio(String file) {
        if (FileUtils.exists(file)) {
            return file;
        }

        String localFile = get(file);
        if (FileUtils.exists(localFile)) {
            return localFile;
        }
        // Only the argument itself and the cached path are tried for audio, so this returns null
        // when neither exists.
        return null;
    }
}

/*
 * Builds the file-system paths the app reads and writes, and creates their folders on the way.
 * Most paths hang off one of three roots: a fixed folder on shared external storage
 * (getAppExternalDir), the app's private files folder (getFileDir) or the cache folder
 * (getCacheDir). The typed getters append fixed subfolders to a root and call
 * FileUtils.ensureExists before returning. Generated file names join a fixed prefix, the current
 * epoch millisecond and the string from RandomUtils.randomNum(6), then an extension. No state is
 * kept, so each call recomputes its path and re-creates its folder.
 */
package com.zennono.hula.core.tools;

import android.content.Context;
import android.os.Environment;

import com.zennono.hula.core.App;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.RandomUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;

import java.io.File;

public class PathManager {
    /**
     * Returns null only when external storage is both not mounted and removable, so an unmounted
     * but non-removable store still gets a path. Otherwise the result is <external root>/<fixed
     * top folder>/<name>, created if missing.
     */
    public static String getAppExternalDir(String name) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            return null;
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zennono" + File.separator + name;
        FileUtils.ensureExists(path);
        return path;
    }

    /**
     * Uses the same mount test as getAppExternalDir, then returns the system public folder for
     * type, for example Environment.DIRECTORY_PICTURES; unlike the app folders, this one is not
     * created here.
     */
    public static String getExternalPublicDir(String type) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            return null;
        }
        return Environment.getExternalStoragePublicDirectory(type).getAbsolutePath();
    }

    /**
     * Applies the same mount test, then delegates to Context.getExternalFilesDir, which can itself
     * return null, so callers must handle null from either branch.
     */
    public static File getExternalFilesDir(Context context, String type) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            return null;
        }
        return context.getExternalFilesDir(type);
    }

    /**
     * Prefers the internal cache and falls back to the external cache only when the internal one
     * is null or absent; when both are null the result is an empty string.
     */
    private static String getCacheDir(Context context) {
        File dir = context.getCacheDir();
        if (dir == null || !dir.exists()) {
            dir = context.getExternalCacheDir();
        }
        return dir == null ? "" : dir.getPath();
    }

    /**
     * Builds <private files dir>/<dir>/<name>; for example, getConfigDir passes "configs" and a
     * fixed name, giving .../files/configs/<name>.
     */
    public static String getFileDir(Context context, String dir, String name) {
        String path = context.getFilesDir().getPath() + File.separator + dir + File.separator + name;
        FileUtils.ensureExists(path);
        return path;
    }

    public static String getLogsDir() {
        String path = PathManager.getAppExternalDir("hula") + File.separator + "logs";
        FileUtils.ensureExists(path);
        return path;
    }

    /**
     * The yyyyMMddHH pattern changes once per clock hour, so every call within the same hour
     * returns the same path and a new name starts each hour.
     */
    public static String getNewLogPathName() {
        return PathManager.getLogsDir() + File.separator + TimeUtils.getCurrent("yyyyMMddHH") + ".log";
    }

    public static String getConfigDir() {
        return getFileDir(App.getContext(), "configs", "hula");
    }

    public static String getConfigPath(String name) {
        return getConfigDir() + File.separator + name;
    }

    public static String getDownloadDir() {
        String path = PathManager.getAppExternalDir("hula") + File.separator + "download";
        FileUtils.ensureExists(path);
        return path;
    }

    public static String getImageDownloadDir() {
        String path = getDownloadDir() + File.separator + "images";
        FileUtils.ensureExists(path);
        return path;
    }

    public static String getVideoDownloadDir() {
        String path = getDownloadDir() + File.separator + "videos";
        FileUtils.ensureExists(path);
        return path;
    }

    public static String getVideoDownloadPath(String url) {
        return getVideoDownloadDir() + File.separator + getFileDownloadName(url);
    }

    public static String getImageDownloadPath(String url) {
        return getImageDownloadDir() + File.separator + getFileDownloadName(url);
    }

    /**
     * Unlike getImageDownloadPath, the folder comes from the caller as given and is not created
     * here.
     */
    public static String getImageDownloadPath2(String path) {
        return path + File.separator + getImageFileName();
    }

    public static String getImageDownloadPath() {
        return getImageDownloadDir() + File.separator + getImageFileName();
    }

    /**
     * A url that StringUtils.isEmpty rejects yields an empty name, so the download path built from
     * it ends in the separator.
     */
    public static String getFileDownloadName(String url) {
        return StringUtils.isEmpty(url) ? "" : FileUtils.getFileFullName(url);
    }

    public static String getIMDir(String name) {
        String path = getFileDir(App.getContext(), "im", name);
        FileUtils.ensureExists(path);
        return path;
    }

    public static String getIMAudioPathName() {
        return getIMDir("audios") + File.separator + getAudioFileName();
    }

    public static String getIMImagePathName() {
        return getIMDir("images") + File.separator + getImageFileName();
    }

    /**
     * Creates the images folder for one game id under the external app folder and returns the path
     * of pathName inside it; pathName is used as given.
     */
    public static String getSavedGameImage(int mGameId, String pathName) {
        String path = PathManager.getAppExternalDir("hula") + File.separator + "games";
        path += mGameId + File.separator + "images";
        FileUtils.ensureExists(path);
        return path + File.separator + pathName;
    }

    public static String getLocalDir(String name) {
        String path = getFileDir(App.getContext(), "local", name);
        FileUtils.ensureExists(path);
        return path;
    }

    public static String getLocalImagePathName() {
        return getLocalDir("images") + File.separator + getImageFileName();
    }

    public static String getLocalVideoPathName() {
        return getLocalDir("videos") + File.separator + getVideoFileName();
    }

    /**
     * The variable named prefix actually follows the timestamp; for example, millis 1234 with
     * random string 567890 gives hula_audio_1234567890.amr.
     */
    public static String getAudioFileName() {
        String prefix = RandomUtils.randomNum(6);
        return "hula_audio_" + System.currentTimeMillis() + prefix + ".amr";
    }

    public static String getImageFileName() {
        String prefix = RandomUtils.randomNum(6);
        return "hula_image_" + System.currentTimeMillis() + prefix + ".jpg";
    }

    public static String getVideoFileName() {
        String prefix = RandomUtils.randomNum(6);
        return "hula_video_" + System.currentTimeMillis() + prefix + ".mp4";
    }

    /**
     * suffix is appended as given, so it must carry its own dot, for example ".pdf".
     */
    public static String getOtherFileName(String suffix) {
        String prefix = RandomUtils.randomNum(6);
        return "hula_file_" + System.currentTimeMillis() + prefix + suffix;
    }

    public static String getChatBackgroundDir() {
        String path = getFileDir(App.getContext(), "setting", "background");
        FileUtils.ensureExists(path);
        return path;
    }

    public static String getCameraDir(String name) {
        String path = PathManager.getAppExternalDir("hula") + File.separator + "camera";
        path = path + File.separator + name;
        FileUtils.ensureExists(path);
        return path;
    }

    /**
     * Uses the same naming scheme as getImageFileName with a camera prefix, under the external
     * camera/images folder; PhotoManager hands this path to the camera.
     */
    public static String getCameraImagePathName() {
        String prefix = RandomUtils.randomNum(6);
        String name = "hula_camera_" + System.currentTimeMillis() + prefix + ".jpg";
        return getCameraDir("images") + File.separator + name;
    }

    public static String getCameraVideoPathName() {
        String prefix = RandomUtils.randomNum(6);
        String name = "hula_camera_" + System.currentTimeMillis() + prefix + ".mp4";
        return getCameraDir("videos") + File.separator + name;
    }

    /**
     * Returns the folder only if it already exists or mkdirs succeeds; otherwise it returns null,
     * so callers get a File or null rather than a path string.
     */
    public static File getHttpCacheDir() {
        String path = getCacheDir(App.getContext()) + File.separator + "http";
        File file = new File(path);
        if (file.exists() || file.mkdirs()) {
            return file;
        }
        return null;
    }

    public static File getDiskCacheDir() {
        String path = getCacheDir(App.getContext()) + File.separator + "disk";
        File file = new File(path);
        if (file.exists() || file.mkdirs()) {
            return file;
        }
        return null;
    }

    public static String getTempImageDir() {
        String path = getCacheDir(App.getContext()) + File.separator + "temp" + File.separator + "images";
        FileUtils.ensureExists(path);
        return path;
    }

    /**
     * Scaled images are written as PNG into the temp image folder, which clearCache deletes as a
     * whole.
     */
    public static String getScaleImagePathName() {
        String prefix = RandomUtils.randomNum(6);
        String name = "hula_image_" + System.currentTimeMillis() + prefix + ".png";
        return getTempImageDir() + File.separator + name;
    }

    /**
     * Only the temp image folder is removed; the http and disk cache folders are left in place.
     */
    public static void clearCache() {
        FileUtils.tryDeleteDirectory(getTempImageDir());
    }
}

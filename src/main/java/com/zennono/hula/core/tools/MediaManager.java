/*
 * Registers saved image and video files with the Android media store and fills a MediaInfo with
 * their type, path, size and duration. saveImage and saveVideo check that the file exists and read
 * dimensions through BitmapUtils or MediaMetadataRetriever, plus the duration for video. They then
 * insert a row built from getMediaValues and type-specific columns, and broadcast a scan request
 * for the path. create reads the same metadata into a new MediaInfo without touching the media
 * store, and type codes are 1 for image and 2 for video throughout.
 */
package com.zennono.hula.core.tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.zennono.hula.core.R;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.io.File;
import java.io.IOException;

public class MediaManager {

    public static void save(Context context, MFile mFile) {
        // Only file types 1 (image) and 2 (video) are saved; any other type does nothing.
        switch (mFile.getFileType()) {
            case 1:
                MediaManager.saveImage(context, mFile.getFilePath());
                break;

            case 2:
                MediaManager.saveVideo(context, mFile.getFilePath());
                break;
        }
    }

    public static void saveImage(Context context, String filePath) {
        saveImage(context, filePath, null);
    }

    public static void saveVideo(Context context, String filePath) {
        saveVideo(context, filePath, null);
    }

    public static void saveImage(Context context, String filePath,
            MediaInfo mediaInfo) {
        // The description column defaults to the app's hula_label string resource.
        saveImage(context, filePath,
                context.getString(R.string.hula_label), mediaInfo);
    }

    public static void saveVideo(Context context, String filePath,
            MediaInfo mediaInfo) {
        saveVideo(context, filePath,
                context.getString(R.string.hula_label), mediaInfo);
    }

    public static void saveImage(Context context, String filePath,
            String description, MediaInfo mediaInfo) {
        // Every failure, from reading sizes to the provider insert, is caught and printed, so
        // callers get no signal, and a failure before the MediaInfo block leaves mediaInfo as it
        // was.
        try {
            // An empty path or a missing file returns without inserting anything or touching
            // mediaInfo.
            if (!StringUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (!file.exists()) {
                    return;
                }

                // add database
                int[] wh = BitmapUtils.getBitmapSize(filePath);
                ContentValues values = getMediaValues(file);
                // The row gets a fixed MIME type and orientation 0 whatever the file's actual
                // contents.
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.WIDTH, wh[0]);
                values.put(MediaStore.Images.Media.HEIGHT, wh[1]);
                values.put(MediaStore.Images.Media.DESCRIPTION, description);
                values.put(MediaStore.Images.Media.ORIENTATION, 0);
                // DATE_TAKEN is in milliseconds, unlike DATE_ADDED and DATE_MODIFIED from
                // getMediaValues, which are in seconds.
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);
                // The scan broadcast follows the insert so gallery apps pick up the new file.
                notifyAlbum(context, filePath);

                // mediaInfo is filled only after insert returns, with the same width and height
                // written to the row.
                if (mediaInfo != null) {
                    mediaInfo.setType(1);
                    mediaInfo.setFile(filePath);
                    mediaInfo.setWidth(wh[0]);
                    mediaInfo.setHeight(wh[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveVideo(Context context, String filePath,
            String description, MediaInfo mediaInfo) {
        try {
            if (!StringUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (!file.exists()) {
                    return;
                }

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // setDataSource throws if the file cannot be opened as media; that is caught below
                // like any other failure.
                retriever.setDataSource(filePath);
                // The duration is a string of milliseconds, stored as-is in the row and parsed to
                // a long for mediaInfo.
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Width and height arrive already swapped for a 90 or 270 degree rotation, so the
                // row records the displayed orientation.
                int[] wh = getVideoSize(retriever);

                // add database
                ContentValues values = getMediaValues(file);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/3gp");
                values.put(MediaStore.Video.Media.DURATION, duration);
                values.put(MediaStore.Video.Media.WIDTH, wh[0]);
                values.put(MediaStore.Video.Media.HEIGHT, wh[1]);
                values.put(MediaStore.Video.Media.DESCRIPTION, description);
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        values);
                notifyAlbum(context, filePath);

                if (mediaInfo != null) {
                    mediaInfo.setType(2);
                    mediaInfo.setFile(filePath);
                    mediaInfo.setWidth(wh[0]);
                    mediaInfo.setHeight(wh[1]);
                    mediaInfo.setDuration(StringUtils.parseLong(duration));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns [width, height]. A rotation of 90 or 270 swaps the stored sizes, so a 1920x1080
     * stream with rotation 90 gives [1080, 1920]. Missing values fall back to whatever StringUtils.parseInt
     * returns.
     */
    private static int[] getVideoSize(MediaMetadataRetriever retriever) {
        int[] wh = new int[2];

        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        // A rotation of 0 or 180 keeps width and height in their stored order.
        int degree = StringUtils.parseInt(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        if (degree == 90 || degree == 270) {
            wh[0] = StringUtils.parseInt(height);
            wh[1] = StringUtils.parseInt(width);
        } else {
            wh[0] = StringUtils.parseInt(width);
            wh[1] = StringUtils.parseInt(height);
        }
        return wh;
    }

    private static ContentValues getMediaValues(File file) {
        // Columns shared by images and videos: absolute path, a title from
        // FileUtils.getFileShortName, the display name, timestamps and the byte size.
        ContentValues values = new ContentValues();
        String fileName = file.getName();
        String title = FileUtils.getFileShortName(fileName);
        // Seconds since the epoch, as MediaStore uses for these two columns; 12345 ms becomes 12.
        long timeStamp = System.currentTimeMillis() / 1000;
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.DATE_ADDED, timeStamp);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, timeStamp);
        // File.length is in bytes and is 0 for a file that does not exist.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        return values;
    }

    /**
     * Type and file are always set; dimensions and duration are set only when the file exists and
     * the type is 1 or 2, and other fields keep MediaInfo's defaults.
     */
    public static MediaInfo create(int fileType, String filePath) {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setType(fileType);
        mediaInfo.setFile(filePath);
        if (FileUtils.exists(filePath)) {
            switch (fileType) {
                case 1:
                    int[] wh = BitmapUtils.getBitmapSize(filePath);
                    mediaInfo.setWidth(wh[0]);
                    mediaInfo.setHeight(wh[1]);
                    break;

                case 2:
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    // Unlike saveVideo, nothing here catches a failing setDataSource, so the
                    // exception reaches the caller.
                    retriever.setDataSource(filePath);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    int[] wh2 = getVideoSize(retriever);
                    mediaInfo.setWidth(wh2[0]);
                    mediaInfo.setHeight(wh2[1]);
                    mediaInfo.setDuration(StringUtils.parseLong(duration));
                    break;
            }
        }
        return mediaInfo;
    }

    private static void notifyAlbum(Context context, String file) {
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.parse("file://" + file));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Translates the EXIF orientation tag into a rotation in degrees; undefined, normal or
     * mirrored orientations give 0, and so does a file that cannot be read.
     */
    private static int getDegree(String file) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(file);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }
}

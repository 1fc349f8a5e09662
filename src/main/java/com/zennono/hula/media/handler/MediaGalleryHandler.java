/*
 * Builds the gallery's folder list from both images and videos in the media store. Index 0 is an
 * all-items folder holding every row, followed by one folder per bucket name in first-seen order.
 * Images are read first, then videos, and each row goes into the all-items folder and into its
 * bucket folder, with track letting a bucket be shared across both passes. Every folder is then
 * sorted newest first, which interleaves images and videos by add time.
 */
package com.zennono.hula.media.handler;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import com.zennono.hula.media.R;
import com.zennono.hula.media.data.MediaData;
import com.zennono.hula.media.data.MediaDirectory;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaGalleryHandler extends MediaQueryHandler<MediaDirectory> {

    public MediaGalleryHandler(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected ArrayList<MediaDirectory> onQuery(Context context) {
        HashMap<String, Integer> track = new HashMap<>();
        ArrayList<MediaDirectory> result = new ArrayList<>();
        // 开启包含所有资源的文件夹
        String defaultDir = context.getString(R.string.default_gallery_folder);
        MediaDirectory defaultFolder = new MediaDirectory(defaultDir);
        // Cleared up front so the all-items folder reports no play even when it ends up holding
        // only videos or nothing at all.
        defaultFolder.setPlay(false);
        result.add(defaultFolder);
        // 遍历所有图片
        ContentResolver resolver = context.getContentResolver();
        Cursor imageCursor = MediaQueryHelper.queryImages(resolver);
        if (imageCursor != null) {
            while (imageCursor.moveToNext()) {
                String data = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long addTime = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                int width = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                int height = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                String dir = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                MediaData item = new MediaData(data, dir, 1);
                item.setWidth(width);
                item.setHeight(height);
                item.setAddTime(addTime);
                // setCover keeps only the first value, so the all-items cover is the newest image,
                // or the newest video when there are no images.
                defaultFolder.setCover(data);
                defaultFolder.addItem(item);
                // 新文件夹
                if (!track.containsKey(dir)) {
                    MediaDirectory directory = new MediaDirectory(dir);
                    directory.setCover(data);
                    directory.addItem(item);
                    result.add(directory);
                    // 缓存文件夹
                    track.put(dir, result.indexOf(directory));
                } else {
                    // The stored index points into result, which only grows, so it stays valid
                    // across both passes.
                    result.get(track.get(dir)).addItem(item);
                }
            }
            imageCursor.close();
        }
        // 遍历所有视频文件
        Cursor videoCursor = MediaQueryHelper.queryVideos(resolver);
        if (videoCursor != null) {
            while (videoCursor.moveToNext()) {
                String data = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                long addTime = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                long duration = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                int width = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
                int height = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                // Same track map as the image pass: a video whose bucket already has images joins
                // that folder, and its play flag stays false.
                String dir = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                MediaData item = new MediaData(data, dir, 2);
                item.setAddTime(addTime);
                item.setDuration(duration);
                item.setWidth(width);
                item.setHeight(height);
                defaultFolder.setCover(data);
                defaultFolder.addItem(item);
                // 新文件夹
                if (!track.containsKey(dir)) {
                    MediaDirectory directory = new MediaDirectory(dir);
                    directory.setCover(data);
                    directory.addItem(item);
                    result.add(directory);
                    // 缓存文件夹
                    track.put(dir, result.indexOf(directory));
                } else {
                    result.get(track.get(dir)).addItem(item);
                }
            }
            videoCursor.close();
        }
        // 所有的资源列表排序
        for (MediaDirectory directory : result) {
            directory.sortList();
        }
        return result;
    }

}

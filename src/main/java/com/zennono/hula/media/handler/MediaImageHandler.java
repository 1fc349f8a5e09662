/*
 * Builds the image picker's folder list from the media store's images. Index 0 is an all-pictures
 * folder holding every image, followed by one folder per bucket name in first-seen order. Rows
 * arrive newest first, so each folder's items and its cover follow that order without a sort.
 */
package com.zennono.hula.media.handler;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import com.zennono.hula.media.R;
import com.zennono.hula.media.data.MediaData;
import com.zennono.hula.media.data.MediaDirectory;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaImageHandler extends MediaQueryHandler<MediaDirectory> {

    public MediaImageHandler(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected ArrayList<MediaDirectory> onQuery(Context context) {
        HashMap<String, Integer> track = new HashMap<>();
        ArrayList<MediaDirectory> result = new ArrayList<>();
        // 开启包含所有图片的文件夹
        String defaultDir = context.getString(R.string.all_pictures_folder);
        MediaDirectory defaultFolder = new MediaDirectory(defaultDir);
        // Cleared here so that when the query finds no images, the empty all-pictures folder still
        // reports no play; any image added later would clear it anyway.
        defaultFolder.setPlay(false);
        result.add(defaultFolder);
        // 遍历所有图片
        Cursor cursor = MediaQueryHelper.queryImages(context.getContentResolver());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long addTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                String dir = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                // Images carry no duration, so it stays 0 in each item.
                MediaData item = new MediaData(data, dir, 1);
                item.setWidth(width);
                item.setHeight(height);
                item.setAddTime(addTime);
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
                    // Index recorded when the bucket was first seen; result only grows, so it
                    // stays valid.
                    result.get(track.get(dir)).addItem(item);
                }
            }
            cursor.close();
        }
        return result;
    }
}

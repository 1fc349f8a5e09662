/*
 * Builds the video picker's folder list from the media store's videos. Index 0 is an all-videos
 * folder with every video, followed by one folder per bucket name in first-seen order. Rows come
 * newest first, so items and covers follow that order without a sort.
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

public class MediaVideoHandler extends MediaQueryHandler<MediaDirectory> {

    public MediaVideoHandler(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected ArrayList<MediaDirectory> onQuery(Context context) {
        HashMap<String, Integer> track = new HashMap<>();
        ArrayList<MediaDirectory> result = new ArrayList<>();
        //开启包含所有视频的文件夹
        String defaultDir = context.getString(R.string.all_videos_folder);
        MediaDirectory defaultFolder = new MediaDirectory(defaultDir);
        // Unlike the image and gallery handlers, play is left true here; with only type-2 items
        // addItem never clears it, so this folder and every bucket folder report playable.
        result.add(defaultFolder);
        Cursor cursor = MediaQueryHelper.queryVideos(context.getContentResolver());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                long addTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
                int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                String dir = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                MediaData item = new MediaData(data, dir, 2);
                item.setAddTime(addTime);
                item.setDuration(duration);
                item.setWidth(width);
                item.setHeight(height);
                item.setDuration(duration);
                // setCover keeps only the first value, so the all-videos cover is the newest
                // video.
                defaultFolder.setCover(data);
                defaultFolder.addItem(item);
                //新文件夹
                if (!track.containsKey(dir)) {
                    MediaDirectory directory = new MediaDirectory(dir);
                    directory.setCover(data);
                    directory.addItem(item);
                    result.add(directory);
                    //缓存文件夹
                    track.put(dir, result.indexOf(directory));
                } else {
                    // Buckets are keyed by display name, so same-named folders on different paths
                    // share one group; the index stays valid because result only grows.
                    result.get(track.get(dir)).addItem(item);
                }
            }
            cursor.close();
        }
        return result;
    }
}

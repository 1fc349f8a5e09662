/*
 * Groups every audio file in the media store by folder, running on MediaQueryHandler's worker
 * thread. Each row becomes a type-3 MediaData whose folder comes from its path, and the first row
 * seen in a folder becomes its cover. There is no all-items folder and no sort, so folders appear
 * in first-seen order and items keep the cursor's newest-first order.
 */
package com.zennono.hula.media.handler;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.media.data.MediaData;
import com.zennono.hula.media.data.MediaDirectory;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaAudioHandler extends MediaQueryHandler<MediaDirectory> {

    public MediaAudioHandler(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected ArrayList<MediaDirectory> onQuery(Context context) {
        HashMap<String, Integer> track = new HashMap<>();
        ArrayList<MediaDirectory> result = new ArrayList<>();
        // 遍历所有音频
        Cursor cursor = MediaQueryHelper.queryAudios(context.getContentResolver());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The Images.Media constants name the shared data and date-added columns, so they
                // resolve against this audio cursor too.
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long addTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String dir = FileUtils.getFileDir(data);
                MediaData item = new MediaData(data, dir, 3);
                item.setAddTime(addTime);
                item.setDuration(duration);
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
            cursor.close();
        }
        return result;
    }
}

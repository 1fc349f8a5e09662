/*
 * Runs the three media store queries the handlers read from, each over external storage with no
 * filter and sorted by date added, newest first. Each projection must list every column its
 * handler reads by name, because a missing column makes getColumnIndex return -1.
 */
package com.zennono.hula.media.handler;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

public class MediaQueryHelper {

    private static String[] sImageColumns = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
    };

    private static String[] sVideoColumns = new String[]{
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT
    };

    /**
     * Audio asks for no width, height or bucket name; MediaAudioHandler takes the folder from the
     * path instead.
     */
    private static String[] sAudioColumns = new String[]{
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DURATION
    };

    public static Cursor queryImages(ContentResolver resolver) {
        // ContentResolver.query can return null, so every handler checks the cursor before
        // looping.
        return resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                sImageColumns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    public static Cursor queryVideos(ContentResolver resolver) {
        return resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                sVideoColumns, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
    }

    public static Cursor queryAudios(ContentResolver resolver) {
        return resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                sAudioColumns, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }
}

package com.zennono.hula;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

import org.robolectric.fakes.FakeMediaProvider;

/**
 * The phone's media store for the app under Robolectric. Robolectric's own (FakeMediaProvider)
 * keeps every file in one table and answers the images and the videos collections alike with all
 * of them, where a phone's collection holds its own kind alone; this one hands every call on to
 * Robolectric's and keeps each of the two collections to its kind, and takes the app's own files.
 */
public class MediaStoreProvider extends ContentProvider {

    private final FakeMediaProvider mStore = new FakeMediaProvider();

    @Override
    public boolean onCreate() {
        mStore.attachInfo(getContext(), null);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? "image/%"
                : uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? "video/%" : null;
        if (kind != null) {
            selection = DatabaseUtils.concatenateWhere(selection, MediaStore.MediaColumns.MIME_TYPE + " LIKE ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{kind});
        }
        return mStore.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return mStore.getType(uri);
    }

    /**
     * The app targets SDK 28, whose storage lets it name the file it saved itself (_data), which
     * Robolectric's store refuses: the row is made without it, then pointed at that file.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String file = values.getAsString(MediaStore.MediaColumns.DATA);
        if (file == null) {
            return mStore.insert(uri, values);
        }
        ContentValues row = new ContentValues(values);
        row.remove(MediaStore.MediaColumns.DATA);
        Uri inserted = mStore.insert(uri, row);
        ContentValues data = new ContentValues();
        data.put(MediaStore.MediaColumns.DATA, file);
        mStore.update(inserted, data, null, null);
        return inserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mStore.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mStore.update(uri, values, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return mStore.openFile(uri, mode);
    }
}

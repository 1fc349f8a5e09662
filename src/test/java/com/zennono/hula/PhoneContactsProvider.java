package com.zennono.hula;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book for the app under Robolectric, which has no contacts provider: the
 * phone numbers with their contacts' names (Phone.CONTENT_URI), as a user saved them in the
 * phone's contacts app (an insert of NUMBER and DISPLAY_NAME), answered in the order saved.
 */
public class PhoneContactsProvider extends ContentProvider {

    /**
     * Each entry is {number, name}, in the order inserted; nothing is ever removed.
     */
    private final List<String[]> mPhones = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The columns are exactly the projection asked for. Selection, arguments and sort order
        // are not applied, so every saved phone comes back each time.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] phone : mPhones) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Any column other than NUMBER and DISPLAY_NAME comes back null.
                row[i] = projection[i].equals(Phone.NUMBER) ? phone[0]
                        : projection[i].equals(Phone.DISPLAY_NAME) ? phone[1] : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mPhones.add(new String[]{values.getAsString(Phone.NUMBER), values.getAsString(Phone.DISPLAY_NAME)});
        // The appended id is the 1-based count after the insert: the third contact saved gives
        // .../3.
        return Uri.withAppendedPath(uri, String.valueOf(mPhones.size()));
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_TYPE;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted or changed: always 0 rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

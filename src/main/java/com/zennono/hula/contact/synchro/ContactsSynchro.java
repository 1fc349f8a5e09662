package com.zennono.hula.contact.synchro;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.db.mgt.ContactDBManager;
import com.zennono.hula.core.db.model.Contact;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the phone's contacts in batches. All state is static, so only one sync can be in
 * progress at a time, and a new startSync resets the counters of any earlier run.
 */
public class ContactsSynchro {

    /**
     * Held softly so that a caller which goes away without calling stopSync is not kept alive; its
     * messages are then dropped.
     */
    private static SoftReference<Handler> mHandler;

    private static int mTotalCount;
    private static int mSyncCount;
    private static boolean mRunning;

    /**
     * Progress goes to the handler as what codes: 901 done (obj = total), 902 started (obj =
     * total), 903 progress (arg1 = synced, arg2 = total), 904 failed (obj = synced).
     */
    public static void startSync(Handler handler) {
        mHandler = new SoftReference<>(handler);

        mTotalCount = 0;
        mSyncCount = 0;
        mRunning = true;

        readContacts();
    }

    private static void readContacts() {
        AsyncQueryHandler asyncQueryHandler = new ContactsQueryHandler(App.getContext().getContentResolver());
        // 查询字段
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        };
        // Sorting by sort_key gives the map its insertion order, which in turn sets the upload
        // order.
        asyncQueryHandler.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                "sort_key");
    }

    private static class ContactsQueryHandler extends AsyncQueryHandler {
        ContactsQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Keyed by the number with spaces removed, so "138 0000" and "1380000" count as one
            // entry. The first name seen for a number wins.
            LinkedHashMap<String, String> map = new LinkedHashMap<>();

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String key = cursor.getString(0);
                        if (key != null) {
                            key = StringUtils.replaceSpace(key);
                            String value = cursor.getString(1);
                            if (!map.containsKey(key)) {
                                map.put(key, value);
                            }
                        }
                    }
                }
                // Closed here, before super.onQueryComplete is handed the cursor. After this point
                // the cursor must not be read.
                cursor.close();
            }
            // A null cursor yields an empty map, and the run then ends with 901 and a total of 0.
            updateData(map);
            super.onQueryComplete(token, cookie, cursor);
        }
    }

    /**
     * Drops numbers already stored for this user, inserts the rest as unsynced, then uploads every
     * unsynced row. That includes rows left behind by an earlier failed run.
     */
    private static void updateData(LinkedHashMap<String, String> map) {
        List<String> phones = ContactDBManager.getInstance().getPhoneList(AppData.getUid());
        for (int index = 0; index < phones.size(); index++) {
            String phone = phones.get(index);
            if (map.containsKey(phone)) {
                map.remove(phone);
            }
        }

        // Nothing new to insert. 901 is reported with the current total, which is 0 after
        // startSync.
        if (map.size() == 0) {
            mRunning = false;

            Message message = new Message();
            message.what = 901;
            message.obj = mTotalCount;
            postMessage(message);
            return;
        }

        List<Contact> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            Contact contact = new Contact();
            contact.setFid(0);
            contact.setName(entry.getValue());
            contact.setPhone(entry.getKey());
            contact.setFriend(0);
            contact.setSync(false);
            contact.setRegister(false);
            contact.setExtend("");
            contact.setTime(System.currentTimeMillis());
            list.add(contact);
        }
        ContactDBManager.getInstance().insertList(AppData.getUid(), list);

        // The total counts every unsynced row in the database, not only the ones just inserted.
        mTotalCount = ContactDBManager.getInstance().getSyncCount(AppData.getUid(), false);
        if (mTotalCount == 0) {
            mRunning = false;

            Message message = new Message();
            message.what = 901;
            message.obj = mTotalCount;
            postMessage(message);
            return;
        }

        Message msg = new Message();
        msg.what = 902;
        msg.obj = mTotalCount;
        postMessage(msg);

        loopSync();
    }

    /**
     * Uploads at most 50 unsynced rows per request. It recurses from the response callback until
     * none remain, a request fails, or mRunning is cleared by stopSync.
     */
    private static void loopSync() {
        if (!mRunning) {
            return;
        }

        final LinkedHashMap<String, String> map = ContactDBManager.getInstance().getSyncMap(AppData.getUid(), false, 50);
        if (map == null || map.size() == 0) {
            mRunning = false;

            Message msg = new Message();
            msg.what = 903;
            // Sent before each batch, so arg1 counts only completed batches. For example, with 120
            // unsynced rows the values run 0/120, 50/120, 100/120, then 120/120 at the end.
            msg.arg1 = mSyncCount;
            msg.arg2 = mTotalCount;
            postMessage(msg);

            Message message = new Message();
            message.what = 901;
            message.obj = mTotalCount;
            // Sent 1s after the final 903, so the last progress value is seen before completion.
            postMessageDelayed(message);
            return;
        }

        Message msg = new Message();
        msg.what = 903;
        msg.arg1 = mSyncCount;
        msg.arg2 = mTotalCount;
        postMessage(msg);

        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("contact", JsonUtils.toJsonObj(map));
        API.userApi((type, content) -> {
            if (content.isSuccess() && ((ResultRespData) content).isResult()) {
                // Rows are marked synced only after the server confirms. Otherwise the next
                // getSyncMap would return the same batch again.
                ContactDBManager.getInstance().updateSync(AppData.getUid(), map.keySet());
                mSyncCount += map.size();
                loopSync();
            } else {
                // Stops the run. The rows in this batch stay unsynced and are picked up by the
                // next startSync.
                mRunning = false;

                Message message = new Message();
                message.what = 904;
                message.obj = mSyncCount;
                postMessage(message);
            }
        }, (byte) 30, data);
    }

    private static void postMessage(Message message) {
        if (mHandler != null) {
            Handler handler = mHandler.get();
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }

    private static void postMessageDelayed(Message message) {
        if (mHandler != null) {
            Handler handler = mHandler.get();
            if (handler != null) {
                handler.sendMessageDelayed(message, 1000);
            }
        }
    }

    /**
     * Clearing the handler silences all messages, including a response callback that is still in
     * flight. Clearing mRunning stops that callback from starting another batch.
     */
    public static void stopSync() {
        try {
            if (mHandler != null) {
                mHandler.clear();
                mHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTotalCount = 0;
        mSyncCount = 0;
        mRunning = false;
    }
}

/*
 * Watches the contacts content URI and passes each change to a single static listener. The
 * observer hands changes to a static Handler, which calls the listener on the looper of the thread
 * that first loaded this class. register and unregister manage the observer through App.
 */
package com.zennono.hula.core.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;

import com.zennono.hula.core.App;

public class ContactsReceiver {
	private static ContactsListener mContactsListener;
	private static ContactsObserver mContactsObserver;
	private static Uri uri = ContactsContract.Contacts.CONTENT_URI;
	/**
	 * Created once, when the class loads, with that thread's looper. Every change arrives as
	 * message 1, and the message contents are not checked.
	 */
	private static Handler mHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mContactsListener != null) {
				mContactsListener.onContactsChanged();
			}
		}
	};

	private static class ContactsObserver extends ContentObserver {
		ContactsObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (mHandler != null) {
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	public interface ContactsListener {
		void onContactsChanged();
	}

	/**
	 * Replaces the stored listener and observer on every call.
	 */
	public static void register(Context context, ContactsListener listener) {
		mContactsListener = listener;
		mContactsObserver = new ContactsObserver(mHandler);
		App.registerContentObserver(context, uri, mContactsObserver);
	}

	/**
	 * The listener is kept, so a change message already queued still reaches it.
	 */
	public static void unregister(Context context) {
		if (mContactsObserver != null) {
			App.unregisterContentObserver(context, mContactsObserver);
			mContactsObserver = null;
		}
	}
}

/*
 * Holds the pause-completion callback, which keeps the Context given at construction so the
 * handler can read it back in onComplete.
 */
package com.sdk.commplatform;

import android.content.Context;

public class PageCallbackListener {

	/**
	 * 游戏进入暂停状态的回调
	 *
	 */
	public static abstract class OnPauseCompleteListener {

		private Context mContext;

		public OnPauseCompleteListener(Context context) {
			mContext = context;
		}

		public Context getContext( ) {
			return mContext;
		}

		/**
		 * 暂停处理完成时回调
		 */
		public abstract void onComplete();

	}


}

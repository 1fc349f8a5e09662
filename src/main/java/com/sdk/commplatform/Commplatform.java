/*
 * Provides one shared facade that forwards most game-platform calls to a GamePluginServiceBridge.
 * When no bridge exists yet, the facade first starts the plugin Framework, then replays the call
 * on a fresh bridge from the init callback. The shared state is the bridge field and a Context.
 * That Context is captured by the first Init or init call that supplies one, and later decides
 * which Activity's UI thread runs a deferred framework init. On the deferred path an int-returning
 * method returns 0 at once, so the real outcome arrives only through the listeners passed in.
 */
package com.sdk.commplatform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.elrotec.framework.config.ConfigType;
import com.elrotec.framework.foundation.Framework;
import com.elrotec.framework.plugable.Logger;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.BundleInfo;
import com.sdk.commplatform.entry.BundleList;
import com.sdk.commplatform.entry.BuyInfo;
import com.sdk.commplatform.entry.GiftList;
import com.sdk.commplatform.entry.LoginInfo;
import com.sdk.commplatform.entry.LoginStatus;
import com.sdk.commplatform.entry.MyBundleInfo;
import com.sdk.commplatform.entry.MyBundleList;
import com.sdk.commplatform.entry.MyGiftInfo;
import com.sdk.commplatform.entry.MyGiftList;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.PayResultInfo;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.entry.SkuDetail;
import com.sdk.commplatform.entry.UserProfile;
import com.sdk.commplatform.impl.odin.GamePluginServiceBridge;

import java.util.List;

/**
 * Most interface methods come in pairs. The public method checks the bridge and forwards directly,
 * and a private *Framework helper holds the deferred init-then-forward path. A change to one
 * operation usually has to be made in both places. A few operations keep the deferred path inline
 * instead of in a helper.
 */
public class Commplatform implements CommplatformInterface {
	private static final String TAG = "Commplatform";
	private static final int NFLAG_DEFAULT_VALUE = 0;

	/**
	 * Created eagerly when the class loads. The private constructor leaves getInstance as the only
	 * way to reach it, so every caller shares the same bridge and context fields below.
	 */
	private static Commplatform instance = new Commplatform();
	/**
	 * Null until some Framework.init succeeds inside one of the listeners below. While it is
	 * non-null, the public methods forward straight to it. Each successful deferred path assigns a
	 * brand-new bridge here, replacing any earlier one.
	 */
	private GamePluginServiceBridge gamePluginServiceBridge;
	/**
	 * Written only by Init (from appInfo.ctx) and init (from the activity), and only while it is
	 * still null, so the first value stored wins. Several methods read it to pick an Activity for
	 * runOnUiThread. pause, setProfileUpdateListener and setScreenOrientation also pass it to
	 * Framework.init.
	 */
	private Context context;

	private Commplatform() {

	}

	public static Commplatform getInstance() {
		return instance;
	}

	/**
	 * Entry point that answers through a CallbackListener. Both guards below return without
	 * calling anything, so a null callback or a null appInfo produces only a log line and no
	 * result. appInfo.ctx is stored only when no context is held yet. For example, after an
	 * earlier init(activity, ...), that activity stays stored and decides the thread below.
	 */
	@Override
	public void Init(final int nFlag, final AppInfo appInfo,
			final CallbackListener<Integer> callback) {
		if (callback == null) {
			Logger.w(TAG, "Init | no callback");
			return;
		}

		if (appInfo == null) {
			Logger.w(TAG, "Init | appInfo is null");
			return;
		}

		if (this.context == null) {
			this.context = appInfo.ctx;
		}

		Logger.d(TAG, "start init odin.");

		// runOnUiThread runs the work at once if the caller is already on that Activity's UI
		// thread and queues it otherwise. Init can therefore return before initFramework has
		// started.
		if (this.context instanceof Activity) {
			((Activity) this.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initFramework(nFlag, appInfo, callback);
				}
			});
		} else {
			Logger.d(TAG, "ctx is not activity");
			initFramework(nFlag, appInfo, callback);
		}

	}

	/**
	 * Listener-based counterpart of Init. It returns 0 in every case, including a later framework
	 * failure, so the real status is the code given to finishInitProcess. A null activity leaves
	 * the context field unchanged, and a context stored earlier is kept in preference to this
	 * activity.
	 */
	@Override
	public int init(final Activity activity, final AppInfo appInfo,
					final OnInitCompleteListener onInitCompleteListener) {

		if (activity != null && this.context == null) {
			this.context = activity;
		}

		if (this.context instanceof Activity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initFramework4init(activity, appInfo, onInitCompleteListener);
				}
			});
		} else {
			Logger.d(TAG, "ctx is not activity");
			initFramework4init(activity, appInfo, onInitCompleteListener);
		}
		return 0;
	}

	/**
	 * Shared init sequence for Init: a native library load, a framework config, then an
	 * asynchronous Framework.init with the stored context. The caller's callback is answered
	 * either by the bridge's Init on success, or here with -1 and a null payload on failure. On
	 * failure the bridge field stays null.
	 */
	private void initFramework(final int nFlag, final AppInfo appInfo,
			final CallbackListener<Integer> callback) {
		// A failed load of this library is only logged.
		try {
			System.loadLibrary("Dummy");
		} catch (Throwable e) {
			Logger.w(TAG, "load Dummy failed!!!!");
		}

		// Configured before init so the setting is already in place when the framework starts.
		// Only initFramework, initFramework4init and clientInitFramework set this flag; the other
		// deferred paths call Framework.init without setting it.
		Framework.getInstance().config(ConfigType.CheckBuildInPluginExistence, true);
		// Framework.init reports through this listener, so this method returns before the bridge
		// exists. Calls made in that window still see a null bridge and start their own init.
		Framework.getInstance().init(context, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					callback.callback(-1, null);
					return;
				}

				// The bridge is built only after the framework reports success, so a null field
				// means the init is either still pending or failed.
				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.Init(nFlag, appInfo, callback);
			}
		});

	}

	/**
	 * Same sequence as initFramework, but for init(). Failure is reported as -9990 through
	 * finishInitProcess. Success hands the activity, appInfo and listener to the bridge's
	 * lowercase init rather than its Init.
	 */
	private void initFramework4init(final Activity activity, final AppInfo appInfo,
					final OnInitCompleteListener mOnInitCompleteListener) {
		// A failed load of this library is only logged.
		try {
			System.loadLibrary("Dummy");
		} catch (Throwable e) {
			Logger.w(TAG, "load Dummy failed!!!!");
		}

		Framework.getInstance().config(ConfigType.CheckBuildInPluginExistence, true);
		Framework.getInstance().init(context, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init for init failed.");
					mOnInitCompleteListener.finishInitProcess(-9990);
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.init(activity, appInfo, mOnInitCompleteListener);
			}
		});

	}

	/**
	 * Without a bridge this only logs and returns. Unlike most operations it does not start the
	 * framework, so destroy before any successful init does nothing.
	 */
	@Override
	public void destroy() {
		if (gamePluginServiceBridge == null) {
			Logger.w(TAG, "destroy, no service bridge, please init first.");
			return;
		}

		gamePluginServiceBridge.destroy();
	}

	/**
	 * Getters of this kind never start the framework. Before a bridge exists they return a fixed
	 * default, here null, so callers must handle that value.
	 */
	@Override
	public String getAppName() {
		if (gamePluginServiceBridge == null) {
			Logger.w(TAG, "getAppName, no service bridge, please init first.");
			return null;
		}

		return gamePluginServiceBridge.getAppName();
	}

	/**
	 * Deprecated login. With a bridge it forwards at once. Without one it initialises the
	 * framework with ctx and, on success, logs in through a new bridge. If that init fails the
	 * listener receives -13 via finishLoginProcess, so the caller always hears back on that
	 * failure.
	 */
	@Override
	@Deprecated
	public void Login(final Context ctx,
			final MiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
		if (gamePluginServiceBridge != null) {
			gamePluginServiceBridge.Login(ctx, onLoginProcessListener);
			return;
		}

		Logger.w(TAG, "Login, no service bridge, start to init odin.");
		// The passed ctx is used when it is an Activity, otherwise the stored context. Framework init
		// then runs on that activity's UI thread.
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loginFramework(ctx, onLoginProcessListener);
						}
					});
		} else {
			loginFramework(ctx, onLoginProcessListener);
		}

	}

	/**
	 * The ctx passed to Login, not the stored context, is what Framework.init receives, even when
	 * the UI thread was taken from the stored Activity.
	 */
	private void loginFramework(final Context ctx,
			final MiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					onLoginProcessListener.finishLoginProcess(-13);
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.Login(ctx, onLoginProcessListener);
			}
		});
	}

	/**
	 * Bundle-based login using the same lazy pattern as Login. If the framework init fails, the
	 * result listener gets -13 with a null Bundle, the same code Login reports.
	 */
	@Override
	public void LoginEx(final Context ctx, final Bundle param,
			final CallbackListener<Bundle> result) {
		if (gamePluginServiceBridge != null) {
			gamePluginServiceBridge.LoginEx(ctx, param, result);
			return;
		}

		Logger.w(TAG, "Login, no service bridge, start to init odin.");
		// For example, if ctx is an Application and the stored context is an Activity, the work is
		// posted to the stored Activity's thread while Framework.init still receives ctx. If
		// neither is an Activity, the init runs on the calling thread.
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoginExFramework(ctx, param, result);
						}
					});
		} else {
			LoginExFramework(ctx, param, result);
		}

	}

	private void LoginExFramework(final Context ctx, final Bundle param,
			final CallbackListener<Bundle> onLoginProcessListener) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					onLoginProcessListener.callback(-13, null);
					return;
				}

				// Assigning the new bridge to the field before forwarding means LoginEx and every
				// other operation take the direct path from then on.
				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.LoginEx(ctx, param,
						onLoginProcessListener);
			}
		});
	}

	/**
	 * Returns false while no bridge exists. Callers cannot tell that case apart from a running
	 * bridge that reports a logged-out user.
	 */
	@Override
	public boolean isLogined() {
		if (gamePluginServiceBridge == null) {
			Logger.w(TAG, "getLoginUin, no service bridge, please init first.");
			return false;
		}

		return gamePluginServiceBridge.isLogined();
	}

	/**
	 * If there is no bridge and the framework init fails, the failure is only logged and the
	 * logout request is dropped, with no signal to the caller.
	 */
	@Override
	public void Logout(final int nFlag, final Context ctx) {
		if (gamePluginServiceBridge != null) {
			gamePluginServiceBridge.Logout(nFlag, ctx);
			return;
		}

		Logger.w(TAG, "Logout, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							logoutFramework(nFlag, ctx);
						}
					});
		} else {
			logoutFramework(nFlag, ctx);
		}

	}

	/**
	 * nFlag is handed to the bridge's Logout unchanged; this class gives it no meaning of its own.
	 */
	private void logoutFramework(final int nFlag, final Context ctx) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.Logout(nFlag, ctx);
			}
		});
	}

	/**
	 * Returns null until a bridge exists.
	 */
	@Override
	public String getLoginUin() {
		if (gamePluginServiceBridge == null) {
			Logger.w(TAG, "getLoginUin, no service bridge, please init first.");
			return null;
		}

		return gamePluginServiceBridge.getLoginUin();
	}

	/**
	 * Unlike most deferred paths, this one calls Framework.init directly on the calling thread,
	 * with no runOnUiThread hop. With a bridge, the bridge's return code is passed back. Without
	 * one, the method returns 0 before the payment has even started, and a failed init is only
	 * logged.
	 */
	@Override
	public int UniPay(final BuyInfo order, final Context ctx,
			final MiscCallbackListener.OnPayProcessListener onPayProcessListener) {
		if (gamePluginServiceBridge != null) {
			return gamePluginServiceBridge.UniPay(order, ctx,
					onPayProcessListener);
		}

		Logger.w(TAG, "UniPay, no service bridge, start to init odin.");
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.UniPay(order, ctx,
						onPayProcessListener);
			}
		});
		return 0;
	}

	/**
	 * Same shape as UniPay: a direct init on the caller's thread and a 0 return on the deferred
	 * path. Only the bridge method that is finally called differs.
	 */
	@Override
	public int UniPayAsyn(final BuyInfo order, final Context ctx,
			final MiscCallbackListener.OnPayProcessListener onPayProcessListener) {
		if (gamePluginServiceBridge != null) {
			return gamePluginServiceBridge.UniPayAsyn(order, ctx,
					onPayProcessListener);
		}

		Logger.w(TAG, "UniPayAsyn, no service bridge, start to init odin.");
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.UniPayAsyn(order, ctx,
						onPayProcessListener);
			}
		});
		return 0;
	}

	/**
	 * Returns -1 until a bridge exists.
	 */
	@Override
	public int getAppId() {
		if (gamePluginServiceBridge == null) {
			Logger.w(TAG, "getAppId, no service bridge, please init first.");
			return -1;
		}

		return gamePluginServiceBridge.getAppId();
	}

	/**
	 * Returns LoginStatus.NotLogin until a bridge exists, the same answer a logged-out session
	 * would give.
	 */
	@Override
	public LoginStatus getLoginStatus() {
		if (gamePluginServiceBridge == null) {
			Logger.w(TAG,
					"getLoginStatus, no service bridge, please init first.");
			return LoginStatus.NotLogin;
		}

		return gamePluginServiceBridge.getLoginStatus();
	}

	/**
	 * Before a bridge exists this returns an empty string rather than null, unlike getLoginUin and
	 * getAppName.
	 */
	@Override
	public String getSessionId() {
		if (gamePluginServiceBridge == null) {
			Logger.w(TAG,
					"getSessionId, no service bridge, please init first.");
			return "";
		}

		return gamePluginServiceBridge.getSessionId();
	}

	/**
	 * Extended payment that uses the UI-thread hop. On the deferred path, the 0 return only means
	 * the init was scheduled. The PayResult reaches payListener only if the framework starts and
	 * the new bridge processes the payment.
	 */
	@Override
	public int UniPayExt(final Payment payment, final Context ctx,
			final CallbackListener<PayResult> payListener) {
		if (gamePluginServiceBridge != null) {
			return gamePluginServiceBridge.UniPayExt(payment, ctx, payListener);
		}

		Logger.w(TAG, "UniPayExt, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							unipayExtFramework(payment, ctx, payListener);
						}
					});
		} else {
			unipayExtFramework(payment, ctx, payListener);
		}

		return 0;
	}

	private void unipayExtFramework(final Payment payment, final Context ctx,
			final CallbackListener<PayResult> payListener) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge
						.UniPayExt(payment, ctx, payListener);
			}
		});
	}

	/**
	 * Returns the bridge's code when a bridge exists, otherwise 0 after scheduling the init. The
	 * PaymentState is delivered only through paymentListener, and a failed init leaves that
	 * listener uncalled.
	 */
	@Override
	public int queryPayment(final QueryPayment queryPayment, final Context ctx,
			final CallbackListener<PaymentState> paymentListener) {
		if (gamePluginServiceBridge != null) {
			return gamePluginServiceBridge.queryPayment(queryPayment, ctx,
					paymentListener);
		}

		Logger.w(TAG, "UniPayExt, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							queryPaymentFramework(queryPayment, ctx,
									paymentListener);
						}
					});
		} else {
			queryPaymentFramework(queryPayment, ctx, paymentListener);
		}

		return 0;
	}

	private void queryPaymentFramework(final QueryPayment queryPayment,
			final Context ctx,
			final CallbackListener<PaymentState> paymentListener) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.queryPayment(queryPayment, ctx,
						paymentListener);
			}
		});
	}

	/**
	 * Takes no Context, so both the thread choice and the Framework.init argument come from the
	 * stored context. If neither Init nor init has stored one, Framework.init is called with null.
	 */
	@Override
	public void pause(final PageCallbackListener.OnPauseCompleteListener mOnPauseCompleteListener) {
		if (gamePluginServiceBridge != null) {
			gamePluginServiceBridge.pause(mOnPauseCompleteListener);
			return;
		}

		Logger.w(TAG, "pause, no service bridge, start to init odin.");
		if (this.context instanceof Activity) {
			((Activity) this.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pauseFramework(mOnPauseCompleteListener);
				}
			});
		} else {
			pauseFramework(mOnPauseCompleteListener);
		}

	}

	private void pauseFramework(
			final PageCallbackListener.OnPauseCompleteListener mOnPauseCompleteListener) {
		Framework.getInstance().init(this.context, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.pause(mOnPauseCompleteListener);
			}
		});
	}

	/**
	 * Both listeners are forwarded untouched, and which one fires is decided by the bridge. On the
	 * deferred path, neither is called if the framework init fails.
	 */
	@Override
	public void gameResumeOrExit(final Context ctx,
			final CallbackListener<Integer> resumeListener,
			final CallbackListener<Integer> exitListener) {
		if (gamePluginServiceBridge != null) {
			gamePluginServiceBridge
					.gameResumeOrExit(ctx, resumeListener, exitListener);
			return;
		}

		Logger.w(TAG, "gameResumeOrExit, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							gameResumeOrExitFramework(ctx, resumeListener,
									exitListener);
						}
					});
		} else {
			gameResumeOrExitFramework(ctx, resumeListener, exitListener);
		}

	}

	private void gameResumeOrExitFramework(final Context ctx,
			final CallbackListener<Integer> resumeListener,
			final CallbackListener<Integer> exitListener) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.gameResumeOrExit(ctx, resumeListener,
						exitListener);
			}
		});

	}

	/**
	 * When a bridge exists, its return code comes back directly. Otherwise the method returns 0
	 * after scheduling, and the bundle list arrives only through callback.
	 */
	@Override
	public int getBundleInfo(final Context ctx,
			final CallbackListener<BundleList<BundleInfo>> callback) {
		if (gamePluginServiceBridge != null) {
			return gamePluginServiceBridge.getBundleInfo(ctx, callback);
		}

		Logger.w(TAG, "getBundleInfo, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getBundleInfoFramework(ctx, callback);
						}
					});
		} else {
			getBundleInfoFramework(ctx, callback);
		}

		return 0;
	}

	private void getBundleInfoFramework(final Context ctx,
			final CallbackListener<BundleList<BundleInfo>> callback) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.getBundleInfo(ctx, callback);
			}
		});
	}

	/**
	 * bundleId and priceObjId are not checked here, so null or empty values reach the bridge
	 * unchanged on both paths.
	 */
	@Override
	public int subscribeBundle(final Context ctx, final String bundleId,
			final String priceObjId,
			final CallbackListener<Integer> callback) {
		if (gamePluginServiceBridge != null) {
			return gamePluginServiceBridge.subscribeBundle(ctx, bundleId,
					priceObjId, callback);
		}

		Logger.w(TAG,
				"subscribeBundle, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							subscribeBundleFramework(ctx, bundleId,
									priceObjId, callback);
						}
					});
		} else {
			subscribeBundleFramework(ctx, bundleId, priceObjId, callback);
		}

		return 0;
	}

	private void subscribeBundleFramework(final Context ctx,
			final String bundleId, final String priceObjId,
			final CallbackListener<Integer> callback) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.subscribeBundle(ctx, bundleId,
						priceObjId, callback);
			}
		});

	}

	/**
	 * type is forwarded as given on both paths; the list comes back only through callback.
	 */
	@Override
	public int getMyBundle(final Context ctx, final int type,
			final CallbackListener<MyBundleList<MyBundleInfo>> callback) {
		if (gamePluginServiceBridge != null) {
			return gamePluginServiceBridge.getMyBundle(ctx, type, callback);
		}

		Logger.w(TAG, "getMyBundle, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getMyBundleFramework(ctx, type, callback);
						}
					});
		} else {
			getMyBundleFramework(ctx, type, callback);
		}

		return 0;

	}

	private void getMyBundleFramework(final Context ctx, final int type,
			final CallbackListener<MyBundleList<MyBundleInfo>> callback) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.getMyBundle(ctx, type, callback);
			}
		});
	}

	/**
	 * Debug settings also go through the lazy path. Calling this before Init therefore starts the
	 * framework itself, without setting the CheckBuildInPluginExistence config that Init applies.
	 */
	@Override
	public void SetDebugMode(final Context ctx, final boolean debug,
			final int rsaId, final int urlId) {
		if (gamePluginServiceBridge != null) {
			gamePluginServiceBridge.SetDebugMode(ctx, debug, rsaId,
					urlId);
			return;
		}

		Logger.w(TAG, "SetDebugMode, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setDebugModeFramework(ctx, debug, rsaId,
									urlId);
						}
					});
		} else {
			setDebugModeFramework(ctx, debug, rsaId, urlId);
		}

	}

	private void setDebugModeFramework(final Context ctx,
			final boolean isDebugMode, final int indexRsa, final int indexUrl) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.SetDebugMode(ctx, isDebugMode, indexRsa,
						indexUrl);
			}
		});
	}

	/**
	 * Returns the bridge's code, or 0 after scheduling. The SkuDetail list comes only through
	 * callback.
	 */
	@Override
	public int getSkuDetails(final Context ctx,
			final CallbackListener<List<SkuDetail>> callback) {
		if (gamePluginServiceBridge != null) {
			return gamePluginServiceBridge.getSkuDetails(ctx, callback);
		}

		Logger.w(TAG, "getSkuDetails, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getSkuDetailsFramework(ctx, callback);
						}
					});
		} else {
			getSkuDetailsFramework(ctx, callback);
		}

		return 0;
	}

	private void getSkuDetailsFramework(final Context ctx,
			final CallbackListener<List<SkuDetail>> callback) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.getSkuDetails(ctx, callback);
			}
		});
	}

	/**
	 * Unlike Init, the bridge check comes before the appInfo guard, so with a bridge a null
	 * appInfo is passed through to the bridge. Without a bridge, a null appInfo returns silently
	 * and the callback is never invoked. appInfo.ctx drives the thread choice but is never written
	 * to the context field.
	 */
	@Override
	public void ClientInit(final int nFlag, final AppInfo appInfo, final String country,
			final CallbackListener<Integer> callback) {
		if (gamePluginServiceBridge != null) {
			gamePluginServiceBridge.ClientInit(nFlag, appInfo, country, callback);
			return;
		}

		if (appInfo == null) {
			Logger.w(TAG, "ClientInit | appInfo is null");
			return;
		}

		Logger.w(TAG, "ClientInit, no service bridge, start to init odin.");
		if (appInfo.ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (appInfo.ctx instanceof Activity ? appInfo.ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							clientInitFramework(nFlag, appInfo, country, callback);
						}
					});
		} else {
			clientInitFramework(nFlag, appInfo, country, callback);
		}

	}

	/**
	 * Sets CheckBuildInPluginExistence like initFramework but skips the library load, and passes
	 * appInfo.getCtx() to Framework.init. A failed init is only logged, and the callback hears
	 * nothing.
	 */
	private void clientInitFramework(final int nFlag, final AppInfo appInfo, final String country,
			final CallbackListener<Integer> callback) {
		Framework.getInstance().config(ConfigType.CheckBuildInPluginExistence,
				true);
		Framework.getInstance().init(appInfo.getCtx(), new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.ClientInit(nFlag, appInfo,
						country, callback);
			}
		});

	}

	/**
	 * Client-side login through the same lazy pattern. On the deferred path, a failed framework
	 * init is only logged; unlike Login, the listener is not given -13.
	 */
	@Override
	public void ClientLogin(final Context ctx,
			final MiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
		if (gamePluginServiceBridge != null) {
			gamePluginServiceBridge
					.ClientLogin(ctx, onLoginProcessListener);
			return;
		}
		Logger.w(TAG, "ClientInit, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							clientLoginFramework(ctx, onLoginProcessListener);
						}
					});
		} else {
			clientLoginFramework(ctx, onLoginProcessListener);
		}

	}

	private void clientLoginFramework(final Context ctx,
			final MiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.ClientLogin(ctx, onLoginProcessListener);
			}
		});

	}

	/**
	 * Forwards the Bundle unchanged together with an OnClientLoginProcessListener, a different
	 * listener type from the one Login and ClientLogin use.
	 */
	@Override
	public void ClientLogin4HiGame(final Context ctx, final Bundle bundle,
			final MiscCallbackListener.OnClientLoginProcessListener onClientLoginProcessListener) {
		if (gamePluginServiceBridge != null) {
			gamePluginServiceBridge.ClientLogin4HiGame(ctx, bundle, onClientLoginProcessListener);
			return;
		}
		Logger.w(TAG, "ClientInit, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							clientLogin4HiGameFramework(ctx, bundle,
									onClientLoginProcessListener);
						}
					});
		} else {
			clientLogin4HiGameFramework(ctx, bundle,
					onClientLoginProcessListener);
		}

	}

	private void clientLogin4HiGameFramework(final Context ctx,
			final Bundle bundle,
			final MiscCallbackListener.OnClientLoginProcessListener onClientLoginProcessListener) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.ClientLogin4HiGame(ctx, bundle,
						onClientLoginProcessListener);
			}
		});
	}

	/**
	 * Login that yields LoginInfo through a CallbackListener. On the deferred path, a failed
	 * framework init leaves callbackListener uncalled, unlike Login and LoginEx, which report -13.
	 */
	@Override
	public void LoginService(final Context ctx,
			final CallbackListener<LoginInfo> callbackListener) {
		if (gamePluginServiceBridge != null) {
			gamePluginServiceBridge.LoginService(ctx, callbackListener);
			return;
		}
		Logger.w(TAG, "LoginService, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loginServiceFramework(ctx, callbackListener);
						}
					});
		} else {
			loginServiceFramework(ctx, callbackListener);
		}

	}

	private void loginServiceFramework(final Context ctx,
			final CallbackListener<LoginInfo> callbackListener) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.LoginService(ctx, callbackListener);
			}
		});
	}

	/**
	 * Deferred helper that forwards param and callback to the bridge's subscribePkg once the
	 * framework has started.
	 */
	private void subscribePkgFramework(final Context ctx, final Bundle param,
			final CallbackListener<Bundle> callback) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.subscribePkg(ctx, param, callback);
			}
		});
	}

	/**
	 * Has no Context parameter, so without a bridge the framework is started with the stored
	 * context, and the listener is registered on the new bridge only after init succeeds. This
	 * class keeps no reference to the listener, so if the init fails the registration is lost.
	 */
	@Override
	public void setProfileUpdateListener(final CallbackListener<UserProfile> listener) {
		if (gamePluginServiceBridge != null) {
			gamePluginServiceBridge.setProfileUpdateListener(listener);
			return;
		}
		Logger.w(TAG,
				"setProfileUpdateListener, no service bridge, start to init odin.");
		if (this.context instanceof Activity) {
			((Activity) (this.context)).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setProfileUpdateListenerFrameork(listener);
				}
			});
		} else {
			setProfileUpdateListenerFrameork(listener);
		}

	}

	private void setProfileUpdateListenerFrameork(final CallbackListener<UserProfile> listener) {
		Framework.getInstance().init(this.context, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.setProfileUpdateListener(listener);
			}
		});
	}

	/**
	 * Returns the bridge's code or 0. The profile Bundle arrives only through callback.
	 */
	@Override
	public int getProfile(final Context ctx, final CallbackListener<Bundle> callback) {
		if (gamePluginServiceBridge != null) {
			return gamePluginServiceBridge.getProfile(ctx, callback);
		}

		Logger.w(TAG, "getProfile, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getProfileFramework(ctx, callback);
						}
					});
		} else {
			getProfileFramework(ctx, callback);
		}
		return 0;
	}

	private void getProfileFramework(final Context ctx, final CallbackListener<Bundle> callback) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.getProfile(ctx, callback);
			}
		});
	}

	/**
	 * type, appID, pageNo and pageSize are not checked here; the bridge receives them exactly as
	 * given on both paths.
	 */
	@Override
	public int getGiftList(final Context ctx, final int type, final String appID,
			final int pageNo, final int pageSize, final CallbackListener<GiftList<Bundle>> callback) {
		if (gamePluginServiceBridge != null) {
			return gamePluginServiceBridge.getGiftList(ctx, type, appID, pageNo, pageSize, callback);
		}

		Logger.w(TAG, "getGiftList, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getGiftListFramework(ctx, type, appID, pageNo, pageSize, callback);
						}
					});
		} else {
			getGiftListFramework(ctx, type, appID, pageNo, pageSize, callback);
		}
		return 0;
	}

	private void getGiftListFramework(final Context ctx, final int type, final String appID,
									  final int pageNo, final int pageSize,
									  final CallbackListener<GiftList<Bundle>> callback) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.getGiftList(ctx, type, appID, pageNo, pageSize, callback);
			}
		});
	}

	/**
	 * appID and giftID go to the bridge as given, and the String result comes only through
	 * callback.
	 */
	@Override
	public int getGift(final Context ctx, final String appID, final String giftID,
			final CallbackListener<String> callback) {
		if (gamePluginServiceBridge != null) {
			return gamePluginServiceBridge.getGift(ctx, appID, giftID, callback);
		}

		Logger.w(TAG, "getGift, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getGiftFramework(ctx, appID, giftID, callback);
						}
					});
		} else {
			getGiftFramework(ctx, appID, giftID, callback);
		}
		return 0;
	}

	private void getGiftFramework(final Context ctx, final String appID, final String giftID,
			final CallbackListener<String> callback) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.getGift(ctx, appID, giftID, callback);
			}
		});
	}

	/**
	 * Paged listing of the user's gifts, with pageNo and pageSize forwarded unchanged. Not to be
	 * confused with getMyGift further down, which takes a type instead of paging values.
	 */
	@Override
	public int getMyGifts(final Context ctx, final int pageNo, final int pageSize,
			final CallbackListener<GiftList<Bundle>> callback) {
		if (gamePluginServiceBridge != null) {
			return gamePluginServiceBridge.getMyGifts(ctx, pageNo, pageSize, callback);
		}

		Logger.w(TAG, "getMyGifts, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getMyGiftsFramework(ctx, pageNo, pageSize, callback);
						}
					});
		} else {
			getMyGiftsFramework(ctx, pageNo, pageSize, callback);
		}
		return 0;
	}

	private void getMyGiftsFramework(final Context ctx, final int pageNo, final int pageSize,
			final CallbackListener<GiftList<Bundle>> callback) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.getMyGifts(ctx, pageNo, pageSize, callback);
			}
		});
	}

	/**
	 * subVIP and unSubVIP are mirror images: same lazy pattern, same Integer callback, and the
	 * same 0 return while the init is pending.
	 */
	@Override
	public int subVIP(final Context ctx, final CallbackListener<Integer> callback) {
		if (gamePluginServiceBridge != null) {
			return gamePluginServiceBridge.subVIP(ctx, callback);
		}

		Logger.w(TAG, "subVIP, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							subVIPFramework(ctx, callback);
						}
					});
		} else {
			subVIPFramework(ctx, callback);
		}
		return 0;
	}

	private void subVIPFramework(final Context ctx, final CallbackListener<Integer> callback) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.subVIP(ctx, callback);
			}
		});
	}

	@Override
	public int unSubVIP(final Context ctx, final CallbackListener<Integer> callback) {
		if (gamePluginServiceBridge != null) {
			return gamePluginServiceBridge.unSubVIP(ctx, callback);
		}

		Logger.w(TAG, "unSubVIP, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							unSubVIPFramework(ctx, callback);
						}
					});
		} else {
			unSubVIPFramework(ctx, callback);
		}
		return 0;
	}

	private void unSubVIPFramework(final Context ctx, final CallbackListener<Integer> callback) {
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.unSubVIP(ctx, callback);
			}
		});
	}

	/**
	 * The explicit Commplatform.this qualifiers reach the same singleton fields as the unqualified
	 * access used elsewhere. The deferred helper receives appId and packageName under the names
	 * gameId and packageId.
	 */
	@Override
	public int validApp(final Context ctx, final String appId, final String packageName, final String keyHash,
			final CallbackListener<Integer> callback) {

		if (this.gamePluginServiceBridge != null) {
			return this.gamePluginServiceBridge.validApp(ctx, appId, packageName, keyHash, callback);
		}
		Logger.w(TAG, "validApp, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context)).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Commplatform.this.validAppFramework(ctx, appId, packageName, keyHash, callback);
				}
			});
		} else {
			this.validAppFramework(ctx, appId, packageName, keyHash, callback);
		}
		return 0;
	}

	/**
	 * The parameter named context shadows the field, so Framework.init here receives the ctx
	 * argument given to validApp, not the stored context.
	 */
	private void validAppFramework(final Context context, final String gameId, final String packageId,
			final String keyHash, final CallbackListener<Integer> callback) {
		Framework.getInstance().init(context, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				Commplatform.this.gamePluginServiceBridge = new GamePluginServiceBridge();
				Commplatform.this.gamePluginServiceBridge.validApp(context, gameId, packageId, keyHash, callback);
			}
		});
	}

	/**
	 * Returns nothing, so on both paths the subscription state is reported only through callback.
	 */
	@Override
	public void querySubscription(final Context ctx, final Bundle param,
			final CallbackListener<Bundle> callback) {
		if (this.gamePluginServiceBridge != null) {
			this.gamePluginServiceBridge.querySubscription(ctx, param, callback);
			return;
		}

		Logger.w(TAG, "querySubscription, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context)).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Commplatform.this.querySubscriptionFramework(ctx, param, callback);
				}
			});
		} else {
			this.querySubscriptionFramework(ctx, param, callback);
		}
	}

	/**
	 * As in validAppFramework, the context parameter shadows the field, so the caller's ctx is
	 * used for both the init and the query.
	 */
	private void querySubscriptionFramework(final Context context, final Bundle param,
			final CallbackListener<Bundle> callback) {
		Framework.getInstance().init(context, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				Commplatform.this.gamePluginServiceBridge = new GamePluginServiceBridge();
				Commplatform.this.gamePluginServiceBridge.querySubscription(context, param, callback);
			}
		});
	}

	/**
	 * Takes a type and yields MyGiftList<MyGiftInfo>, unlike getMyGifts, which pages a
	 * GiftList<Bundle>.
	 */
	@Override
	public int getMyGift(final Context ctx, final int type, final CallbackListener<MyGiftList<MyGiftInfo>> callback) {
		if (gamePluginServiceBridge != null) {
			return gamePluginServiceBridge.getMyGift(ctx, type, callback);
		}

		Logger.w(TAG, "getMyGift, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getMyGiftFramework(ctx, type, callback);
						}
					});
		} else {
			getMyGiftFramework(ctx, type, callback);
		}
		return 0;
	}

	private void getMyGiftFramework(final Context context, final int type,
									  final CallbackListener<MyGiftList<MyGiftInfo>> callback) {
		Framework.getInstance().init(context, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.getMyGift(context, type, callback);
			}
		});
	}

	/**
	 * On the deferred path this returns 0, and the code the bridge's enterUserSetting later
	 * returns is discarded inside the listener.
	 */
	@Override
	public int enterUserSetting(final Context ctx) {
		if (gamePluginServiceBridge != null) {
			return gamePluginServiceBridge.enterUserSetting(ctx);
		}

		Logger.w(TAG, "enterUserSetting, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							enterUserSettingFramework(ctx);
						}
					});
		} else {
			enterUserSettingFramework(ctx);
		}
		return 0;
	}

	private void enterUserSettingFramework(final Context context) {
		Framework.getInstance().init(context, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.enterUserSetting(context);
			}
		});
	}

	/**
	 * Takes no listener, so on the deferred path the caller cannot tell whether the framework
	 * started or the bridge was reached.
	 */
	@Override
	public void getChannelInfo(final Context ctx, final Bundle bundle) {
		if (gamePluginServiceBridge != null) {
			gamePluginServiceBridge.getChannelInfo(ctx, bundle);
			return;
		}

		Logger.w(TAG, "enterUserSetting, no service bridge, start to init odin.");
		if (ctx instanceof Activity || this.context instanceof Activity) {
			((Activity) (ctx instanceof Activity ? ctx : this.context))
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getChannelInfoFramework(ctx, bundle);
						}
					});
		} else {
			getChannelInfoFramework(ctx, bundle);
		}
	}

	private void getChannelInfoFramework(final Context context, final Bundle param) {
		Framework.getInstance().init(context, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				gamePluginServiceBridge = new GamePluginServiceBridge();
				gamePluginServiceBridge.getChannelInfo(context, param);
			}
		});
	}

	/**
	 * Calls Framework.init directly on the calling thread, like UniPay. orderSerial is forwarded
	 * unchanged, and the PayResultInfo is delivered only through callback.
	 */
	@Override
	public void SearchPayResultInfo(final String orderSerial, final Context ctx, final CallbackListener<PayResultInfo> callback) {
		if (this.gamePluginServiceBridge != null) {
			this.gamePluginServiceBridge.SearchPayResultInfo(orderSerial, ctx, callback);
			return;
		}

		Logger.w(TAG, "enterUserSetting, no service bridge, start to init odin.");
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				Commplatform.this.gamePluginServiceBridge = new GamePluginServiceBridge();
				Commplatform.this.gamePluginServiceBridge.SearchPayResultInfo(orderSerial, ctx, callback);
			}
		});
	}

	/**
	 * Same direct-init shape as SearchPayResultInfo. The Boolean verdict reaches the caller only
	 * through callback, which stays uncalled if the framework init fails.
	 */
	@Override
	public void checkPaySuccess(final String orderSerial, final Context ctx,  final CallbackListener<Boolean> callback) {
		if (this.gamePluginServiceBridge != null) {
			this.gamePluginServiceBridge.checkPaySuccess(orderSerial, ctx, callback);
			return;
		}

		Logger.w(TAG, "checkPaySuccess, no service bridge, start to init odin.");
		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				Commplatform.this.gamePluginServiceBridge = new GamePluginServiceBridge();
				Commplatform.this.gamePluginServiceBridge.checkPaySuccess(orderSerial, ctx, callback);
			}
		});
	}

	/**
	 * Unlike the other operations, this does not check for an existing bridge. Every call runs
	 * Framework.init with the stored context and, on success, replaces gamePluginServiceBridge
	 * with a new instance before applying the orientation. A bridge set up earlier by Init is
	 * therefore swapped out by this call.
	 */
	@Override
	public void setScreenOrientation(final int orientation) {
		Framework.getInstance().init(this.context, new Framework.OnInitListener() {

			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				Commplatform.this.gamePluginServiceBridge = new GamePluginServiceBridge();
				Commplatform.this.gamePluginServiceBridge.setScreenOrientation(orientation);
			}
		});
	}

	/**
	 * With a bridge, the call is forwarded but the bridge's return value is not passed on, so this
	 * method returns 0 on every path. Without one, Framework.init runs on the calling thread.
	 */
	@Override
	public int subscribe(final Context ctx, final Bundle param, final CallbackListener<Bundle> result) {
		if (this.gamePluginServiceBridge != null) {
			this.gamePluginServiceBridge.subscribe(ctx,param,result);
			return 0;
		}

		Logger.w(TAG, "subscribe, no service bridge, start to init odin.");


		Framework.getInstance().init(ctx, new Framework.OnInitListener() {
			@Override
			public void onInit(boolean success) {
				Logger.d(TAG, "init odin callback.");
				if (!success) {
					Logger.w(TAG, "ODIN Framework init failed.");
					return;
				}

				Commplatform.this.gamePluginServiceBridge = new GamePluginServiceBridge();
				Commplatform.this.gamePluginServiceBridge.subscribe(ctx,param,result);
			}
		});

		return 0;
	}

	/**
	 * Only warms up the framework when no bridge exists. It never creates a bridge, so the next
	 * operation still takes its lazy path and calls Framework.init again.
	 */
	@Override
	public void onCreate(Context context, Bundle bundle) {
		Logger.w(TAG, "subscribe, no service bridge, start to init odin.");
		if (this.gamePluginServiceBridge == null) {
			Framework.getInstance().init(context, new Framework.OnInitListener() {
				@Override
				public void onInit(boolean success) {
					Logger.d(TAG, "init odin callback.");
					if (!success) {
						Logger.w(TAG, "ODIN Framework init failed.");
						return;
					}
				}
			});
		}
	}

	/**
	 * The same warm-up as onCreate, using the context given to attachBaseContext. Success and
	 * failure are only logged, and the bridge field stays null either way.
	 */
	@Override
	public void attachBaseContext(Context context, Bundle bundle) {
		if (this.gamePluginServiceBridge == null) {
			Framework.getInstance().init(context, new Framework.OnInitListener() {
				@Override
				public void onInit(boolean success) {
					Logger.d(TAG, "init odin callback.");
					if (!success) {
						Logger.w(TAG, "ODIN Framework init failed.");
						return;
					}
				}
			});
		}
	}
}

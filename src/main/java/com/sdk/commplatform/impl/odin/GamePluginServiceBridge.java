/*
 * Routes the host SDK's game-platform calls to a plugin service object that is looked up once,
 * when the bridge is built, and cast to the plugin's IServiceGamePlugin interface. Every public
 * method first checks whether that service was found. If it was not, the method returns a fixed
 * fallback (-1, -5, null, false, "" or NotLogin), reports a failure code to the caller's listener,
 * or does nothing. Otherwise it converts host model objects to plugin model objects, wraps the
 * caller's listener in a plugin callback, and delegates. Results come back through that callback,
 * where plugin models are converted to host models by SwitchData before the host listener is
 * invoked. The only shared state is the service reference, which is assigned during construction
 * and not reassigned afterwards.
 */
package com.sdk.commplatform.impl.odin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.elrotec.plugable.api.IServiceGamePlugin;
import com.elrotec.plugable.api.game.callback.GamePluginCallback;
import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.MiscCallbackListener;
import com.sdk.commplatform.OnInitCompleteListener;
import com.sdk.commplatform.PageCallbackListener;
import com.sdk.commplatform.entry.AppInfo;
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
import com.sdk.commplatform.impl.util.SwitchData;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏插件服务桥接对象
 */
public final class GamePluginServiceBridge extends BaseServiceBridge {

	/** 游戏插件服务对象 */
	private IServiceGamePlugin gamePluginService;
	
	/**
	 * Looks the service up exactly once. If the lookup yields null, the field stays null and every
	 * method below takes its fallback branch for the lifetime of this bridge; a later lookup needs
	 * a new bridge.
	 */
	public GamePluginServiceBridge() {
		findService();
	}
	
	/**
	 * 查找游戏插件服务对象
	 */
	private void findService() {
		// The object comes from the base class. The cast below assumes it implements
		// IServiceGamePlugin; an object of any other type makes the constructor throw
		// ClassCastException.
		Object serviceObject = super.getService();
		if(null != serviceObject) {
			gamePluginService = (IServiceGamePlugin)serviceObject;
		}
	}

	@Override
	protected String getServiceName() {
		return "GamePluginService";
	}

	@Override
	protected String getInterfaceName() {
		return "IServiceGamePlugin";
	}
	
	//以下以GamePluginCallback打头的都是插件透传代码块
	
	public void Init(int channelId, AppInfo icpAppInfo, final CallbackListener<Integer> callback) {
		if(null == gamePluginService) {
			if(null != callback) callback.callback(-5, null);
			return;
		}
		GamePluginCallback<Integer> call = new GamePluginCallback<Integer>() {
			@Override
			public void onResult(int resultType, Integer resultObj) {
				if(null != callback) callback.callback(resultType, resultObj);
			}
		};
		
		// The plugin interface accepts only its own AppInfo model, so the host AppInfo is
		// converted before the call.
		com.elrotec.plugable.api.game.model.AppInfo pluginAppInfo = SwitchData.switchAppInfo(icpAppInfo);
		gamePluginService.Init(channelId, pluginAppInfo, call);
	}

	/**
	 * Returns the plugin's synchronous return value. With no service, it both notifies the
	 * listener with -5 and returns -5, so a caller checking either channel sees the same code.
	 */
	public int init(Activity activity, AppInfo icpAppInfo, final OnInitCompleteListener listener) {
		if(null == gamePluginService) {
			if(null != listener) listener.finishInitProcess(-5);
			return -5;
		}
		GamePluginCallback<Integer> call = new GamePluginCallback<Integer>() {
			@Override
			public void onResult(int resultType, Integer resultObj) {
				// OnInitCompleteListener receives only the result code; the plugin's Integer
				// result object is dropped here.
				if(null != listener) listener.finishInitProcess(resultType);
			}
		};
		
		com.elrotec.plugable.api.game.model.AppInfo pluginAppInfo = SwitchData.switchAppInfo(icpAppInfo);
	    return gamePluginService.init(activity, pluginAppInfo, call);
	}

	/**
	 * Does nothing when no service was found.
	 */
	public void destroy() {
		if(null == gamePluginService) {
			return;
		}
		gamePluginService.destroy();
	}

	public String getAppName() {
		if(null == gamePluginService) {
			return null;
		}
		return gamePluginService.getAppName();
	}

	/**
	 * With no service, the listener is never invoked. The plugin's Bundle result is discarded, and
	 * only the result code reaches finishLoginProcess.
	 */
	public void Login(Context context, final MiscCallbackListener.OnLoginProcessListener listener) {
		if(null == gamePluginService) {
			return;
		}
		GamePluginCallback<Bundle> call = new GamePluginCallback<Bundle>() {
			@Override
			public void onResult(int resultType, Bundle resultObj) {
				if(null != listener) listener.finishLoginProcess(resultType);
			}
		};
		gamePluginService.Login(context, call);
	}

	/**
	 * Unlike Login, this forwards both the result code and the plugin's Bundle. The extras are
	 * passed to the plugin as given.
	 */
	public void LoginEx(Context context, Bundle extras,
			final CallbackListener<Bundle> listener) {
		if(null == gamePluginService) {
			return;
		}
		GamePluginCallback<Bundle> call = new GamePluginCallback<Bundle>() {
			@Override
			public void onResult(int resultType, Bundle resultObj) {
				if(null != listener) listener.callback(resultType, resultObj);
			}
		};
		gamePluginService.LoginEx(context, extras, call);
	}

	public boolean isLogined() {
		if(null == gamePluginService) {
			return false;
		}
		return gamePluginService.isLogined();
	}

	/**
	 * Returns -1 without calling the listener when no service exists. Otherwise it copies eight
	 * fields one by one from the host BuyInfo into a new plugin BuyInfo, so buyInfo must be
	 * non-null. A field added to BuyInfo must be copied here and in UniPay, or the plugin never
	 * sees it.
	 */
	public int UniPayAsyn(BuyInfo buyInfo, Context context, final MiscCallbackListener.OnPayProcessListener listener) {
		if(null == gamePluginService) {
			return -1;
		}
		com.elrotec.plugable.api.game.model.BuyInfo payInfo = new com.elrotec.plugable.api.game.model.BuyInfo();
		payInfo.setSerial(buyInfo.getSerial());
		payInfo.setProductId(buyInfo.getProductId());
		payInfo.setProductName(buyInfo.getProductName());
		payInfo.setProductPrice(buyInfo.getProductPrice());
		payInfo.setProductOrginalPrice(buyInfo.getProductOrginalPrice());
		payInfo.setCount(buyInfo.getCount());
		payInfo.setPayDescription(buyInfo.getPayDescription());
		payInfo.setDescription(buyInfo.getDescription());
		
		// Adapts the plugin's own OnPayProcessListener type back to the host listener, forwarding
		// only the result code.
		com.elrotec.plugable.api.game.callback.MiscCallbackListener.OnPayProcessListener pluginListener = new com.elrotec.plugable.api.game.callback.MiscCallbackListener.OnPayProcessListener() {
			public void finishPayProcess(int resultType) {
				if(null != listener) listener.finishPayProcess(resultType);
			}
		};
		return gamePluginService.UniPayAsyn(payInfo, context, pluginListener);
	}

	/**
	 * Builds the same BuyInfo copy and listener adapter as UniPayAsyn and differs only in the
	 * plugin method it calls. Keep the two field-copy blocks in step.
	 */
	public int UniPay(BuyInfo buyInfo, Context context, final MiscCallbackListener.OnPayProcessListener listener) {
		if(null == gamePluginService) {
			return -1;
		}
		com.elrotec.plugable.api.game.model.BuyInfo payInfo = new com.elrotec.plugable.api.game.model.BuyInfo();
		payInfo.setSerial(buyInfo.getSerial());
		payInfo.setProductId(buyInfo.getProductId());
		payInfo.setProductName(buyInfo.getProductName());
		payInfo.setProductPrice(buyInfo.getProductPrice());
		payInfo.setProductOrginalPrice(buyInfo.getProductOrginalPrice());
		payInfo.setCount(buyInfo.getCount());
		payInfo.setPayDescription(buyInfo.getPayDescription());
		payInfo.setDescription(buyInfo.getDescription());
		
		com.elrotec.plugable.api.game.callback.MiscCallbackListener.OnPayProcessListener pluginListener = new com.elrotec.plugable.api.game.callback.MiscCallbackListener.OnPayProcessListener() {
			public void finishPayProcess(int resultType) {
				if(null != listener) listener.finishPayProcess(resultType);
			}
		};
		return gamePluginService.UniPay(payInfo, context, pluginListener);
	}

	/**
	 * The callback is required here because it is dereferenced without a null check in both paths.
	 * With no service, it receives -5 and false.
	 */
	public void checkPaySuccess(String orderId,Context context, final CallbackListener<Boolean> callback) {
		if(null == gamePluginService) {
			callback.callback(-5, false);
			return;
		}
		com.elrotec.plugable.api.game.callback.GamePluginCallback<Boolean> pluginCallback = new com.elrotec.plugable.api.game.callback.GamePluginCallback<Boolean>() {
			@Override
			public void onResult(int resultType, Boolean result) {
				callback.callback(resultType, result);
			}
		};
		gamePluginService.checkPaySuccess(orderId,context, pluginCallback);
	}
	
	/**
	 * With no service, the callback must be non-null, since it is called directly with -5 and
	 * null. Inside the plugin callback, a null host callback is tolerated.
	 */
	public void SearchPayResultInfo(String orderId,Context context, final CallbackListener<PayResultInfo> callback) {
		if(null == gamePluginService) {
			callback.callback(-5, null);
			return;
		}
		com.elrotec.plugable.api.game.callback.GamePluginCallback<com.elrotec.plugable.api.game.model.PayResultInfo> pluginCallback = new com.elrotec.plugable.api.game.callback.GamePluginCallback<com.elrotec.plugable.api.game.model.PayResultInfo>() {
			@Override
			public void onResult(int resultType, com.elrotec.plugable.api.game.model.PayResultInfo result) {
				if(null == callback) return;
				// A fresh PayResultInfo is always delivered, even when the plugin result is null.
				// In that case the listener gets an object with default field values instead of
				// null; otherwise six fields are copied across.
				PayResultInfo retResult = new PayResultInfo();
				if(null != result) {
					retResult.isSuccess = result.isSuccess;
					retResult.orderSerial = result.orderSerial;
					retResult.goodsId = result.goodsId;
					retResult.goodsName = result.goodsName;
					retResult.goodsCount = result.goodsCount;
					retResult.payDescription = result.payDescription;
				}
				callback.callback(resultType, retResult);
			}
		};
		gamePluginService.SearchPayResultInfo(orderId,context, pluginCallback);
	}

	/**
	 * The exit type and context are forwarded unchanged. Without a service, the call is silently
	 * dropped.
	 */
	public void Logout(int exiType, Context context) {
		if(null == gamePluginService) {
			return;
		}
		gamePluginService.Logout(exiType, context);
	}

	public String getLoginUin() {
		if(null == gamePluginService) {
			return null;
		}
		return gamePluginService.getLoginUin();
	}

	/**
	 * Converts the payment into the plugin model and converts the plugin PayResult back for the
	 * listener. With no service, it returns -1 and the listener is not called.
	 */
	public int UniPayExt(Payment payment, Context context, final CallbackListener<PayResult> payListener) {
		if(null == gamePluginService) return -1;
		com.elrotec.plugable.api.game.model.Payment dyPayment = SwitchData.switchToDyPayment(payment);
		com.elrotec.plugable.api.game.callback.GamePluginCallback<com.elrotec.plugable.api.game.model.PayResult> pluginCallback = new com.elrotec.plugable.api.game.callback.GamePluginCallback<com.elrotec.plugable.api.game.model.PayResult>() {
			@Override
			public void onResult(int resultCode, com.elrotec.plugable.api.game.model.PayResult payResult) {
				if(null != payListener) payListener.callback(resultCode, SwitchData.switchToPayResult(payResult));
			}
		};
		return gamePluginService.UniPayExt(dyPayment, context, pluginCallback);
	}
	
	/**
	 * Returns -1 without touching the listener when no service exists; otherwise it returns the
	 * plugin's own synchronous code.
	 */
	public int queryPayment(QueryPayment queryPayment, Context context, final CallbackListener<PaymentState> paymentListener) {
		if(null == gamePluginService) return -1;
		// The conversion produces the plugin's QueryPayment, and that object is what gets passed
		// to the plugin's queryPayment.
		com.elrotec.plugable.api.game.model.QueryPayment pluginQueryPayment = SwitchData.switchToDyQueryPayment(queryPayment);
		// The plugin's PaymentState is mapped back to the host PaymentState before the listener
		// sees it.
		com.elrotec.plugable.api.game.callback.GamePluginCallback<com.elrotec.plugable.api.game.model.PaymentState> pluginCallback = new com.elrotec.plugable.api.game.callback.GamePluginCallback<com.elrotec.plugable.api.game.model.PaymentState>() {
			@Override
			public void onResult(int resultCode, com.elrotec.plugable.api.game.model.PaymentState paymentState) {
				if(null != paymentListener) paymentListener.callback(resultCode, SwitchData.switchToPaymentState(paymentState));
			}
		};
		return gamePluginService.queryPayment(pluginQueryPayment, context, pluginCallback);
	}

	/**
	 * The plugin's result code and value are ignored, and the listener only learns that pausing
	 * finished. Without a service, onComplete is never called.
	 */
	public void pause(final PageCallbackListener.OnPauseCompleteListener listener) {
		if(null == gamePluginService) {
			return;
		}
		GamePluginCallback<Integer> callback = new GamePluginCallback<Integer>(){

			@Override
			public void onResult(int resultType, Integer result) {
				if(null == listener) {
					return;
				}
				listener.onComplete();
			}
			
		};
		gamePluginService.pause(callback);
	}
	/**
	 * With no service, both listeners are called with -1 and a null result, resume first and then
	 * exit, so a caller may receive two callbacks. The two listeners are captured by the anonymous
	 * classes below, so they must stay effectively final.
	 */
	public void gameResumeOrExit(Context context,
			CallbackListener<Integer> resumeListener,
			CallbackListener<Integer> exitListener) {
		if(null == gamePluginService) {
			if(null != resumeListener) {
				resumeListener.callback(-1, null);
			}
			if(null != exitListener) {
				exitListener.callback(-1, null);
			}
			return;
		}
		// Each plugin callback forwards only to its own listener. Which of the two fires is
		// decided by the plugin.
		GamePluginCallback<Integer> resumeCallback = new GamePluginCallback<Integer>() {

			@Override
			public void onResult(int resultType, Integer result) {
				if(null == resumeListener) {
					return;
				}
				resumeListener.callback(resultType, result);
			}
			
		};
		GamePluginCallback<Integer> exitCallback = new GamePluginCallback<Integer>() {

			@Override
			public void onResult(int resultType, Integer result) {
				if(null == exitListener) {
					return;
				}
				exitListener.callback(resultType, result);
			}
			
		};
		gamePluginService.gameResumeOrExit(context, resumeCallback, exitCallback);
	}

	/**
	 * Returns -1 with no service; otherwise it returns the plugin's synchronous code.
	 */
	public int getBundleInfo(Context context, final CallbackListener<BundleList<com.sdk.commplatform.entry.BundleInfo>> callback) {
		if(null == gamePluginService) {
			return -1;
		}
		GamePluginCallback<com.elrotec.plugable.api.game.model.BundleList<com.elrotec.plugable.api.game.model.BundleInfo>> pluginCallback = new GamePluginCallback<com.elrotec.plugable.api.game.model.BundleList<com.elrotec.plugable.api.game.model.BundleInfo>>() {

			@Override
			public void onResult(
					int resultType,
					com.elrotec.plugable.api.game.model.BundleList<com.elrotec.plugable.api.game.model.BundleInfo> result) {
				if(null == callback) {
					return;
				}
				// The list is converted to the host model only when a callback exists, because the
				// null check above returns first.
				BundleList<com.sdk.commplatform.entry.BundleInfo> orginResult = SwitchData.switchToBundleList(result);
				callback.callback(resultType, orginResult);
			}
			
		};
		return gamePluginService.getBundleInfo(context, pluginCallback);
	}

	/**
	 * Bundle and SKU identifiers go to the plugin untouched. The result code and Integer value are
	 * forwarded as received.
	 */
	public int subscribeBundle(Context context, String bundleId,
			String skuId, final CallbackListener<Integer> callback) {
		if(null == gamePluginService) {
			return -1;
		}
		GamePluginCallback<Integer> pluginCallback = new GamePluginCallback<Integer>() {

			@Override
			public void onResult(int resultType, Integer result) {
				if(null == callback) {
					return;
				}
				callback.callback(resultType, result);
			}
		};
		return gamePluginService.subscribeBundle(context, bundleId, skuId, pluginCallback);
	}

	/**
	 * The bundle type is passed through as an int, and the plugin's list is converted with
	 * switchToMyBundleList before delivery.
	 */
	public int getMyBundle(Context context, int bundleType,
			final CallbackListener<MyBundleList<MyBundleInfo>> callback) {
		if(null == gamePluginService) {
			return -1;
		}
		GamePluginCallback<com.elrotec.plugable.api.game.model.MyBundleList<com.elrotec.plugable.api.game.model.MyBundleInfo>> pluginCallback = new GamePluginCallback<com.elrotec.plugable.api.game.model.MyBundleList<com.elrotec.plugable.api.game.model.MyBundleInfo>>() {

			@Override
			public void onResult(
					int resultType,
					com.elrotec.plugable.api.game.model.MyBundleList<com.elrotec.plugable.api.game.model.MyBundleInfo> result) {
				if(null == callback) {
					return;
				}
				MyBundleList<MyBundleInfo> originResult = SwitchData.switchToMyBundleList(result);
				callback.callback(resultType, originResult);
			}
			
		};
		return gamePluginService.getMyBundle(context, bundleType, pluginCallback);
	}

/**
 * All debug settings are forwarded unchanged. Without a service, the call has no effect.
 */
public void SetDebugMode(Context context, boolean debug,
			int connectMode, int interval) {
		if(null == gamePluginService) {
			return;
		}
		gamePluginService.SetDebugMode(context, debug, connectMode, interval);
	}

	/**
	 * Returns -1 with no service, without calling the callback.
	 */
	public int getSkuDetails(Context context,
			final CallbackListener<List<SkuDetail>> callback) {
		if(null == gamePluginService) {
			return -1;
		}
		GamePluginCallback<List<com.elrotec.plugable.api.game.model.SkuDetail>> pluginCallback = new GamePluginCallback<List<com.elrotec.plugable.api.game.model.SkuDetail>>() {

			@Override
			public void onResult(
					int resultType,
					List<com.elrotec.plugable.api.game.model.SkuDetail> result) {
				if(null == callback) {
					return;
				}
				// The listener always receives a non-null list. A null or empty plugin result
				// gives an empty list, and entries whose conversion yields null are skipped. For
				// example, three plugin entries with one unconvertible entry produce a list of
				// two, so indices no longer match the plugin's list.
				List<SkuDetail> skuDetails = new ArrayList<SkuDetail>();
				if(null != result && !result.isEmpty()) {
					for(int index = 0; index < result.size(); ++index) {
						SkuDetail skuDetail = SwitchData.switchToSkuDetail(result.get(index));
						if(null == skuDetail) {
							continue;
						}
						skuDetails.add(skuDetail);
					}
				}
				callback.callback(resultType, skuDetails);
			}
			
		};
		return gamePluginService.getSkuDetails(context, pluginCallback);
	}

	/**
	 * Unlike Init, this sends no callback at all when the service is missing. The caller only
	 * hears back if the plugin calls back.
	 */
	public void ClientInit(int channelId, AppInfo icpAppInfo, String openId, final CallbackListener<Integer> callback) {
		if(null == gamePluginService) {
			return;
		}
		GamePluginCallback<Integer> pluginCallback = new GamePluginCallback<Integer>() {

			@Override
			public void onResult(int resultType, Integer result) {
				if(null == callback) {
					return;
				}
				callback.callback(resultType, result);
			}
			
		};
		com.elrotec.plugable.api.game.model.AppInfo appInfo = SwitchData.switchAppInfo(icpAppInfo);
		gamePluginService.ClientInit(channelId, appInfo, openId, pluginCallback);
	}

	/**
	 * As in Login, the plugin's Bundle is dropped and only the result code reaches the listener.
	 */
	public void ClientLogin(Context context,
			final MiscCallbackListener.OnLoginProcessListener listener) {
		if(null == gamePluginService) {
			return;
		}
		GamePluginCallback<Bundle> pluginCallback = new GamePluginCallback<Bundle>() {

			@Override
			public void onResult(int resultType, Bundle result) {
				if(null != listener) {
					listener.finishLoginProcess(resultType);
				}
			}
		};
		gamePluginService.ClientLogin(context, pluginCallback);
	}

	/**
	 * Uses the two-argument finishLoginProcess, so the listener receives both the result code and
	 * the plugin's Bundle.
	 */
	public void ClientLogin4HiGame(Context context, Bundle extras,
			final MiscCallbackListener.OnClientLoginProcessListener listener) {
		if(null == gamePluginService) {
			return;
		}
		GamePluginCallback<Bundle> pluginCallback = new GamePluginCallback<Bundle>() {

			@Override
			public void onResult(int resultType, Bundle result) {
				if(null != listener) {
					listener.finishLoginProcess(resultType, result);
				}
			}
		};
		gamePluginService.ClientLogin4HiGame(context, extras, pluginCallback);
	}

	/**
	 * The plugin's LoginInfo is converted by SwitchData before delivery. Without a service, the
	 * listener is never called.
	 */
	public void LoginService(Context context,
			final CallbackListener<LoginInfo> callbackListener) {
		if(null == gamePluginService) {
			return;
		}
		GamePluginCallback<com.elrotec.plugable.api.game.model.LoginInfo> pluginCallback = new GamePluginCallback<com.elrotec.plugable.api.game.model.LoginInfo>() {

			@Override
			public void onResult(int resultType,
					com.elrotec.plugable.api.game.model.LoginInfo result) {
				if(null != callbackListener) {
					callbackListener.callback(resultType, SwitchData.switchToLoginInfo(result));
				}
			}
		};
		gamePluginService.LoginService(context, pluginCallback);
	}
	
	/**
	 * Registers a wrapper with the plugin. Whenever the plugin invokes it, the profile is
	 * converted to the host model and passed on. Without a service, nothing is registered.
	 */
	public void setProfileUpdateListener(final CallbackListener<UserProfile> listener) {
		if(null == gamePluginService) {
			return;
		}
		GamePluginCallback<com.elrotec.plugable.api.game.model.UserProfile> pluginCallback = new GamePluginCallback<com.elrotec.plugable.api.game.model.UserProfile>() {

			@Override
			public void onResult(int resultType,
					com.elrotec.plugable.api.game.model.UserProfile result) {
				if(null != listener) {
					listener.callback(resultType, SwitchData.switchToUserProfile(result));
				}
			}
		};
		gamePluginService.setProfileUpdateListener(pluginCallback);
	}

	/**
	 * Returns -1 with no service; otherwise it returns the plugin's code. The Bundle result is
	 * forwarded as is.
	 */
	public int getProfile(Context context,
			final CallbackListener<Bundle> callback) {
		if(null == gamePluginService) {
			return -1;
		}
		GamePluginCallback<Bundle> pluginCallback = new GamePluginCallback<Bundle>() {

			@Override
			public void onResult(int resultType, Bundle result) {
				if(null != callback) callback.callback(resultType, result);
			}
		};
		return gamePluginService.getProfile(context, pluginCallback);
	}

	/**
	 * The type, title and paging arguments go to the plugin without validation here. The GiftList
	 * is converted by switchToGiftList before delivery.
	 */
	public int getGiftList(Context context, int type, String title,
			int pageIndex, int pageCount, final CallbackListener<GiftList<Bundle>> callback) {
		if(null == gamePluginService) {
			return -1;
		}
		GamePluginCallback<com.elrotec.plugable.api.game.model.GiftList<Bundle>> pluginCallback = new GamePluginCallback<com.elrotec.plugable.api.game.model.GiftList<Bundle>>() {
			@Override
			public void onResult(int resultType,
					com.elrotec.plugable.api.game.model.GiftList<Bundle> result) {
				if(null != callback) {
					callback.callback(resultType, SwitchData.switchToGiftList(result));
				}
			}
		};
		return gamePluginService.getGiftList(context, type, title, pageIndex, pageCount, pluginCallback);
	}

	/**
	 * The gift title and description go to the plugin as given, and its String result is forwarded
	 * unchanged.
	 */
	public int getGift(Context context, String title, String desc,
			final CallbackListener<String> callback) {
		if(null == gamePluginService) {
			return -1;
		}
		GamePluginCallback<String> pluginCallback = new GamePluginCallback<String>() {

			@Override
			public void onResult(int resultType, String result) {
				if(null != callback) {
					callback.callback(resultType, result);
				}
			}
		};
		return gamePluginService.getGift(context, title, desc, pluginCallback);
	}
	
	/**
	 * Uses the same switchToGiftList conversion as getGiftList, so both methods deliver the same
	 * host list type.
	 */
	public int getMyGifts(Context context, int pageIndex, int pageCount,
			final CallbackListener<GiftList<Bundle>> callback) {
		if(null == gamePluginService) {
			return -1;
		}
		GamePluginCallback<com.elrotec.plugable.api.game.model.GiftList<Bundle>> pluginCallback = new GamePluginCallback<com.elrotec.plugable.api.game.model.GiftList<Bundle>>() {

			@Override
			public void onResult(int resultType,
					com.elrotec.plugable.api.game.model.GiftList<Bundle> result) {
				if(null != callback) {
					callback.callback(resultType, SwitchData.switchToGiftList(result));
				}
			}
		};
		return gamePluginService.getMyGifts(context, pageIndex, pageCount, pluginCallback);
	}


	/**
	 * Forwards the plugin's code and Integer result unchanged. Returns -1 with no service.
	 */
	public int subVIP(Context context, final CallbackListener<Integer> callback) {
		if(null == gamePluginService) {
			return -1;
		}
		GamePluginCallback<Integer> pluginCallback = new GamePluginCallback<Integer>(){

			@Override
			public void onResult(int resultType, Integer result) {
				if(null != callback) {
					callback.callback(resultType, result);
				}
			}
			
		};
		return gamePluginService.subVIP(context, pluginCallback);
	}

	/**
	 * Mirrors subVIP but calls the plugin's unsubscribe operation.
	 */
	public int unSubVIP(Context context, final CallbackListener<Integer> callback) {
		if(null == gamePluginService) {
			return -1;
		}
		GamePluginCallback<Integer> pluginCallback = new GamePluginCallback<Integer>(){

			@Override
			public void onResult(int resultType, Integer result) {
				if(null != callback) {
					callback.callback(resultType, result);
				}
			}
			
		};
		return gamePluginService.unSubVIP(context, pluginCallback);
	}

	/**
	 * The app id, package and signature are passed to the plugin without checks here. The result
	 * code and value are forwarded unchanged.
	 */
	public int validApp(Context context, String appId, String appPkg,
			String signature, final CallbackListener<Integer> callback) {
		if(null == gamePluginService) {
			return -1;
		}
		GamePluginCallback<Integer> pluginCallback = new GamePluginCallback<Integer>(){

			@Override
			public void onResult(int resultType, Integer result) {
				if(null != callback) {
					callback.callback(resultType, result);
				}
			}
		};
		return gamePluginService.validApp(context, appId, appPkg, signature, pluginCallback);
	}

	/**
	 * Returns -1 with no service; otherwise it returns the plugin's synchronous code, and the
	 * Bundle result is forwarded as is.
	 */
	public int subscribePkg(Context context, Bundle extra, final CallbackListener<Bundle> callback) {
		if(null == gamePluginService) {
			return -1;
		}
		GamePluginCallback<Bundle> pluginCallback = new GamePluginCallback<Bundle>(){

			@Override
			public void onResult(int resultType, Bundle result) {
				if(null != callback) {
					callback.callback(resultType, result);
				}
			}
		};
		return gamePluginService.subscribePkg(context, extra, pluginCallback);
	}

	/**
	 * Returns nothing, so a missing service is invisible to the caller: no return code and no
	 * callback.
	 */
	public void querySubscription(Context context, Bundle extra, final CallbackListener<Bundle> callback) {
		if(null == gamePluginService) {
			return;
		}
		GamePluginCallback<Bundle> pluginCallback = new GamePluginCallback<Bundle>(){

			@Override
			public void onResult(int resultType, Bundle result) {
				if(null != callback) {
					callback.callback(resultType, result);
				}
			}
		};
		gamePluginService.querySubscription(context, extra,pluginCallback);
	}

	/**
	 * The plugin's gift list is converted with switchToMyGiftList before the callback receives it.
	 */
	public int getMyGift(Context context, int type,
			final CallbackListener<MyGiftList<MyGiftInfo>> callback) {
		if(null == gamePluginService) {
			return -1;
		}
		GamePluginCallback<com.elrotec.plugable.api.game.model.MyGiftList<com.elrotec.plugable.api.game.model.MyGiftInfo>> pluginCallback = new GamePluginCallback<com.elrotec.plugable.api.game.model.MyGiftList<com.elrotec.plugable.api.game.model.MyGiftInfo>>(){

			@Override
			public void onResult(
					int resultType,
					com.elrotec.plugable.api.game.model.MyGiftList<com.elrotec.plugable.api.game.model.MyGiftInfo> result) {
				if(null != callback) {
					callback.callback(resultType, SwitchData.switchToMyGiftList(result));
				}
			}
		};
		return gamePluginService.getMyGift(context, type,pluginCallback);
	}
	/**
	 * A synchronous call that returns -1 when no service exists and the plugin's code otherwise.
	 */
	public int enterUserSetting(Context context){
		if(null == gamePluginService) {
			return -1;
		}
		return gamePluginService.enterUserSetting(context);
	}

	/**
	 * The orientation value is forwarded unchanged.
	 */
	public void setScreenOrientation(int screenOrientation) {
		if(null == gamePluginService) {
			return ;
		}
		gamePluginService.setScreenOrientation(screenOrientation);
	}

	/**
	 * The extra arguments Bundle is forwarded unchanged. No result is returned or reported.
	 */
	public void getChannelInfo(Context context, Bundle extAgrs) {
		if(null == gamePluginService) {
			return ;
		}
		gamePluginService.getChannelInfo(context, extAgrs);
	}

	/**
	 * Returns -1 when no service exists.
	 */
	public int getAppId() {
		if(null == gamePluginService) {
			return -1;
		}
		return gamePluginService.getAppId();
	}

	/**
	 * Maps the plugin's login status to the host enum. Without a service, the result is NotLogin
	 * rather than null.
	 */
	public LoginStatus getLoginStatus() {
		if(null == gamePluginService) {
			return LoginStatus.NotLogin;
		}
		return SwitchData.switchToLoginStatus(gamePluginService.getLoginStatus());
	}

	/**
	 * Returns an empty string with no service, whereas getLoginUin returns null in the same
	 * situation. Callers must handle both conventions.
	 */
	public String getSessionId() {
		if(null == gamePluginService) {
			return "";
		}
		return gamePluginService.getSessionId();
	}

	/**
	 * Builds the callback inline. A null listener is tolerated, and the plugin's synchronous code
	 * is returned.
	 */
	public int subscribe(Context context, Bundle options, final CallbackListener<Bundle> result) {
		if(null == gamePluginService) {
			return -1;
		}
		return gamePluginService.subscribe(context, options, new GamePluginCallback<Bundle>() {

			@Override
			public void onResult(int resultType, Bundle bundle) {
				if(null != result) {
					result.callback(resultType, bundle);
				}
			}
		});
	}
}

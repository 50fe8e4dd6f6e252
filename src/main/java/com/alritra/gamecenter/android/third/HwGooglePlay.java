/*
 * Connects the game SDK's payment flow to Google Play Billing. It fetches a server map from game
 * product ids to Play product ids, queries product details, starts purchases and receives
 * BillingManager's callbacks for setup, purchases, consumption and purchase queries. Each purchase
 * is tracked in two encoded SharedPreferences caches, loaded into the static Inventory (keyed by
 * Play product id) and InventoryNew (keyed by purchase token). Their entries supply order fields
 * when a purchase is reported to the server; after the server answers, one-time products are
 * consumed and the token entry is deleted. init must run first, since it creates the API manager
 * and the BillingManager that almost every other path uses.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alritra.gamecenter.android.third.hwgoogleplay.BillingManager;
import com.alritra.gamecenter.android.third.hwgoogleplay.BillingManagerProxy;
import com.alritra.gamecenter.android.third.hwgoogleplay.BillingManagerSubsProxy;
import com.alritra.gamecenter.android.third.hwgoogleplay.CachePurchase;
import com.alritra.gamecenter.android.third.hwgoogleplay.GAReporter;
import com.alritra.gamecenter.android.third.hwgoogleplay.HwGooglePlayApiManager;
import com.alritra.gamecenter.android.third.hwgoogleplay.Inventory;
import com.alritra.gamecenter.android.third.hwgoogleplay.InventoryNew;
import com.alritra.gamecenter.android.third.hwgoogleplay.TestUtil;
import com.alritra.gamecenter.android.third.hwgoogleplay.Utils;
import com.alritra.gamecenter.android.thirdSDK.HwGooglePlaySDK;
import com.alritra.gamesdk.api.HKProxySDKManager;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiResult;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * BillingManager reports results through this listener, so the setup, purchase, consume and query
 * callbacks here are the second half of each request this class starts.
 */
public class HwGooglePlay implements BillingManager.BillingUpdatesListener {
	/**
	 * Created in init, so it is null before then; the pay, product-details and purchase-query
	 * paths check for null before using it.
	 */
	private BillingManager billingManager;
	/**
	 * True from lockPay until unlockPay, so only one thirdSDKPay runs at a time; the synchronized
	 * accessors and the 60-second timer both read or clear it.
	 */
	private volatile boolean mPaying = false;
	private Activity mActivity;
	/**
	 * Product-keyed cache read from the preferences file with an empty suffix; refreshInventory
	 * replaces it, so references held across a refresh can go stale.
	 */
	public static Inventory inventory;
	/**
	 * Keyed by purchase token, which lets a purchase be matched again on a later start even when
	 * product entries have been overwritten.
	 */
	public static InventoryNew inventoryNew;// 第二次请求，管理上次支付没有来得及进行服务器通信或者服务器通信失败的订单，以后每次登陆GooglePlay，
	// 将订单队列中的数据提出来请求服务器。
	private static final String PAY_AFTER_SP = "pay_after_sp";
	/**
	 * Tokens whose server notification is in flight or done in this process; notifyServer skips a
	 * token that is already here, and the failure paths remove it so a later query can retry.
	 */
	private HashMap<String, String> mPurchaseTokenMap;

	private HwGooglePlayApiManager mManager;
	/**
	 * Reset by initPayType on every init and passed to the in-app product-details query.
	 */
	public static String payType = "googleiab.v3";
	public static String subsPayType = "googleiab.global.app.sub";
	/**
	 * Game product id to Play product id, parsed from "billing_point"; null until the first
	 * successful getGoogleSkus.
	 */
	private Map<String, String> billingMap;
	public static Map<String, String> subsBillingMap;

	/**
	 * Reverse of billingMap; if two game ids map to one Play id, whichever entry is iterated last
	 * wins.
	 */
	public static Map<String, String> productMap;
	public static Map<String, String> subsProductMap;

	private static final String ACTION_GET_SKU_DETAILS_LIST = "ACTION_GET_SKU_DETAILS_LIST";
	private static final String ACTION_GET_SUBS_SKU_DETAILS_LIST = "ACTION_GET_SUBS_SKU_DETAILS_LIST";
	/**
	 * Holds the most recent command() callback, so a setup failure with what 1117 is reported to
	 * whoever called command last.
	 */
	private SDKCallBack.Extend commandCallback;

	/**
	 * The pay in progress; onPaySuc and onPayFailed set it to null, so a later callback for the
	 * same pay does not cancel or query the order a second time.
	 */
	private static PayEventData.PayData mPayRequest;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Releases the pay lock if nothing has finished the pay within the 60 seconds set in lockPay.
	 */
	private final Runnable mPayTimeoutResetRunnable = new Runnable() {
		@Override
		public void run() {
			unlockPay();
		}
	};

	/**
	 * Releases the billing connection; billingManager is not set to null, so later calls still
	 * reach the destroyed instance.
	 */
	public void onActivityDestroy() {
		if (billingManager != null) {
			billingManager.destroy();
		}
	}

	@Override
	public void onBillingSetupFinished(final BillingResult billingResult, final int what) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String errorMsg = "Billing Service Disconnected";
					if (billingResult != null) {
						errorMsg = "errorCode:" + billingResult.getResponseCode() + ",msg:" + billingResult.getDebugMessage();
					}
					if (mPayRequest != null) {
						if (what == 1111) {
							onPayFailed(errorMsg);
						} else if (what == 1112) {
							onPayFailed(errorMsg);
						}
					}
					if (commandCallback != null) {
						if (what == 1117) {
							commandCallback.callback(1, errorMsg);
						}
					}
				}
			});
		}
	}

	/**
	 * The order matters: pay types are fixed before any query uses them, the billing connection
	 * starts before purchases are queried, and the caches are loaded before SKU fetching. The
	 * login subscription later reruns purchase recovery and SKU loading.
	 */
	public void init(Activity activity) {
		SDKLog.d("init");
		initPayType();
		mActivity = activity;
		mManager = new HwGooglePlayApiManager(activity);
		billingManager = new BillingManager(activity, this);
		billingManager.startServiceConnection();
		mPurchaseTokenMap = new HashMap<>();
		refreshInventory();
		initGoogleSkusAndAllSkusDetails(1113);
		EventBus.subscribe("LOGIN_SUCCESS_DATA", new EventHandler<LoginInfo>() {
			@Override
			public void call(LoginInfo loginInfo) {
				SDKLog.i("---LOGIN_SUCCESS_DATA:---GOOGLE_PLAY ");
				sdkLoginSuc();
			}
		});
	}

	/**
	 * Proxy mode takes precedence over sEnableV4; with neither, payType stays at its default.
	 * subsPayType is always reset to its default.
	 */
	private static void initPayType() {
		payType = "googleiab.v3";
		subsPayType = "googleiab.global.app.sub";
		if (HKProxySDKManager.ins().isProxyMode()) {
			payType = "google.global.app";
		} else if (HwGooglePlaySDK.sEnableV4) {
			payType = "googleiab.global.app";
		}
	}

	/**
	 * Reloads both caches from disk and replaces the in-memory maps, so any change to InventoryNew
	 * must be written with savePurchaseCache before this runs, or it is dropped.
	 */
	public static void refreshInventory() {
		SDKLog.d("refreshInventory");
		inventory = Inventory.getInventory();
		inventory.setmPurchaseMap(jsonToPurchaseMap(""));
		inventoryNew = InventoryNew.getInventory();
		inventoryNew.setmPurchaseMap(jsonToPurchaseMap(PAY_AFTER_SP));
	}

	/**
	 * An empty or missing cache gives a new empty HashMap, so callers can iterate the result
	 * without a null check.
	 */
	private static Map<String, CachePurchase> jsonToPurchaseMap(String suffix) {
		String purchaseCache = getPurchaseCache(suffix);
		Map<String, CachePurchase> purchaseMap;
		if (!TextUtils.isEmpty(purchaseCache)) {
			Gson gson = new Gson();
			purchaseMap = gson.fromJson(purchaseCache, new TypeToken<Map<String, CachePurchase>>() {
			}.getType());
		} else {
			purchaseMap = new HashMap<>();
		}
		return purchaseMap;
	}

	/**
	 * The file name is package name + prefix + suffix. For example, package "com.x.game" in proxy
	 * mode with suffix PAY_AFTER_SP opens "com.x.gamehw_proxy_pay_after_sp". The value is stored
	 * under "googleplay_purchase" and is passed through desDecodeString before it is returned.
	 */
	private static String getPurchaseCache(String suffix) {
		String prefixKey = getPurchaseCachePrefixKey();
		SharedPreferences sharedPreferences = SDKWrapper.getInstance().getContext()
				.getSharedPreferences(SDKWrapper.getInstance().getContext().getPackageName() + prefixKey + suffix,
						Context.MODE_PRIVATE);
		String encode = sharedPreferences.getString("googleplay_purchase", "");
		String value = AlriTraUtil.desDecodeString(encode);
		SDKLog.i("====getPurchaseCache:===" + value + ", before decode:" + encode);
		return value;
	}

	private static String getPurchaseCachePrefixKey() {
		// Proxy mode reads and writes different preference files, so the proxy and non-proxy
		// caches never mix.
		return HKProxySDKManager.ins().isProxyMode() ? "hw_proxy_" : "";
	}

	/**
	 * Product details are queried only after the product-id maps load successfully, because both
	 * queries read billingMap and subsBillingMap.
	 */
	private void initGoogleSkusAndAllSkusDetails(final int what) {
		SDKLog.d("initGoogleSkusAndAllSkusDetails, billingMap:" + billingMap + ", subsBillingMap:" + subsBillingMap);
		getGoogleSkus(new SDKCallBack<String>() {
			@Override
			public void call(int errorCode, String s, String msg) {
				SDKLog.d("code:" + errorCode + ",s:" + s + ",msg:" + msg);
				if (errorCode == 0) {
					getGoogleAllInAppSkuDetails(what, null);
					getGoogleAllSubsSkuDetails(what, null);
				}
			}
		}, what);
	}

	/**
	 * Replays owned purchases first, then reloads SKUs and details, tagged with what 1113 and 1124
	 * so reports can tell these calls apart from the init-time ones.
	 */
	public void sdkLoginSuc() {
		queryPurchase(1113);
		initGoogleSkusAndAllSkusDetails(1124);
	}

	/**
	 * Posts the server request and rebuilds billingMap, subsBillingMap and both reverse maps on a
	 * "result.code" of "0". When no callback is given, appEvent 3 is sent instead of 0. Callers
	 * get code 0 with the result JSON, or code 1 with the error or raw response. The callback runs
	 * before the reverse maps are rebuilt.
	 */
	private void getGoogleSkus(final SDKCallBack<String> callback, final int what) {
		GAReporter.reportGetBillingPointStart(what);
		int appEvent = 0;
		if (callback == null) {
			appEvent = 3;
		}
		mManager.getGoogleBillings(appEvent).subscribe(new Subscriber<String>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				SDKLog.e("====e:====" + e.getMessage());
				if (callback != null) {
					callback.call(1, null, e.getMessage());
				}
				GAReporter.reportGetBillingPointFail(what, e.getMessage(), null, null);
			}

			@Override
			public void onNext(String ret) {
				try {
					JSONObject jsonObject = new JSONObject(ret);
					JSONObject result = jsonObject.optJSONObject("result");
					// A missing "result" object and a code other than "0" are both treated as
					// failure; the maps keep their previous values.
					if (result != null && "0".equals(result.optString("code"))) {
						billingMap = parseBillingMapJson(result, "billing_point");
						subsBillingMap = parseBillingMapJson(result, "subs_billing_point");
						GAReporter.reportGetBillingPointSucc(what);
						if (callback != null) {
							callback.call(0, result.toString(), "");
						}

						// Example: billingMap {"g1": "com.p1"} gives productMap {"com.p1": "g1"}.
						productMap = new HashMap<>(billingMap.size());
						for (Map.Entry<String, String> entry : billingMap.entrySet()) {
							productMap.put(entry.getValue(), entry.getKey());
						}
						subsProductMap = new HashMap<>(subsBillingMap.size());
						for (Map.Entry<String, String> entry : subsBillingMap.entrySet()) {
							subsProductMap.put(entry.getValue(), entry.getKey());
						}

					} else {
						if (callback != null) {
							callback.call(1, null, ret);
						}
						GAReporter.reportGetBillingPointFail(what, ret, result != null ? result.optString("code") : "defualt_params",
								null);
					}
				} catch (Exception e) {
					// Bad JSON or a parse failure is reported to the callback with the raw
					// response, so the caller still gets a code-1 answer.
					if (callback != null) {
						callback.call(1, null, ret);
					}
					String debugMsg = "queryGoogleBillings error :" + e.getMessage();
					GAReporter.reportGetBillingPointFail(what, debugMsg, "defualt_params", ret);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A missing key or an unparsable value ends as an empty map instead of null, so getGoogleSkus
	 * can always read size() and iterate the result.
	 */
	private Map<String, String> parseBillingMapJson(JSONObject jsonObject, String key) {
		Map<String, String> map;
		try {
			String temp = jsonObject.optString(key);
			map = new Gson().fromJson(temp, new TypeToken<Map<String, String>>() {
			}.getType());
		} catch (Exception e) {
			map = null;
			SDKLog.e("parseBillingMapJson," + key + ", e:" + e.getMessage());
		}
		if (map == null) {
			map = new HashMap<>();
		}
		return map;
	}

	/**
	 * Passes the current billingMap snapshot, the pay type and the callback to
	 * BillingManagerProxy, which fills its static product-detail maps. Without a BillingManager,
	 * the request is reported as failed and cb gets code 1.
	 */
	private void getGoogleAllInAppSkuDetails(int what, SDKCallBack.Extend cb) {
		SDKLog.d("what:" + what + ", cb:" + cb + ", billingManager:" + billingManager);
		GAReporter.reportQuerySkuDetailsStart(false, what);
		if (billingManager == null) {
			final String err = "billingManager is null";
			GAReporter.reportQuerySkuDetailsFail(false, what, null, null, err, null, null);
			if (cb != null) {
				cb.callback(1, err);
			}
			return;
		}

		BillingManagerProxy.QueryGoogleProductDetailsListParam param = new BillingManagerProxy.QueryGoogleProductDetailsListParam();
		param.billingManager = billingManager;
		param.billingMap = billingMap;
		param.what = what;
		param.payType = payType;
		param.callback = cb;
		BillingManagerProxy.queryGoogleProductDetailsList(param);
	}

	/**
	 * The subscription counterpart of getGoogleAllInAppSkuDetails: it uses subsBillingMap and
	 * subsPayType, and BillingManagerSubsProxy fills its own static maps.
	 */
	private void getGoogleAllSubsSkuDetails(int what, SDKCallBack.Extend cb) {
		SDKLog.d("what:" + what + ", cb:" + cb + ", billingManager:" + billingManager);
		GAReporter.reportQuerySkuDetailsStart(true, what);
		if (billingManager == null) {
			final String err = "billingManager is null";
			GAReporter.reportQuerySkuDetailsFail(true, what, null, null, err, null, null);
			if (cb != null) {
				cb.callback(1, err);
			}
			return;
		}

		BillingManagerSubsProxy.QueryGoogleProductDetailsListParam param = new BillingManagerSubsProxy.QueryGoogleProductDetailsListParam();
		param.billingManager = billingManager;
		param.subsBillingMap = subsBillingMap;
		param.what = what;
		param.subsPayType = subsPayType;
		param.callback = cb;
		BillingManagerSubsProxy.queryGoogleProductDetailsList(param);
	}

	/**
	 * A null request, or one made while another pay is locked, returns with no callback at all.
	 * Every later failure goes through onPayFailed, which cancels the order and releases the lock;
	 * that is why mPayRequest is set right after locking. The Play id comes from the order's
	 * charge data first, then from billingMap, and billingMap is reloaded from the server if it
	 * lacks the product.
	 */
	public void thirdSDKPay(final PayEventData.PayData req) {
		SDKLog.d("thirdSDKPay, req:" + req + ", billingManager is null:" + (billingManager == null));
		if (req == null) {
			SDKLog.e("req == null");
			return;
		}
		if (isLockedPay()) {
			SDKLog.e("lockedPay");
			return;
		}
		lockPay();
		mPayRequest = req;
		if (checkPayParamError(req)) {
			onPayFailed("Pay exception: Please check req parameter");
			return;
		}
		if (billingManager == null) {
			onPayFailed("Pay exception: Please try again later");
			return;
		}
		String googleProdId = getGoogleProductId(req);
		SDKLog.d("googleProductId:" + googleProdId);
		if (TextUtils.isEmpty(googleProdId)) {
			// Reached when the order carries no Play id; billingMap is used only if it already
			// holds a non-empty id for the game product.
			if (billingMap == null || TextUtils.isEmpty(billingMap.get(req.productInfo.prodId))) {
				SDKLog.d("billingMap not contains prodId:" + req.productInfo.prodId);
				// Reloads the maps, then looks the product up again; if it is still missing,
				// getSkuDetailBeforeGooglePlay fails the pay with "billing point does not exist".
				getGoogleSkus(new SDKCallBack<String>() {
					@Override
					public void call(int errorCode, String s, String msg) {
						if (errorCode == 0) {
							String googleProdId = "";
							if (billingMap != null) {
								googleProdId = billingMap.get(req.productInfo.prodId);
							}
							getSkuDetailBeforeGooglePlay(req, googleProdId);
						} else {
							onPayFailed("get google sku fail :code:" + errorCode + ",msg:" + msg);
						}
					}
				}, 1112);
				return;
			} else {
				googleProdId = billingMap.get(req.productInfo.prodId);
			}
		}
		getSkuDetailBeforeGooglePlay(req, googleProdId);
	}

	private synchronized boolean isLockedPay() {
		return mPaying;
	}

	/**
	 * Each lock posts a new 60000 ms timeout. Handler.removeCallbacks in unlockPay removes every
	 * pending post of that runnable.
	 */
	private synchronized void lockPay() {
		SDKLog.d("lockPay");
		mPaying = true;
		mMainHandler.postDelayed(mPayTimeoutResetRunnable, 60000L);
	}

	private synchronized void unlockPay() {
		SDKLog.d("unlockPay");
		mPaying = false;
		mMainHandler.removeCallbacks(mPayTimeoutResetRunnable);
	}

	/**
	 * Returns true for a missing product, a missing product id or a missing payReq. Subscriptions
	 * also need a non-empty offerToken; in-app products do not.
	 */
	private boolean checkPayParamError(PayEventData.PayData req) {
		if (req.productInfo == null || req.productInfo.prodId == null) {
			return true;
		}
		if (req.payReq == null) {
			return true;
		}
		boolean ret = false;
		if (req.payReq.productType == PayEventData.ProductType.SUBS) {
			if (TextUtils.isEmpty(req.payReq.offerToken)) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * In proxy mode the request must be a SDKDirectlyPayData, because its proxyOrderInfo is read
	 * through a cast. The result is null without order info or charge data, and empty when the key
	 * is absent; thirdSDKPay treats both as missing.
	 */
	private String getGoogleProductId(PayEventData.PayData req) {
		String ret = null;
		OrderInfo orderInfo = null;
		if (HKProxySDKManager.ins().isProxyMode()) {
			orderInfo = ((PayEventData.SDKDirectlyPayData) req).proxyOrderInfo;
		} else {
			orderInfo = req.orderInfo;
		}
		if (orderInfo != null && orderInfo.chargeData != null) {
			ret = orderInfo.chargeData.optString("orderGoogleIABCode");
		}
		return ret;
	}

	/**
	 * The product type in payReq alone picks the subscription or in-app launch path.
	 */
	private void getSkuDetailBeforeGooglePlay(PayEventData.PayData req, String googleProdId) {
		if (TextUtils.isEmpty(googleProdId)) {
			SDKLog.e("getSkuDetailBeforeGooglePlay, googleProductId is empty");
			onPayFailed("google billing point does not exist");
			return;
		}
		if (req.payReq.productType == PayEventData.ProductType.SUBS) {
			startSubsGooglePlay(req, googleProdId);
		} else {
			startInAppGooglePlay(req, googleProdId);
		}
	}

	/**
	 * BillingManagerProxy queries the product's details and launches the purchase. On a details
	 * success, the cached in-app list is also refreshed, which only reaches the network if
	 * billingMap is null or the cached detail lists are empty. On a details failure, the pay is
	 * cancelled and unlocked.
	 */
	private void startInAppGooglePlay(final PayEventData.PayData req, String googleProdId) {
		BillingManagerProxy.StartInAppGooglePlayParam param = new BillingManagerProxy.StartInAppGooglePlayParam();
		param.req = req;
		param.googleProdId = googleProdId;
		param.billingManager = billingManager;
		param.callback = new BillingManagerProxy.StartInAppGooglePlayParam.SampleCallback() {
			@Override
			public void onQueryProductDetailsSucc() {
				refreshGoogleSkusAndAllInAppSkusDetails(1112, false, null);
			}

			@Override
			public void onQueryProductDetailsFail(String errMsg) {
				onPayFailed(errMsg);
			}
		};
		BillingManagerProxy.startInAppGooglePlay(param);
	}

	/**
	 * The subscription path shares the in-app SampleCallback type; a details success refreshes
	 * only the subscription details.
	 */
	private void startSubsGooglePlay(final PayEventData.PayData req, String googleProdId) {
		BillingManagerSubsProxy.StartSubsGooglePlayParam param = new BillingManagerSubsProxy.StartSubsGooglePlayParam();
		param.req = req;
		param.googleProdId = googleProdId;
		param.billingManager = billingManager;
		param.callback = new BillingManagerProxy.StartInAppGooglePlayParam.SampleCallback() {
			@Override
			public void onQueryProductDetailsSucc() {
				refreshGoogleSkusAndAllSubsSkusDetails(1112, false, null);
			}

			@Override
			public void onQueryProductDetailsFail(String errMsg) {
				onPayFailed(errMsg);
			}
		};
		BillingManagerSubsProxy.startSubsGooglePlay(param);
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		try {
			int responseCode = billingResult.getResponseCode();
			if (responseCode == BillingClient.BillingResponseCode.OK) {
				SDKLog.d("onPurchasesUpdated,billing response OK");
				if (purchases == null || purchases.isEmpty()) {
					SDKLog.e("onPurchasesUpdated, billing response fail");
					// An OK response with no purchases is still a failed pay, so the lock is
					// released and the order cancelled.
					boolean isSubs = Utils.isSubsRequest(mPayRequest);
					GAReporter.reportRequestChannelPayFail(mPayRequest, isSubs, null, billingResult.getDebugMessage(), String.valueOf(responseCode),
							"purchases is null or isEmpty");
					onPayFailed("code:" + responseCode + ",msg:" + billingResult.getDebugMessage() + ",purchases is null or isEmpty");
					SDKLog.i("=============code:" + responseCode + ",msg:" + billingResult.getDebugMessage());
				} else {
					refreshInventory();// 接收到购买的消息之后，更新缓存
					for (Purchase purchase : purchases) {
						boolean isSubs = checkPurchaseTypeIsSubs(purchase);
						SDKLog.i("----purchases----" + purchase.getDeveloperPayload() + purchase.getProducts() + "isSubs:" + isSubs);
						// Only the first product id is used for the lookup. When no cached entry
						// exists, nothing is written to the token cache, and notifyServer later
						// falls back to the other sources.
						CachePurchase cachePurchase = inventory.getPurchase(purchase.getProducts().get(0));
						if (cachePurchase != null) {
							cachePurchase.setPurchaseData(purchase.getOriginalJson());
							cachePurchase.setSignature(Utils.encode(purchase.getSignature()));
							inventoryNew.addPurchase(purchase.getPurchaseToken(), cachePurchase);
							savePurchaseCache(PAY_AFTER_SP, new Gson().toJson(inventoryNew.getmPurchaseMap()), 1114,
									isSubs);
						}
						SDKLog.d("purchaseState:" + purchase.getPurchaseState());
						// Only PURCHASED completes the pay; any other state is reported and
						// cancelled. After the first completion mPayRequest is null, so later
						// purchases in the same list do not touch the order again.
						if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							GAReporter.reportRequestChannelPaySucc(mPayRequest, isSubs, purchase);
							onPaySuc();
							notifyServer(purchase, 1112, isSubs);
						} else {
							GAReporter.reportRequestChannelPayFail(mPayRequest, isSubs, purchase, billingResult.getDebugMessage(), String.valueOf(responseCode), null);
							onPayFailed("code:" + responseCode + ",msg:" + billingResult.getDebugMessage());
						}
					}

				}

			} else {
				SDKLog.e("onPurchasesUpdated, billingResult:" + billingResult.getDebugMessage());
				// The subscription flag comes from the pending request here, because no purchase
				// is available to inspect.
				boolean isSubs = Utils.isSubsRequest(mPayRequest);
				GAReporter.reportRequestChannelPayFail(mPayRequest, isSubs, null, billingResult.getDebugMessage(), String.valueOf(responseCode), null);
				// Only a user cancellation passes code 1 to cancelOrder; every other failure uses
				// code 0 through the one-argument onPayFailed.
				if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
					onPayFailed(1, "code:" + responseCode + ",msg:" + billingResult.getDebugMessage());
				} else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
					onPayFailed("item already owned,code:" + responseCode + ",msg:" + billingResult.getDebugMessage());
				} else {
					onPayFailed("pay fail,code:" + responseCode + ",msg:" + billingResult.getDebugMessage());
				}
				SDKLog.i("=============code:" + responseCode + ",msg:" + billingResult.getDebugMessage());
			}
		} catch (Exception e) {
			SDKLog.e("e:" + e.getMessage());
			boolean isSubs = Utils.isSubsRequest(mPayRequest);
			GAReporter.reportRequestChannelPayFail(mPayRequest, isSubs, null, "onPurchasesUpdated exception：" + e.getMessage(),
					"defualt_params", null);
			onPayFailed("pay error:" + e.getMessage());
			e.printStackTrace();
		} finally {
			queryPurchase(1114);
		}
	}

	/**
	 * Checks the loaded product-detail maps first, then the SKU-detail maps, then the subscription
	 * billing map values, and finally the pending request. For example, a product found only in
	 * subsBillingMap's values counts as a subscription; one found nowhere follows the request's
	 * product type.
	 */
	private boolean checkPurchaseTypeIsSubs(Purchase purchase) {
		String sku = purchase.getProducts().get(0);
		if (BillingManagerSubsProxy.subsProductDetailsMap != null && BillingManagerSubsProxy.subsProductDetailsMap.containsKey(sku)) {
			return true;
		}
		if (BillingManagerProxy.productDetailsMap != null && BillingManagerProxy.productDetailsMap.containsKey(sku)) {
			return false;
		}
		if (BillingManagerSubsProxy.subsSkuDetailsMap != null && BillingManagerSubsProxy.subsSkuDetailsMap.containsKey(sku)) {
			return true;
		}
		if (BillingManagerProxy.skuDetailsMap != null && BillingManagerProxy.skuDetailsMap.containsKey(sku)) {
			return false;
		}
		if (subsBillingMap != null && subsBillingMap.containsValue(sku)) {
			return true;
		}
		return Utils.isSubsRequest(mPayRequest);
	}

	/**
	 * An empty saveKey writes the product cache and PAY_AFTER_SP writes the token cache. Both
	 * values are encoded with desEncodeString and written with apply(), which writes to disk
	 * asynchronously. Each key triggers its own report; any other key saves without a report.
	 */
	public static void savePurchaseCache(String saveKey, String value, int what, boolean isSubs) {
		SDKLog.i("==savePurchaseCache:===name = " + saveKey + " googleplay_purchase = " + value);
		String prefixKey = getPurchaseCachePrefixKey();
		SharedPreferences sharedPreferences = SDKWrapper.getInstance().getContext()
				.getSharedPreferences(SDKWrapper.getInstance().getContext().getPackageName() + prefixKey + saveKey, Context.MODE_PRIVATE);
		String encode = AlriTraUtil.desEncodeString(value);
		SDKLog.i("==savePurchaseCache:===name = " + saveKey + " googleplay_purchase = " + value + ", encode:" + encode);
		sharedPreferences.edit().putString("googleplay_purchase", encode).apply();
		if (saveKey.equals("")) {
			GAReporter.reportSaveSP1(what, isSubs, value);
		} else if (saveKey.equals(PAY_AFTER_SP)) {
			GAReporter.reportSaveSP2(what, isSubs, value);
		}
	}

	/**
	 * Asks for the order status of the finished request, then clears it and unlocks, so a second
	 * success callback only unlocks.
	 */
	private void onPaySuc() {
		if (mPayRequest != null) {
			new QueryOrder().queryOrderStatus(mPayRequest);
			mPayRequest = null;
		}
		unlockPay();
	}

	private void onPayFailed(String msg) {
		onPayFailed(0, msg);
	}

	/**
	 * In proxy mode the cancellation uses the proxy order id and the original pay type; otherwise
	 * it uses the order's platform id, or "" without order info. The lock is released even when no
	 * request is pending.
	 */
	private void onPayFailed(int code, String msg) {
		if (mPayRequest != null) {
			if (HKProxySDKManager.ins().isProxyMode() && mPayRequest instanceof PayEventData.SDKDirectlyPayData) {
				ActionRecord.cancelOrder(((PayEventData.SDKDirectlyPayData) mPayRequest).proxyOrderInfo.platformOrderId,
						((PayEventData.SDKDirectlyPayData) mPayRequest).originalPayType, msg, code, mPayRequest);
			} else {
				ActionRecord.cancelOrder(mPayRequest.orderInfo != null ? mPayRequest.orderInfo.platformOrderId : "", mPayRequest.payType.paytype, msg, code,
						mPayRequest);
			}
			mPayRequest = null;
		}
		unlockPay();
	}

	/**
	 * Rebuilds a Purchase from cached JSON and signature; a parse failure is logged and the cached
	 * entry stays for the next query. Only purchases in the PURCHASED state are sent.
	 */
	private void notifyServer(String original, String signature, int what, boolean isSubs) {
		try {
			if (!TextUtils.isEmpty(original)) {
				Purchase purchase = new Purchase(original, signature);
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					notifyServer(purchase, what, isSubs);
				}
			}

		} catch (Exception e) {
			SDKLog.e("new Purchase error" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Sends one purchase for verification once per process, using the first cache that knows it:
	 * the token cache (userIdPath sp2), then the product cache (sp1), then the current user
	 * (current).
	 */
	private void notifyServer(final Purchase purchase, final int what, boolean isSubs) {// 给服务器通知
		SDKLog.d("notifyServer, purchase:" + purchase + ",what:" + what + ",isSubs:" + isSubs);
		// Blocks a second concurrent notification for the same token; callers get no signal that
		// it was skipped.
		if (mPurchaseTokenMap != null && mPurchaseTokenMap.containsKey(purchase.getPurchaseToken())) {
			SDKLog.i("===> 重复下单返回： " + purchase.getPurchaseToken());
			return;
		} else {
			if (mPurchaseTokenMap == null) {
				mPurchaseTokenMap = new HashMap<>();
			}
			mPurchaseTokenMap.put(purchase.getPurchaseToken(), "");// 保存购买的token
		}
		// Reloads from disk so that entries saved moments earlier by onPurchasesUpdated are found
		// by token.
		refreshInventory();
		final Map<String, String> params = new HashMap<>();
		String skuPrice = "";
		String skuPriceCode = "";
		String priceAmountMicros = "";
		String orderTrackId = "";
		String userIdPath = "";
		if (inventoryNew != null && inventoryNew.getPurchase(purchase.getPurchaseToken()) != null) {
			userIdPath = "sp2";
			CachePurchase cachePurchase = inventoryNew.getPurchase(purchase.getPurchaseToken());
			skuPrice = cachePurchase.getSkuPrice();
			skuPriceCode = cachePurchase.getSkuPriceCode();
			priceAmountMicros = cachePurchase.getPriceAmountMicros();
			orderTrackId = cachePurchase.getOrderTrackId();
			params.put("userId", cachePurchase.getUserId());
			params.put("prodId", cachePurchase.getProdId());
			params.put("prodCount", cachePurchase.getProdCount());

			// In proxy mode prodOrderId is always sent, even when empty; outside proxy mode, empty
			// order ids are left out of the request.
			if (HKProxySDKManager.ins().isProxyMode()) {
				params.put("prodOrderId", cachePurchase.getDeveloperPayload());
				if (!TextUtils.isEmpty(cachePurchase.getProxyOrderId())) {
					params.put("platformOrderId", cachePurchase.getProxyOrderId());
				}
			} else {
				if (!TextUtils.isEmpty(cachePurchase.getDeveloperPayload())) {
					params.put("prodOrderId", cachePurchase.getDeveloperPayload());
				}
				if (!TextUtils.isEmpty(cachePurchase.getPlatformOrderId())) {
					params.put("platformOrderId", cachePurchase.getPlatformOrderId());
				}
			}

			params.put("prodName", cachePurchase.getProdName());
			if (!TextUtils.isEmpty(cachePurchase.getProPrice())) {
				params.put("prodPrice", cachePurchase.getProPrice());
			}
			params.put("gameId", cachePurchase.getGameId());// 需要从缓存读取
			params.put("skuPrice", skuPrice);
			params.put("skuPriceCode", skuPriceCode);
			params.put("priceAmountMicros", priceAmountMicros);
			params.put("sdk_order_track_id", orderTrackId);
			params.put("userIdPath", userIdPath);

			SDKLog.i("SP2 ===> " + inventoryNew.getmPurchaseMap().toString());

		} else if (inventory != null && inventory.getPurchase(purchase.getProducts().get(0)) != null) {
			userIdPath = "sp1";
			CachePurchase cachePurchase = inventory.getPurchase(purchase.getProducts().get(0));

			skuPrice = cachePurchase.getSkuPrice();
			skuPriceCode = cachePurchase.getSkuPriceCode();
			priceAmountMicros = cachePurchase.getPriceAmountMicros();
			orderTrackId = cachePurchase.getOrderTrackId();
			params.put("userId", cachePurchase.getUserId());
			params.put("prodId", cachePurchase.getProdId());
			params.put("prodCount", cachePurchase.getProdCount());
			if (HKProxySDKManager.ins().isProxyMode()) {
				params.put("prodOrderId", cachePurchase.getDeveloperPayload());
				if (!TextUtils.isEmpty(cachePurchase.getProxyOrderId())) {
					params.put("platformOrderId", cachePurchase.getProxyOrderId());
				}
			} else {
				if (!TextUtils.isEmpty(cachePurchase.getDeveloperPayload())) {
					params.put("prodOrderId", cachePurchase.getDeveloperPayload());
				}
				if (!TextUtils.isEmpty(cachePurchase.getPlatformOrderId())) {
					params.put("platformOrderId", cachePurchase.getPlatformOrderId());
				}
			}
			params.put("prodName", cachePurchase.getProdName());
			if (!TextUtils.isEmpty(cachePurchase.getProPrice())) {
				params.put("prodPrice", cachePurchase.getProPrice());
			}
			params.put("gameId", cachePurchase.getGameId());// 需要从缓存读取
			params.put("skuPrice", skuPrice);
			params.put("skuPriceCode", skuPriceCode);
			params.put("priceAmountMicros", priceAmountMicros);
			params.put("sdk_order_track_id", orderTrackId);
			params.put("userIdPath", userIdPath);
			SDKLog.i("SP1 ===> " + inventory.getmPurchaseMap().toString());

		} else {
			// With no cached entry, only the user, a fresh track id and the game id are sent, so
			// the server has no product or order fields to match.
			if (HKProxySDKManager.ins().isProxyMode()) {
				params.put("userId", HKProxySDKManager.ins().getUserId());
			} else {
				params.put("userId", SDKWrapper.getInstance().getUid());
			}
			userIdPath = "current";
			params.put("userIdPath", userIdPath);
			params.put("sdk_order_track_id", Utils.getOrderTrackId(null));
			params.put("gameId", SDKWrapper.getInstance().getGameId());
			SDKLog.i("other ===> " + SDKWrapper.getInstance().getUid());

		}
		String accountId = "";
		// The account and profile ids are decoded for logging; only the account id goes on, into
		// the reports.
		if (purchase.getAccountIdentifiers() != null) {
			accountId = Utils.decode(purchase.getAccountIdentifiers().getObfuscatedAccountId());
			String profileId = Utils.decode(purchase.getAccountIdentifiers().getObfuscatedProfileId());
			SDKLog.i("==accountId：==" + accountId);
			SDKLog.i("==profileId：==" + profileId);
		}

		// TestUtil switches decide whether the raw purchase JSON is sent and, further down,
		// whether the server is called and the purchase consumed.
		if (TestUtil.enableOriginalJson()) {
			SDKLog.d("put purchaseData.originalJson");
			params.put("purchaseData", purchase.getOriginalJson());
		} else {
			SDKLog.d("do not put purchaseData.originalJson");
		}
		if (!TextUtils.isEmpty(purchase.getSignature())) {
			params.put("dataSignature", purchase.getSignature());
		}

		// Only what 1112 is sent as "verify"; replays such as what 1119 from
		// onQueryPurchasesFinished are sent as "redelivery".
		String action = "verify";
		if (what != 1112) {
			action = "redelivery";
		}
		params.put("action", action);
		// Copied to finals so the anonymous Subscriber below can capture them for its reports.
		final String finalUserPath = userIdPath;
		final String finalSkuPrice = skuPrice;
		final String finalSkuPriceCode = skuPriceCode;
		final String finalPriceAmountMicros = priceAmountMicros;
		final String finalAccountId = accountId;
		final String finalOrderTrackId = orderTrackId;
		final String finalAction = action;
		GAReporter.reportChargeCallbackStart(what, finalSkuPrice, finalSkuPriceCode, finalPriceAmountMicros, finalAccountId, finalUserPath, finalAction,
				isSubs, purchase, finalOrderTrackId);

		if (TestUtil.enableNotifyServer()) {
			mManager.notifyServer(params, isSubs).subscribe(new Subscriber<JSONObject>() {
				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {
					SDKLog.i("====e:====" + e.getMessage());
					GAReporter.reportChargeCallbackFail(what, finalSkuPrice, finalSkuPriceCode, finalPriceAmountMicros, finalAccountId, finalUserPath,
							finalAction, isSubs, purchase, finalOrderTrackId, null, e.getMessage());
					// Dropping the token lets the next purchase query send this purchase again.
					if (mPurchaseTokenMap != null && mPurchaseTokenMap.containsKey(purchase.getPurchaseToken())) {
						SDKLog.i("===> 删除重复下单token： " + purchase.getPurchaseToken());
						mPurchaseTokenMap.remove(purchase.getPurchaseToken());
					}

				}

				@Override
				public void onNext(JSONObject orderInfoResult) {
					SDKLog.d("notifyServer, onNext, orderInfoResult:" + orderInfoResult);
					// The server's result code is only reported; consumption and removal from the
					// token cache happen whichever code comes back.
					ApiResult result = new ApiResult().parse(orderInfoResult);
					try {
						String platformOrderId = "";
						if (HKProxySDKManager.ins().isProxyMode()) {
							if (!TextUtils.isEmpty(params.get("platformOrderId"))) {
								platformOrderId = params.get("platformOrderId");
							}
						} else {
							if (!TextUtils.isEmpty(params.get("platformOrderId"))) {
								platformOrderId = params.get("platformOrderId");
							}
						}
						GAReporter.reportChargeCallbackSucc(what, finalSkuPrice, finalSkuPriceCode, finalPriceAmountMicros, finalAccountId, finalUserPath,
								finalAction, isSubs, purchase, finalOrderTrackId, String.valueOf(result.getCode()), platformOrderId);
						consumeGooglePurchase(purchase, platformOrderId, finalAction, isSubs);
						dealWithSP2(purchase, what, isSubs);
					} catch (Exception e) {
						GAReporter.reportChargeCallbackFail(what, finalSkuPrice, finalSkuPriceCode, finalPriceAmountMicros, finalAccountId, finalUserPath,
								finalAction, isSubs, purchase, finalOrderTrackId, String.valueOf(result.getCode()), e.getMessage());
						// Even when reporting throws, the purchase is consumed, without a platform
						// order id, and removed from the token cache, so it is not replayed.
						consumeGooglePurchase(purchase, "", finalAction, isSubs);
						e.printStackTrace();
						dealWithSP2(purchase, what, isSubs);
					}

				}
			});
		} else {
			// With notification disabled for tests, the purchase is consumed straight away and the
			// token cache is left untouched.
			SDKLog.d("for test, disable notify server");
			consumeGooglePurchase(purchase, "", finalAction, isSubs);
		}
	}

	/**
	 * Subscriptions are never consumed; their token is removed so a later query can notify them
	 * again. In-app tokens stay in mPurchaseTokenMap until a consume fails, so a consumed purchase
	 * is not re-sent in this process.
	 */
	private void consumeGooglePurchase(Purchase purchase, String platformOrderId, String action, boolean isSubs) {
		if (!TestUtil.enableConsume()) {
			SDKLog.e("for test disable consume");
			return;
		}
		if (isSubs) {
			if (mPurchaseTokenMap != null) {
				mPurchaseTokenMap.remove(purchase.getPurchaseToken());
			}
		} else {
			billingManager.consumeAsync(purchase.getPurchaseToken(), platformOrderId, purchase.getOrderId(), purchase, action);
		}
	}

	@Override
	public void onConsumeFinished(String token, BillingResult billingResult, String platformOrderId, String orderId, Purchase purchase, String action) {
		SDKLog.i("==token:===" + token);
		try {
			SDKLog.i("----onConsumeFinished----");
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				SDKLog.i("----consume success----");
				GAReporter.reportConsumeBillSucc(purchase, platformOrderId, action);
			} else {
				SDKLog.i("----consume failed----code:" + billingResult.getResponseCode() + ",msg:" + billingResult.getDebugMessage());
				if (mPurchaseTokenMap != null && mPurchaseTokenMap.containsKey(token)) {
					SDKLog.i("===> 删除重复下单token： " + token);
					mPurchaseTokenMap.remove(token);
				}
				GAReporter.reportConsumeBillFail(purchase, platformOrderId, action, billingResult.getDebugMessage(),
						String.valueOf(billingResult.getResponseCode()));
			}

		} catch (Exception e) {
			if (mPurchaseTokenMap != null && mPurchaseTokenMap.containsKey(token)) {
				SDKLog.i("===> 删除重复下单token： " + token);
				mPurchaseTokenMap.remove(token);
			}
			String debugMsg = "onConsumeFinished exception:" + e.getMessage();
			GAReporter.reportConsumeBillFail(purchase, platformOrderId, action, debugMsg, "defualt_params");
			e.printStackTrace();
		}

	}

	/**
	 * Loads the token cache if it was never loaded, then deletes this purchase's entry and
	 * persists the map, so the purchase is not replayed after the server has answered.
	 */
	private void dealWithSP2(Purchase purchase, int what, boolean isSubs) {
		if (inventoryNew == null) {
			inventoryNew = InventoryNew.getInventory();
			inventoryNew.setmPurchaseMap(jsonToPurchaseMap(PAY_AFTER_SP));
		}
		if (purchase != null) {
			inventoryNew.removePurchase(purchase.getPurchaseToken());
			savePurchaseCache(PAY_AFTER_SP, new Gson().toJson(inventoryNew.getmPurchaseMap()), what, isSubs);
		}
	}

	/**
	 * The server maps are fetched when billingMap is null or refresh is set. Otherwise cached
	 * details are returned when either detail map and the list each hold at least one entry; if
	 * not, details are queried again. For example, with billingMap loaded, productDetailsMap
	 * holding 3 entries and ourSkuDetailsList holding 3, the callback gets code 0 and the list as
	 * JSON without any network call.
	 */
	private void refreshGoogleSkusAndAllInAppSkusDetails(final int what, final boolean refresh, final SDKCallBack.Extend callback) {
		SDKLog.d("what:" + what + ", refresh:" + refresh + ", callback:" + callback + ", billingMap:" + billingMap + ", subsBillingMap:" + subsBillingMap);
		if (billingMap == null || refresh) {
			getGoogleSkus(new SDKCallBack<String>() {
				@Override
				public void call(int errorCode, String s, String msg) {
					SDKLog.d("code:" + errorCode + ",s:" + s + ",msg:" + msg);
					if (errorCode == 0) {
						getGoogleAllInAppSkuDetails(what, callback);
					} else {
						if (callback != null) {
							callback.callback(1, msg);
						}
					}
				}
			}, what);
		} else {
			SDKLog.d("skuDetailsMap:" + BillingManagerProxy.skuDetailsMap + ",productDetailsMap:" + BillingManagerProxy.productDetailsMap + ", outSkuDetailsList:"
					+ BillingManagerProxy.ourSkuDetailsList);
			if (((BillingManagerProxy.productDetailsMap != null && BillingManagerProxy.productDetailsMap.size() >= 1)
					|| (BillingManagerProxy.skuDetailsMap != null && BillingManagerProxy.skuDetailsMap.size() >= 1))
					&& BillingManagerProxy.ourSkuDetailsList != null && BillingManagerProxy.ourSkuDetailsList.size() >= 1
					&& !refresh) {
				if (callback != null) {
					callback.callback(0, new Gson().toJson(BillingManagerProxy.ourSkuDetailsList));
				}
			} else {
				getGoogleAllInAppSkuDetails(what, callback);
			}
		}
	}

	/**
	 * The same decision as the in-app version, but keyed on subsBillingMap and the subscription
	 * proxy's static maps.
	 */
	private void refreshGoogleSkusAndAllSubsSkusDetails(int what, boolean refresh, final SDKCallBack.Extend callback) {
		SDKLog.d("what:" + what + ", refresh:" + refresh + ", callback:" + callback + ", billingMap:" + billingMap + ", subsBillingMap:" + subsBillingMap);
		if (subsBillingMap == null || refresh) {
			getGoogleSkus(new SDKCallBack<String>() {
				@Override
				public void call(int errorCode, String s, String msg) {
					SDKLog.d("code:" + errorCode + ",s:" + s + ",msg:" + msg);
					if (errorCode == 0) {
						getGoogleAllSubsSkuDetails(what, callback);
					} else {
						if (callback != null) {
							callback.callback(1, msg);
						}
					}
				}
			}, what);
		} else {
			SDKLog.d("subsProductDetailsMap:" + BillingManagerSubsProxy.subsProductDetailsMap + ", subsSkuDetailsMap:" + BillingManagerSubsProxy.subsSkuDetailsMap
					+ ",ourSubsSkuDetailsList:" + BillingManagerSubsProxy.ourSubsSkuDetailsList);
			if (((BillingManagerSubsProxy.subsProductDetailsMap != null && BillingManagerSubsProxy.subsProductDetailsMap.size() >= 1)
					|| (BillingManagerSubsProxy.subsSkuDetailsMap != null && BillingManagerSubsProxy.subsSkuDetailsMap.size() >= 1))
					&& BillingManagerSubsProxy.ourSubsSkuDetailsList != null && BillingManagerSubsProxy.ourSubsSkuDetailsList.size() >= 1
					&& !refresh) {
				if (callback != null) {
					callback.callback(0, new Gson().toJson(BillingManagerSubsProxy.ourSubsSkuDetailsList));
				}
			} else {
				getGoogleAllSubsSkuDetails(what, callback);
			}
		}
	}

	/**
	 * Does nothing before init; the result arrives in onQueryPurchasesFinished with the same
	 * taskId as what.
	 */
	private void queryPurchase(int taskId) {
		SDKLog.i("==queryPurchase===");
		if (billingManager != null) {
			billingManager.queryPurchases(taskId);
		}

	}

	@Override
	public void onQueryPurchasesFinished(BillingResult result, List<Purchase> purchaseList, final int what) {
		try {
			if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				if (purchaseList == null || purchaseList.isEmpty()) {
					SDKLog.d("========= purchaseList is Empty");
					GAReporter.reportCheckPurchasedListFail(what, result.getDebugMessage(), String.valueOf(result.getResponseCode()), "purchaseList is null or empty");
				} else {
					SDKLog.i("=========" + purchaseList.size());
					for (Purchase purchase : purchaseList) {
						if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							notifyServer(purchase, what, false);
						}
						GAReporter.reportCheckPurchasedListSucc(what, purchase);
						SDKLog.i("=========" + purchase.getOriginalJson());
					}
				}
			} else {
				if (result == null) {
					SDKLog.d("billingResult is Null");
				} else {
					SDKLog.d("responseCode:" + result.getResponseCode() + ", debugMsg:" + result.getDebugMessage());
				}
				GAReporter.reportCheckPurchasedListFail(what, result != null ? result.getDebugMessage() : "",
						result != null ? String.valueOf(result.getResponseCode()) : "defualt_params", "");
			}
		} catch (Exception e) {
			SDKLog.e("error:" + e.getMessage());
			GAReporter.reportCheckPurchasedListFail(what, "onQueryPurchasesFinished exception:" + e.getMessage(), "defualt_params",
					"");
			e.printStackTrace();
		} finally {
			Map<String, CachePurchase> purchaseMap;
			if (inventoryNew == null) {
				inventoryNew = InventoryNew.getInventory();
				purchaseMap = jsonToPurchaseMap(PAY_AFTER_SP);
				inventoryNew.setmPurchaseMap(purchaseMap);
			} else {
				purchaseMap = inventoryNew.getmPurchaseMap();
			}
			// Subscription entries are skipped, and entries without purchase data are skipped by
			// the continue below.
			for (Map.Entry<String, CachePurchase> entry : purchaseMap.entrySet()) {
				if (!entry.getValue().isSubs()) {
					String token = entry.getKey();
					CachePurchase purchaseCache = entry.getValue();
					SDKLog.i("-----sp2 purchase : " + token + "----");
					if (purchaseCache == null || TextUtils.isEmpty(purchaseCache.getPurchaseData())) {
						continue;
					}
					String signature = Utils.decode(purchaseCache.getSignature());
					if (!TextUtils.isEmpty(purchaseCache.getPurchaseData())) {
						// The replay tag is mapped from the query's what: 1113 becomes 1119, 1112
						// becomes 1120 and any other value 1121. None of these is 1112, so every
						// replay is sent as "redelivery".
						if (what == 1113) {
							notifyServer(purchaseCache.getPurchaseData(), signature, 1119, false);
						} else if (what == 1112) {
							notifyServer(purchaseCache.getPurchaseData(), signature, 1120, false);
						} else {
							notifyServer(purchaseCache.getPurchaseData(), signature, 1121, false);
						}
					} else {
						// 以前上传失败的旧版参数，进行删除操作
						SDKLog.e("old info need to delete");
						inventoryNew.removePurchase(token);
						savePurchaseCache(PAY_AFTER_SP, new Gson().toJson(inventoryNew.getmPurchaseMap()), what, false);
					}
				}
			}

		}
	}

	/**
	 * Stores the callback before dispatching, so a later setup failure with what 1117 also reaches
	 * it. Unknown actions are ignored, and malformed JSON is only printed; in both cases the
	 * callback is never called.
	 */
	public void command(String req, SDKCallBack.Extend callback) {
		String action;
		try {
			JSONObject args = new JSONObject(req);
			action = args.optString("action");
			commandCallback = callback;
			if (action.equals(ACTION_GET_SKU_DETAILS_LIST)) {
				refreshGoogleSkusAndAllInAppSkusDetails(1122, false, callback);
			} else if (action.equals(ACTION_GET_SUBS_SKU_DETAILS_LIST)) {
				refreshGoogleSkusAndAllSubsSkusDetails(1122, false, callback);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

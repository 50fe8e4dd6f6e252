/*
 * Builds analytics events from three JSON sections (base, lib and properties) and hands them to
 * AnalyticsMessages for queuing. The constructor fills the shared sections with device data,
 * restores the stored privacy choice and starts a TrackTaskManagerThread. Public track calls only
 * queue a Runnable on TrackTaskManager. When that Runnable runs, trackEvent copies the shared
 * sections, adds per-event fields and wraps them in a GAJsonFormatManager. Once privacy is
 * accepted, an event whose device_id is not ready waits on IDObservable until the device-id
 * callback supplies real ids. The synchronized add and get methods guard base and properties,
 * which both queued tasks and the device-id callbacks write.
 */
package com.calrivik.log;

import android.content.Context;

import com.calrivik.log.adapter.DbAdapter;
import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.calrivik.log.ebarton.ProfileType;
import com.calrivik.log.logapi.IGASDK;
import com.calrivik.log.manager.GAJsonFormatManager;
import com.calrivik.log.manager.TrackTaskManager;
import com.calrivik.log.message.AnalyticsMessages;
import com.calrivik.log.observer.IDObservable;
import com.calrivik.log.thread.TrackTaskManagerThread;
import com.calrivik.log.utils.GASDKLog;
import com.calrivik.log.utils.NetworkUtil;
import com.calrivik.log.utils.SPUtils;
import com.calrivik.log.utils.Utils;
import com.alritra.component.device.DeviceInfo;
import com.alritra.component.listener.UniqueIdListener;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  api的实现类
 */
public class GASDKAPI implements IGASDK {


	/**
	 * sdk版本号
	 */
	private final static String SDK_VERSION = "2.4.21_0822-RELEASE";


	private final Context mContext;
	private final AnalyticsMessages mMessages;

	/**
	 * 外部参数 长期不变的数据
	 */
	private JSONObject properties;

	/**
	 * 外部参数 SDK库信息描述
	 */
	private JSONObject lib;

	/**
	 * 外部参数 SDK基础数据描述
	 */
	private JSONObject base;
	/**
	 * SharedPreferences存储参数
	 */
	private SPUtils<String> sPUtils;
	/**
	 * 是否初始化好SDK参数
	 * 是指是否是公司SDK环境还是游戏环境
	 */
	private boolean isSdk = false;
	/**
	 * 隐私是否合规 默认false 即不合规 先初始化有限的参数
	 */
	private boolean acceptPrivacy;

	/**
	 * 最大缓存大小 默认是32M
	 */
	private long mMaxCacheSize = 33554432L;
	/**
	 *	任务管理类
	 */
    private TrackTaskManager mTrackTaskManager;
	/**
	 * Replaced by resumeTrackTaskThread. stopTrackTaskThread only flags the worker that is current
	 * at that moment.
	 */
	private TrackTaskManagerThread mTrackTaskManagerThread;

	/**
	 * Leaves mContext and mMessages null and never creates the JSON sections, SPUtils or worker.
	 * Only the two-argument constructor prepares an instance for tracking.
	 */
	GASDKAPI() {
		mContext = null;
		mMessages = null;
	}

	private GAConfiguration gasdkConfig;

	/**
	 * 用户全局唯一值
	 */
	private String mUserId = "0";

	/**
	 * Server time less this device's clock, added to every event time (calibrateTime).
	 */
	private static volatile long sTimeOffset = 0;

	/**
	 * Events tracked from now on carry times on the clock of the given current time (ms).
	 */
	public static void calibrateTime(long timestamp) {
		// Example: server time 1,000,500 against a device clock of 1,000,000 gives an offset of
		// 500, and every later event_time is device time plus 500. The field is static, so the
		// offset applies to all instances, and volatile so queued tasks see the new value.
		sTimeOffset = timestamp - System.currentTimeMillis();
	}

	public void isSDK(boolean isSDK) {
		isSdk = isSDK;
		// Called only from here, so before the first isSDK call base has no project_id or
		// client_id. In that case, as with the empty strings set here, generateBaseJson fills both
		// from the last config passed to GASDKFactory.
		notifyParamsChange();
	}

	GASDKAPI(Context context, GAConfiguration config) {
		this.gasdkConfig = config;
		mContext = context;

		//隐私情况下的默认值false，参数的初始化
		acceptPrivacy = false;
		properties = new JSONObject();
		lib = new JSONObject();
		base = new JSONObject();

		//设备信息
		DeviceInfo.getInstance().init(context);

		// 启动该数据库
		DbAdapter.getInstance(context, context.getApplicationContext().getPackageName());

		//初始化隐私相关参数的状态
		initPrivacyStatus(context);


		//初始化构建的ga日志数据
		initGAJson();

		mMessages = AnalyticsMessages.getInstance(context);
		mMessages.init(gasdkConfig.getBaseUrl().getBaseUrl());

		//初始化任务管理器
        mTrackTaskManager = TrackTaskManager.getInstance();
		mTrackTaskManagerThread = new TrackTaskManagerThread();
		// Starts the worker on its own thread for each new instance.
		new Thread(mTrackTaskManagerThread).start();


	}
		private void initPrivacyStatus(Context context) {
			sPUtils = new SPUtils<>(context);
			// The flag is stored as a string; a missing key reads as "false". Restoring a stored
			// acceptance calls userAgreePrivacy, which rewrites the flag and requests device ids
			// again.
			boolean privacyAccepted = Boolean.parseBoolean(sPUtils.get("acceptPrivacy", "false"));
			if(privacyAccepted){
				userAgreePrivacy();
			}else {
				// 先把公共的参数添加进来 后续有隐私情况再添加进来
				addPropertiesJsonNoPrivacy();
			}
		}

	/**
	 * 用于参数改变时 通知所有数据做出对应相应的变更策略
	 * 如果是sdk环境，则填入配置中的project_id  client_id
	 * 否则置为空
	 */
	private void notifyParamsChange() {
		if (isSdk) {
			addBaseJson("project_id", gasdkConfig.getProjectId());
			addBaseJson("client_id", gasdkConfig.getClientId());
		} else {
			addBaseJson("project_id", "");
			addBaseJson("client_id", "");
		}
	}

	/**
	 * 不管有没有隐私 该信息均需要初始化完成
	 */
		private void initGAJson() {
			GASDKLog.d("initGAJson start "+gasdkConfig.toString());
			addPropertiesJson("sdk_local_uuid", DeviceInfo.getInstance().getLocalUUID());
			addPropertiesJson("game_id", gasdkConfig.getGameId());
			addPropertiesJson("phone_model", DeviceInfo.getInstance().getPhoneModel());
			addPropertiesJson("phone_maker", DeviceInfo.getInstance().getPhoneMaker());
			addPropertiesJson("os_name", "Android");
			addPropertiesJson("os_version", DeviceInfo.getInstance().getOsVersion());
			// Chosen once per instance and may be negative, so every event from this instance
			// carries the same value.
			addPropertiesJson("sdk_track_id", (new SecureRandom()).nextInt());
			addPropertiesJson("api_version", DeviceInfo.getInstance().getApiLevel());
			addPropertiesJson("sdk_manifest_version_code", DeviceInfo.getInstance().getVersionCode());
			addPropertiesJson("sdk_manifest_version_name", DeviceInfo.getInstance().getVersionName());
			GASDKLog.d("initGAJson success "+gasdkConfig.toString());
		}
			/**
			 * Locks this instance. On a JSONException (for example a non-finite number) the error
			 * is printed and the key is left unchanged.
			 */
			private synchronized void addPropertiesJson(String beSetKey,Object beSetValue){
				try {
					properties.put(beSetKey,beSetValue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			private void addPropertiesJsonNoPrivacy() {
				// Before consent, device_id is the local UUID and oaid and google_id hold
				// placeholder strings.
				addBaseJson("device_id",getPreDeviceId());
				addPropertiesJson("oaid", "default_oaid");
				addPropertiesJson("google_id", "default_gaid");
				addPropertiesJson("sdk_accept_privacy", "false");
			}
			private void addPropertiesJsonForPrivacy() {
				// The ids arrive later through the listener, while sdk_accept_privacy becomes true
				// at once. postEvent therefore defers events until device_id is set.
				addDeviceIdAndOAIDAndGAID();
				addPropertiesJson("sdk_google_play_service", DeviceInfo.getInstance().getGooglePlayServiceVersion());
				addPropertiesJson("sdk_accept_privacy", "true");
			}

	@Override
	public void userAgreePrivacy() {
		// acceptPrivacy decides whether postEvent checks device_id. Persisting the flag lets the
		// next constructor restore it.
		acceptPrivacy = true;
		sPUtils.put("acceptPrivacy", "true");
		addPropertiesJsonForPrivacy();
	}

	@Override
		public void addCommonParameter(String key, String value) {
			addPropertiesJson(key, value);
		}



	/**
	 * The three callbacks are independent. Only onDeviceId notifies IDObservable, so deferred
	 * events take whatever gaid and oaid were stored by that moment.
	 */
	private void addDeviceIdAndOAIDAndGAID() {
		DeviceInfo.getInstance().getDeviceId(new UniqueIdListener() {
			@Override
			public void onDeviceId(String udid) {
				GASDKLog.d("addDeviceId success deviceId "+udid);
				addBaseJson("device_id", udid);
				addPropertiesJson("sdk_device_meta", DeviceInfo.getInstance().getDeviceMetaValue());
				// 通知等待设备ID的日志进行更新
				IDObservable.getInstance().setGA_DVID(udid);
				// The id is stored before posting so that observers read the new value inside
				// update.
				IDObservable.getInstance().postMessage(udid);
			}

			@Override
			public void onGAID(boolean gpAvailable, String gaid) {
				GASDKLog.d("addDeviceId success gaid "+gaid);
				IDObservable.getInstance().setGA_GAID(gaid);
				addPropertiesJson("google_id", gaid);
			}

			@Override
			public void onOAIDAvailable(boolean isSupportOAID, String oaid, String inputParas, String outputParas) {
				GASDKLog.d("addDeviceId success oaid "+oaid);
				IDObservable.getInstance().setGA_OAID(oaid);
				addPropertiesJson("oaid", oaid);
			}
		});

	}


	private synchronized void addBaseJson(String beSetKey,Object beSetValue){
		try {
			base.put(beSetKey,beSetValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 是否是主进程
	 */
	@Override
	public boolean isMainProcess() {
		return NetworkUtil.isMainProcess(mContext, NetworkUtil.getMainProcessName(mContext));
	}

	/**
	 * 停止后台任务线程
	 */
	@Override
	public void stopTrackTaskThread() {
		// resumeTrackTaskThread starts a fresh worker and does not touch this one.
		mTrackTaskManagerThread.setStop(true);
	}

	/**
	 * 重新开启后台任务线程
	 */
	@Override
	public void resumeTrackTaskThread() {
		mTrackTaskManagerThread = new TrackTaskManagerThread();
		new Thread(mTrackTaskManagerThread).start();
	}

	@Override
	public long getMaxCacheSize() {
		return mMaxCacheSize;
	}



	/**
	 * 设置缓存的最大值
	 * @param maxCacheSize
	 */
	@Override
	public void setMaxCacheLogItems(long maxCacheSize) {
		// Example: with the default size, passing half of it keeps the default, passing double
		// raises it, and passing 0 or a negative value is ignored.
		if (maxCacheSize > 0) {
			// 只允许把最大值调大
			this.mMaxCacheSize = Math.max(mMaxCacheSize,maxCacheSize);
		}
	}

	@Override
	public void deleteAll() {
		if (null != mMessages) {
			mMessages.deleteAll();
		}
	}

	/**
	 * 设置userid字段，用于设置用户全局唯一值
	 * @param userID
	 */
	@Override
	public void setUserId(String userID) {
		// Read in generateBaseJson when a queued task runs, not when track is called, so a change
		// made before queued tasks run applies to them.
		mUserId = userID;
	}



	/**
	 * The sections are fresh copies, so the builder owns them; a deferred builder is later changed
	 * in place by IDObserver.
	 */
	private void postEvent(JSONObject baseJson,JSONObject libJson,JSONObject propertiesJson){
		GAJsonFormatManager build = new GAJsonFormatManager.Builder()
				.withBaseFieldJson(baseJson)
				.withLibJson(libJson)
				.withPropertiesJson(propertiesJson)
				.build();
		if (acceptPrivacy) {
			if (checkParams(build)) {
				mMessages.enqueueEventMessage(build.generateSendJson(), mMaxCacheSize);
			} else {
				// 设备ID尚未就绪 等ID回调后再发送
				IDObservable.getInstance().addObserver(new IDObserver(build));
			}
		} else {
			// Without consent every event is enqueued at once with the local UUID and placeholder
			// ids.
			mMessages.enqueueEventMessage(build.generateSendJson(), mMaxCacheSize);
		}

	}


		// 用本地UUID作为临时的设备ID
		private String getPreDeviceId() {
			return DeviceInfo.getInstance().getLocalUUID();
		}

		// 检查device_id是否有效
		private boolean checkParams(GAJsonFormatManager build) {
			boolean result = true;
			// A missing device_id reads as "default_device_id" and counts as not ready. So does
			// any id containing "default".
			String ga_device_id = build.getGaBaseFieldModel().optString("device_id","default_device_id");
			if (ga_device_id.contains("default")) {
				result = false;
			}
			return result;
		}

		/**
		 * Each deferred event registers its own observer. On update it overwrites the ids with
		 * IDObservable's current values and enqueues the event.
		 */
		private class IDObserver implements Observer {
			private GAJsonFormatManager build;

			public IDObserver(GAJsonFormatManager build) {
				this.build = build;
			}

			@Override
			public void update(Observable observable, Object o) {
				try {
					if (observable instanceof IDObservable) {
						// If the gaid or oaid callbacks have not run yet, these values may be
						// null, and org.json put with a null value removes the key.
						build.getGaPropertiesModel().put("google_id", IDObservable.getInstance().getGA_GAID());
						build.getGaPropertiesModel().put("oaid", IDObservable.getInstance().getGA_OAID());
						build.getGaBaseFieldModel().put("device_id", IDObservable.getInstance().getGA_DVID());
						build.getGaPropertiesModel().put("sdk_device_meta", DeviceInfo.getInstance().getDeviceMetaValue());
						if (mMessages != null) {
							mMessages.enqueueEventMessage(build.generateSendJson(), mMaxCacheSize);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	/**
	 * 生成基础json
	 * @param type
	 * @param event base参数中的有效位 type 和 event
	 * @return
	 */
	private JSONObject generateBaseJson(EventType type, String event) {
		JSONObject result = null;
		try {
			result = getBase();
			result.put("event_time", System.currentTimeMillis() + sTimeOffset);
			result.put("type", type.getEventType());
			result.put("user_id", mUserId);
			result.put("event", event);

			// base中缺少时用全局配置补齐
			if (result.optString("client_id").isEmpty()) {
				result.put("client_id", GASDKFactory.config.getClientId());
			}
			if (result.optString("project_id").isEmpty()) {
				result.put("project_id", GASDKFactory.config.getProjectId());
			}

		} catch (JSONException e) {
			result = new JSONObject();
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 生成Lib版本号 json数据
	 * @return
	 */
	private JSONObject generateLibJson() {
		JSONObject result = null;
		try {
			result = getLib();
			result.put("lib_type", "JAVA");
			result.put("lib_version", SDK_VERSION);
		} catch (JSONException e) {
			result = new JSONObject();
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 生成properties json对象
	 * @param type
	 * @param props
	 * @return
	 */
	private JSONObject generatePropertiesJson(EventType type, JSONObject props) {
		JSONObject result = null;
		try {
			result = new JSONObject();
			JSONObject gasdkConfigJson = gasdkConfig.getPropertiesJson();
			// Non-profile events start from a copy of the shared properties. Config properties and
			// caller props are prefixed and merged in, along with per-event carrier, network and
			// uuid. Profile events get only ga_ppt_url plus the unprefixed config properties and
			// props.
			if (!type.equals(EventType.PROFILE)) {
				result = getProperties();
				Utils.mergeJSONObject(addPrefix(gasdkConfigJson),result);
				result.put("phone_carrier", DeviceInfo.getInstance().getCarrier());
				result.put("network", DeviceInfo.getInstance().getNetworkType());
				// A fresh 32-character hex id for every event.
				result.put("uuid", java.util.UUID.randomUUID().toString().replace("-", ""));
				if (GASDKFactory.config != null) {
					result.put("proj_project_id", GASDKFactory.config.getProjectId());
					result.put("proj_client_id", GASDKFactory.config.getClientId());
				}
				if (props != null) {
					props = addPrefix(props);
				}
			} else {
				result.put("ga_ppt_url", gasdkConfig.getBaseUrl().getBaseUrl());
				Utils.mergeJSONObject(gasdkConfigJson,result);
			}
			if (props != null) {
				Utils.mergeJSONObject(props,result);
			}

		} catch (JSONException e) {
			result = new JSONObject();
			e.printStackTrace();
		}
		return result;
	}

	// 不以sdk_、bi_、proj_开头的key 加上proj_前缀
	private JSONObject addPrefix(JSONObject jsonObject) throws JSONException {
		JSONObject afterJSONObject = new JSONObject();
		Iterator<String> it = jsonObject.keys();
		while (it.hasNext()) {
			String key = it.next();
			String value = jsonObject.getString(key);
			if (!(key.startsWith("sdk_") || key.startsWith("bi_") || key.startsWith("proj_"))) {
				afterJSONObject.put("proj_".concat(key), value);
			} else {
				afterJSONObject.put(key,value);
			}
		}
		return afterJSONObject;
	}

	/**
	 * 埋点统一处理组合参数
	 * @param type
	 * @param eventKey
	 * @param jsonElementParams
	 */
	private void trackEvent(EventType type,String eventKey, ParamsBuilder jsonElementParams) {
		trackEvent(type,eventKey,jsonElementParams.toJSONObject());
	}
	/**
	 * Any exception is printed and swallowed, so a failing event is dropped and the worker keeps
	 * going.
	 */
	private void trackEvent(EventType type,String eventKey, JSONObject jsonElementParams) {
		try {
			JSONObject propertiesResult = generatePropertiesJson(type, jsonElementParams);
			JSONObject baseResult = generateBaseJson(type, eventKey);
			JSONObject libResult = generateLibJson();
			postEvent(baseResult,libResult,propertiesResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回通用参数 公用的数据
	 * @return
	 * @throws JSONException
	 */
	private synchronized JSONObject getProperties() throws JSONException {
		// Serialising and reparsing gives a deep copy, so per-event additions never reach the
		// shared object. The lock keeps the copy consistent with concurrent puts.
		return new JSONObject(properties.toString());
	}

	/**
	 * 返回一个base公用的非隐私参数
	 * @return
	 * @throws JSONException
	 */
	private synchronized JSONObject getBase() throws JSONException {
		return new JSONObject(this.base.toString());
	}

	private JSONObject getLib() throws JSONException {
		return new JSONObject(this.lib.toString());
	}


    @Override
    public void track(String eventKey, ParamsBuilder params) {
        mTrackTaskManager.addTrackEventTask(new Runnable() {
            @Override
            public void run() {
                // params is converted only when the task runs, so changes made to it before then
                // are included.
                trackEvent(EventType.TRACK,eventKey,params);
            }
        });
    }


	@Override
	public void track(EventType type,String eventKey, ParamsBuilder params) {
		mTrackTaskManager.addTrackEventTask(new Runnable() {
			@Override
			public void run() {
				trackEvent(type,eventKey,params);
			}
		});
	}



	@Override
	public void profileTrack(ProfileType type, ParamsBuilder params) {
		mTrackTaskManager.addTrackEventTask(new Runnable() {
			@Override
			public void run() {
				// Profile events use the ProfileType's event type string as the event name.
				trackEvent(EventType.PROFILE,type.getEventType(), params);
			}
		});
	}


}

/*
 * Creates and caches one GASDKAPI per project id in the map supplied by GASDKManager. It also
 * records the configuration from the latest createGASDK call in the static config that GASDKAPI
 * falls back on for project and client ids. Both lookups lock on the class. getGASDK never returns
 * null: an unknown id yields a new GASDKAPIEmptyImplementation, which is not stored.
 */
package com.calrivik.log;

import android.app.Application;

import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.logapi.IGASDK;
import com.calrivik.log.manager.GASDKManager;
import com.alritra.component.oaid.OaidHelperProxy1_1_0;

import java.util.Map;

/**
 * GA_SDK工厂类，按project_id缓存并返回对应配置的SDK实例
 */
public class GASDKFactory {

	// 最近一次创建SDK时使用的GAConfiguration
	public static GAConfiguration config;

	public static final Map<String, GASDKAPI> instanceMap;

	static {
		instanceMap = GASDKManager.getInstance().getGasdkContainer();
	}

	private GASDKFactory() {
	    throw new RuntimeException(this.getClass().getSimpleName() + " should not be instantiated");
    }


    //OAID 1.1.0库主动加载动态库
	public static void onApplicationCreate(Application app){
		OaidHelperProxy1_1_0.loadLibrary(app);
	}

	public static IGASDK createGASDK(GAConfiguration config) {
		synchronized (GASDKFactory.class) {
			GASDKManager.getInstance().setContext(config.getContext());

			// 保存config供全局使用
			GASDKFactory.config = config;
			// A repeated project id returns the existing instance, which keeps its first
			// GAConfiguration even though config above has been replaced.
			GASDKAPI result = instanceMap.get(config.getProjectId());
			if(result == null) {
			    result = new GASDKAPI(config.getContext().getApplicationContext(), config);
				instanceMap.put(config.getProjectId(), result);
			}
			return result;
		}
	}

	/**
	 * 通过project_id字段获取对应的SDK实例。
	 * @param project_id
	 * @return 如果存在则返回IGASDK，否则返回空实现类。
	 */
	public static IGASDK getGASDK(String project_id) {
		synchronized (GASDKFactory.class) {
			GASDKAPI instance = instanceMap.get(project_id);
			if (instance == null) {
				instance = new GASDKAPIEmptyImplementation();
			}
			return instance;
		}
	}

}

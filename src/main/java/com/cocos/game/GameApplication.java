/*
 * Publishes the running Application through the static Instance and forwards attach, create and
 * configuration-change events to the bundled SDKs. Instance is assigned in onCreate before any SDK
 * call, so code such as BridgeJS.getSystemInfo can use it afterwards. initSDK starts AppsFlyer
 * with the dev key taken from string resources.
 */
package com.cocos.game;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.PelnoVia.Interface;
import com.appsflyer.AppsFlyerLib;
import com.cyrotro.idle.R;
import com.calrivik.log.GASDKFactory;
import com.alritra.gamesdk.api.SDKAPI;

public class GameApplication extends Application {
    static public GameApplication Instance = null;

    @Override
    public void onCreate(){
        super.onCreate();
        Instance = this;
        GASDKFactory.onApplicationCreate(this);
        SDKAPI.getIns().onApplicationCreate(this);
        initSDK();
        Interface.onApplicationCreate(this);
    }

    protected void attachBaseContext(Context base){
       super.attachBaseContext(base);
        SDKAPI.getIns().onAttachBaseContext(base,this);
        Interface.onApplicationAttachBaseContext(this,base);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKAPI.getIns().onConfigurationChanged(newConfig);
    }

    public void initSDK(){
        // No conversion listener is passed, and tracking starts at once on this application
        // context.
        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_dev_key), null, this).start(this);
    }
}

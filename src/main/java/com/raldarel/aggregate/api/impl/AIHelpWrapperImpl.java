/*
 * Bridges the wrapper interface to the AIHelp support SDK: init hands the app credentials and
 * language to AIHelpSupport, the two show methods open the support screen, and the remaining
 * methods pass user profile data and a Firebase push token through. Both show methods post their
 * SDK call to the main looper, so they return before the screen appears, while the other calls run
 * on the caller's thread.
 */
package com.raldarel.aggregate.api.impl;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.raldarel.aggregate.api.AIHelpWrapper;
import com.raldarel.aggregate.api.AggregateAPI;
import com.raldarel.aggregate.api.impl.model.AIHelpInfo;

import java.util.Iterator;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONException;
import org.json.JSONObject;

public class AIHelpWrapperImpl implements AIHelpWrapper {
    private static final String TAG = "AIHelpWrapperImpl";
    /**
     * Read once when the class loads, so changing the log level for this tag later has no effect
     * until the process restarts.
     */
    private static final boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);
    private final AggregateAPI aggregateAPI;

    public AIHelpWrapperImpl(AggregateAPI aggregateAPI) {
        this.aggregateAPI = aggregateAPI;
    }

    /**
     * Only appId and entranceId are logged; the app key, domain, appId and language go to the SDK,
     * and entranceId is not used here.
     */
    @Override
    public void init(Application application, AIHelpInfo aiHelpInfo) {
        if (DEBUG) {
            Log.d(TAG, "init AIhelp appId:" + aiHelpInfo.getAppId() + " entranceId: " + aiHelpInfo.getEntranceId());
        }
        // init aihelp
        AIHelpSupport.init(application, aiHelpInfo.getAppKey(), aiHelpInfo.getDomain(), aiHelpInfo.getAppId()
                , aiHelpInfo.getLanguage());
    }

    @Override
    public void showWithEntranceId(String entranceId) {
        if (DEBUG) {
            Log.d(TAG, "EntranceId:" + entranceId);
        }
        // A new Handler on the main looper is created per call; entranceId is captured by the
        // Runnable and used only when the main thread runs it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AIHelpSupport.show(entranceId);
            }
        });

    }

    @Override
    public void showWithApiConfig(String entranceId, String welcomeMessage) {
        if (DEBUG) {
            Log.d(TAG, "EntranceId:" + entranceId + " WelcomeMessage:" + welcomeMessage);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The ApiConfig is built inside the Runnable, so its construction also happens on
                // the main thread.
                AIHelpSupport.show(new ApiConfig.Builder()
                        .setEntranceId(entranceId)
                        .setWelcomeMessage(welcomeMessage)
                        .build());
            }
        });
    }

    @Override
    public void setUserInfo(String userInfo) {
        if (DEBUG) {
            Log.d(TAG, "userInfo:" + userInfo);
        }
        try {
            UserConfig.Builder builder = new UserConfig.Builder();
            // Each JSON key is matched by exact name and unknown keys are ignored; optString turns
            // non-string values into text, so {"userId":123,"userTags":"vip"} sets userId "123"
            // and userTags "vip", and a nested customDataJson object is passed as its JSON text.
            JSONObject userJObj = new JSONObject(userInfo);
            Iterator< String > keys = userJObj.keys();
            while (keys.hasNext()){
                String key = keys.next();
                String value = userJObj.optString(key);
                switch (key) {
                    case "userId":
                        builder.setUserId(value);
                        break;
                    case "userName":
                        builder.setUserName(value);
                        break;
                    case  "serverId":
                        builder.setServerId(value);
                        break;
                    case "userTags":
                        builder.setUserTags(value);
                        break;
                    case "customDataJson":
                        builder.setCustomData(value);
                        break;
                }
            }
            // Reached even for "{}", which sends a config with no fields set.
            AIHelpSupport.updateUserInfo(builder.build());
        } catch (JSONException e) {
            if (DEBUG) {
                Log.e(TAG, "setUserInfo error: ", e);
            }
        }
    }

    @Override
    public void resetUserInfo() {
        if (DEBUG) {
            Log.d(TAG, "Reset User Info");
        }
        AIHelpSupport.resetUserInfo();
    }

    @Override
    public void aihelpPush(String token) {
        if (DEBUG) {
            Log.d(TAG, "Firebase Push Token:" + token);
        }
        // The token is always registered under the Firebase platform, whatever service issued it.
        AIHelpSupport.setPushTokenAndPlatform(token, PushPlatform.FIREBASE);
    }
}

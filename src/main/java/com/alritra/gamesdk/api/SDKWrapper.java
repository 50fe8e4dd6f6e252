package com.alritra.gamesdk.api;

import android.content.Context;

import com.alritra.gamesdk.login.model.data.LoginInfo;

/**
 * The SDK's context, configuration and current user.
 */
public class SDKWrapper {

    /**
     * Created with the class, so every caller shares one instance.
     */
    private static final SDKWrapper sInstance = new SDKWrapper();

    /**
     * Volatile because the context is set on one thread and read from the threads that send
     * requests.
     */
    private volatile Context context;
    private int appId;
    private String clientId;
    private String serverUrl;
    /**
     * Volatile so getUid on any thread sees the latest login or logout.
     */
    private volatile LoginInfo loginInfo;

    public static SDKWrapper getInstance() {
        return sInstance;
    }

    void init(Context context, int appId, String clientId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.clientId = clientId;
        this.serverUrl = serverUrl;
    }

    public Context getContext() {
        return context;
    }

    void setContext(Context context) {
        this.context = context;
    }

    public int getAppId() {
        return appId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * A setting of the app: its string resource of that name, or "" when there is none.
     */
    public String getStringData(String key) {
        // Needs init or setContext first, because context is used without a null check.
        // getIdentifier gives 0 when no string resource has that name.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public String getGameId() {
        return getStringData("gameID");
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    /**
     * The current user's id, or "" when nobody is logged in.
     */
    public String getUid() {
        // Read once, so a logout between the check and the use cannot null it.
        LoginInfo info = loginInfo;
        return info == null ? "" : info.userId;
    }
}

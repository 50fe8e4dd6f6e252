/*
 * Collects the SDK's ids, server addresses and switches. init() fills every field from string
 * resources through setting and intSetting. setFromJson then overrides from a JSON object, so
 * calling it after init() lets the engine's values win. needAgreePrivacy comes only from
 * resources, since setFromJson never sets it. isInvalid reports whether appId and clientId are
 * both non-empty.
 */
package com.raldarel.aggregate.api.impl.model;

import android.content.Context;

import com.PelnoVia.Interface;

import org.json.JSONObject;

/**
 * The SDK config: ids, server addresses and switches. init() reads the app's settings (string
 * resources of the same names); setFromJson overwrites them with the engine's config.
 */
public class SurveyInitInfo {
    private String appId;
    private String clientId;
    private int clientIdInt;
    private int gameID;
    private int cloudId;
    private String projectId;
    private String spaceName;
    private String surveyHttpUrl;
    private String surveyTcpUrl;
    private String loginAndPayServerUrl;
    private boolean enableDebug;
    private boolean enableSurvey;
    private boolean needAgreePrivacy;

    /**
     * The string resource of that name, or "" where the app has none.
     */
    static String setting(String name) {
        // Resources are looked up by name at runtime through the context that Interface provides;
        // getIdentifier returns 0 when no string of that name exists.
        Context context = Interface.getContext();
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    private static int intSetting(String name) {
        String value = setting(name);
        // A missing resource gives 0; text that is not a whole number makes Integer.parseInt throw
        // NumberFormatException out of init().
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    public void init() {
        appId = setting("appId");
        clientId = setting("clientId");
        clientIdInt = intSetting("clientIdInt");
        gameID = intSetting("gameID");
        cloudId = intSetting("cloudId");
        projectId = setting("projectId");
        spaceName = setting("spaceName");
        surveyHttpUrl = setting("surveyHttpUrl");
        surveyTcpUrl = setting("surveyTcpUrl");
        loginAndPayServerUrl = setting("loginAndPayServerUrl");
        // Boolean.parseBoolean is true only for "true" in any letter case; a missing resource or
        // any other text gives false.
        enableDebug = Boolean.parseBoolean(setting("enableDebug"));
        enableSurvey = Boolean.parseBoolean(setting("enableSurvey"));
        needAgreePrivacy = Boolean.parseBoolean(setting("needAgreePrivacy"));
    }

    /**
     * Keys absent from obj keep their values.
     */
    public void setFromJson(JSONObject obj) {
        // Each key falls back to the current value: {"clientId":"42"} changes clientId alone.
        appId = obj.optString("appId", appId);
        clientId = obj.optString("clientId", clientId);
        clientIdInt = obj.optInt("clientIdInt", clientIdInt);
        gameID = obj.optInt("gameID", gameID);
        cloudId = obj.optInt("cloudId", cloudId);
        projectId = obj.optString("projectId", projectId);
        spaceName = obj.optString("spaceName", spaceName);
        surveyHttpUrl = obj.optString("surveyHttpUrl", surveyHttpUrl);
        surveyTcpUrl = obj.optString("surveyTcpUrl", surveyTcpUrl);
        loginAndPayServerUrl = obj.optString("loginAndPayServerUrl", loginAndPayServerUrl);
        enableDebug = obj.optBoolean("enableDebug", enableDebug);
        enableSurvey = obj.optBoolean("enableSurvey", enableSurvey);
    }

    public boolean isInvalid() {
        // True before init(), when the ids are null, and when either resource is missing, when
        // they are empty.
        return appId == null || appId.isEmpty() || clientId == null || clientId.isEmpty();
    }

    public boolean isNeedAgreePrivacy() {
        return needAgreePrivacy;
    }

    public int getClientIdInt() {
        return clientIdInt;
    }

    public boolean isEnableDebug() {
        return enableDebug;
    }

    public boolean getEnableSurvey() {
        return enableSurvey;
    }

    public int getCloudId() {
        return cloudId;
    }

    public int getGameID() {
        return gameID;
    }

    public String getAppId() {
        return appId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public String getSurveyHttpUrl() {
        return surveyHttpUrl;
    }

    public String getSurveyTcpUrl() {
        return surveyTcpUrl;
    }

    public String getLoginAndPayServerUrl() {
        return loginAndPayServerUrl;
    }
}

/*
 * Fields stay null until init(). After init(), a missing resource gives empty text rather than
 * null, except for the welcome message.
 */
package com.raldarel.aggregate.api.impl.model;

/**
 * AIHelp's settings, read by init() from the app's string resources.
 */
public class AIHelpInfo {
    private String appKey;
    private String domain;
    private String appId;
    private String language;
    private String entranceId;
    private String welcomeMessage;

    public void init() {
        appKey = SurveyInitInfo.setting("aihelp_appKey");
        domain = SurveyInitInfo.setting("aihelp_domain");
        appId = SurveyInitInfo.setting("aihelp_appId");
        language = SurveyInitInfo.setting("aihelp_language");
        entranceId = SurveyInitInfo.setting("aihelp_entranceId");
        // Unlike the other fields, empty text becomes null here, so getWelcomeMessage is null when
        // the resource is absent.
        String welcome = SurveyInitInfo.setting("aihelp_welcomeMessage");
        // No welcome message: the entrance is shown as it is.
        welcomeMessage = welcome.isEmpty() ? null : welcome;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDomain() {
        return domain;
    }

    public String getAppId() {
        return appId;
    }

    public String getLanguage() {
        return language;
    }

    public String getEntranceId() {
        return entranceId;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }
}

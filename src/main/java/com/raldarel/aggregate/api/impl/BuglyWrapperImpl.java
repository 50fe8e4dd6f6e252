package com.raldarel.aggregate.api.impl;

import android.app.Application;

import com.PelnoVia.IUnityCallBack;
import com.raldarel.aggregate.api.BuglyWrapper;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Bugly crash reports, started on the engine's request with the app id of the settings
 * ("bugly_appId"). From the app's start its reports go to the server of the settings
 * ("bugly_serverUrl"), whoever starts Bugly.
 */
public class BuglyWrapperImpl implements BuglyWrapper {
    private Application application;

    @Override
    public void onApplicationCreate(Application application) {
        this.application = application;
        // Set at app start, before initBugly, so reports go to the configured server whichever
        // code starts Bugly.
        CrashReport.setServerUrl(setting("bugly_serverUrl"));
    }

    @Override
    public void setUserId(String userId) {
        CrashReport.setUserId(userId);
    }

    @Override
    public void initBugly(IUnityCallBack callback) {
        // Needs onApplicationCreate first for application. The false is initCrashReport's debug
        // flag.
        CrashReport.initCrashReport(application, setting("bugly_appId"), false);
        callback.onSuccess("bugly");
    }

    private String setting(String name) {
        // Looks up a string resource by name at run time; a name with no resource makes getString
        // throw Resources.NotFoundException.
        return application.getString(application.getResources().getIdentifier(name, "string", application.getPackageName()));
    }

    @Override
    public void testCrash(CrashType type) {
        // A null type throws NullPointerException at the switch.
        switch (type) {
            case JAVA:
                CrashReport.testJavaCrash();
                break;
            case NATIVE:
                CrashReport.testNativeCrash();
                break;
            case ANR:
                CrashReport.testANRCrash();
                break;
        }
    }
}

package com.raldarel.aggregate.api.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.raldarel.aggregate.api.SecurityWrapper;

/**
 * This app ships no security module: the lifecycle calls that reach it have nothing to start.
 */
public class SecurityWrapperImpl implements SecurityWrapper {

    /**
     * SecurityWrapper requires these four hooks. All are empty, so calling them in any order or
     * more than once changes nothing.
     */
    @Override
    public void onApplicationCreate(Application application) {
    }

    @Override
    public void onApplicationAttachBaseContext(Application application, Context base) {
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
    }
}

/*
 * Declares the security module's only inputs, three Application hooks and activity creation. It
 * exposes no queries or callbacks, so nothing flows back to the engine. The Factory always builds
 * SecurityWrapperImpl.
 */
package com.raldarel.aggregate.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.raldarel.aggregate.api.impl.SecurityWrapperImpl;

/**
 * The security module; only lifecycle calls reach it.
 */
public interface SecurityWrapper {

    class Factory {
        public static SecurityWrapper create(AggregateAPI api) {
            return new SecurityWrapperImpl();
        }
    }

    void onApplicationCreate(Application application);

    void onApplicationAttachBaseContext(Application application, Context base);

    void onConfigurationChanged(Application application, Configuration newConfig);

    void onActivityCreate(Activity activity, Bundle savedInstanceState);
}

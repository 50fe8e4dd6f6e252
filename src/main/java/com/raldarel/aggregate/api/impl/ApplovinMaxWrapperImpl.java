/*
 * Starts the AppLovin SDK with the context the engine bridge holds, and answers the fixed text
 * "applovinMax" when the SDK's completion listener runs, not when this call returns.
 */
package com.raldarel.aggregate.api.impl;

import com.PelnoVia.IUnityCallBack;
import com.PelnoVia.Interface;
import com.applovin.sdk.AppLovinSdk;
import com.raldarel.aggregate.api.ApplovinMaxWrapper;

/**
 * AppLovin MAX mediation, started on the engine's request.
 */
public class ApplovinMaxWrapperImpl implements ApplovinMaxWrapper {
    @Override
    public void initApplovinMax(IUnityCallBack callback) {
        AppLovinSdk.getInstance(Interface.getContext()).initializeSdk(configuration -> callback.onSuccess("applovinMax"));
    }
}

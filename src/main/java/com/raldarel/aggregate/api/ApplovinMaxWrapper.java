/*
 * Declares how the engine starts AppLovin MAX mediation, and the nested Factory always builds
 * ApplovinMaxWrapperImpl to answer that call.
 */
package com.raldarel.aggregate.api;

import com.PelnoVia.IUnityCallBack;
import com.raldarel.aggregate.api.impl.ApplovinMaxWrapperImpl;

/**
 * AppLovin MAX mediation.
 */
public interface ApplovinMaxWrapper {

    class Factory {
        public static ApplovinMaxWrapper create(AggregateAPI api) {
            return new ApplovinMaxWrapperImpl();
        }
    }

    void initApplovinMax(IUnityCallBack callback);
}

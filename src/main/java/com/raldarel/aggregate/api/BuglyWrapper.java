package com.raldarel.aggregate.api;

import android.app.Application;

import com.PelnoVia.IUnityCallBack;
import com.raldarel.aggregate.api.impl.BuglyWrapperImpl;

/**
 * Bugly crash reports.
 */
public interface BuglyWrapper {

    class Factory {
        public static BuglyWrapper create(AggregateAPI api) {
            return new BuglyWrapperImpl();
        }
    }

    /**
     * The crash testCrash causes, picked by its index in this order.
     */
    enum CrashType {
        /**
         * The index picks the type, so keep this order and add new kinds at the end.
         */
        JAVA, NATIVE, ANR
    }

    void onApplicationCreate(Application application);

    void setUserId(String userId);

    void initBugly(IUnityCallBack callback);

    void testCrash(CrashType type);
}

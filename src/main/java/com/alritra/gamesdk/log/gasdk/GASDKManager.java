package com.alritra.gamesdk.log.gasdk;

import com.calrivik.log.GASDKFactory;
import com.calrivik.log.logapi.IGASDK;

/**
 * The analytics SDK that the SDK's own events go to: the one the app created last, or the empty
 * implementation before the app creates one.
 */
public class GASDKManager {

    public static IGASDK getGASDK() {
        // The null check lets this be called before analytics is configured without throwing.
        return GASDKFactory.getGASDK(GASDKFactory.config == null ? "" : GASDKFactory.config.getProjectId());
    }
}

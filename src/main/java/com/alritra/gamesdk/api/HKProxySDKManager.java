package com.alritra.gamesdk.api;

/**
 * Proxy mode, where the SDK pays through a proxy SDK's account. It is on only when the
 * "hk_proxy_mode" setting says "true".
 */
public class HKProxySDKManager {

    private static final HKProxySDKManager sInstance = new HKProxySDKManager();

    public static HKProxySDKManager ins() {
        return sInstance;
    }

    public boolean isProxyMode() {
        // Any other value, including an absent setting or "TRUE", means off.
        return "true".equals(SDKWrapper.getInstance().getStringData("hk_proxy_mode"));
    }

    /**
     * The proxy user: in proxy mode the SDK's own login is the proxy's.
     */
    public String getUserId() {
        return SDKWrapper.getInstance().getUid();
    }
}

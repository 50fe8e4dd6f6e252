package com.netease.nis.quicklogin.listener;

/**
 * Stand-in for the one-click login's answer to prefetchMobileNumber: the masked number.
 */
public interface QuickLoginPreMobileListener {

    void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

    void onGetMobileNumberError(String YDToken, int code, String msg);
}

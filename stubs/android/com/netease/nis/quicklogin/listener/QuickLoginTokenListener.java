package com.netease.nis.quicklogin.listener;

/**
 * Stand-in for the one-click login's answer to onePass: the token and access code that the game
 * server checks.
 */
public abstract class QuickLoginTokenListener {

    public abstract void onGetTokenSuccess(String YDToken, String accessCode);

    public abstract void onGetTokenError(String YDToken, int code, String msg);
}

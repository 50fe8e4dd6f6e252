package com.alritra.gamesdk.exception;

/**
 * A request that needs the captcha (code 11394), or a failed captcha.
 */
public class YiDunCaptchaError extends Exception {

    /**
     * Separate from the message, so callers can tell a captcha request from a failed captcha.
     */
    private final int code;

    public YiDunCaptchaError(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

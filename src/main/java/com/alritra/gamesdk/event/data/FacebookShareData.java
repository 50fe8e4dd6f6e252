package com.alritra.gamesdk.event.data;

import android.app.Activity;

/**
 * Something to share on Facebook, from the activity that shares it, with the callback that hears
 * how it went.
 */
public class FacebookShareData {

    public interface ResultCallback {
        void onShareSuccess(FacebookShareData data);

        /**
         * The code is text, not a number.
         */
        void onShareFail(FacebookShareData data, String code, String msg);
    }

    /**
     * Activity and callback are fixed when the object is created.
     */
    private final Activity activity;
    private final ResultCallback resultCallback;
    /** The link to share. */
    private String contentUrl;

    public FacebookShareData(Activity activity, ResultCallback resultCallback) {
        this.activity = activity;
        this.resultCallback = resultCallback;
    }

    public Activity getActivity() {
        return activity;
    }

    public ResultCallback getResultCallback() {
        return resultCallback;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}

package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for Facebook's share dialog: there is no Facebook here, so every share is posted at
 * once. As the real dialog does once its activity returns, the answer comes through the Share
 * request code of the registered callback manager; a cancelled result is answered as a cancel.
 */
public class ShareDialog {

    private CallbackManagerImpl callbackManager;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        // Non-Factory managers throw ClassCastException here; the SDK throws FacebookException.
        this.callbackManager = (CallbackManagerImpl) callbackManager;
        this.callbackManager.registerCallback(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result());
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public void show(ShareContent<?, ?> content) {
        CallbackManagerImpl target = callbackManager;
        new Handler(Looper.getMainLooper()).post(() -> target.onActivityResult(
                CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), Activity.RESULT_OK, null));
    }
}

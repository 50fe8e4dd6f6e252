package com.PelnoVia;

/**
 * Result of one engine call: success or error, each with its JSON text.
 */
public interface IUnityCallBack {
    void onSuccess(String jsonInfo);

    /**
     * Called with the JSON text of a call that failed; onSuccess is not called for it.
     */
    void onError(String jsonInfo);
}

package com.alritra.gamesdk.util;

import android.widget.Toast;

import com.alritra.gamesdk.api.SDKWrapper;

public class SDKToast {

    /**
     * Shows msg with the SDK's context; call it on the main thread.
     */
    public static void Toast(String msg) {
        // Showing a toast needs a thread with a Looper. Off the main thread this can throw.
        Toast.makeText(SDKWrapper.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}

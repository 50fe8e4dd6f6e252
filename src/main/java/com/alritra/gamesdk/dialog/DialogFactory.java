package com.alritra.gamesdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class DialogFactory {

    /**
     * Shows a spinner that only its caller can dismiss.
     */
    public static Dialog loading(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        // Back and outside touches do not close it; the caller must dismiss the returned dialog.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}

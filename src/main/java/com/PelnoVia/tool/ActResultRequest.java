package com.PelnoVia.tool;

import android.content.Intent;

/**
 * An activity result registered by request code.
 */
public class ActResultRequest {

    /**
     * Gets the resultCode and data of one onActivityResult for the request it was registered
     * under.
     */
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }
}

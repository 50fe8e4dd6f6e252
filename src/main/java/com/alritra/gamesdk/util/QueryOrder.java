package com.alritra.gamesdk.util;

import android.os.Handler;
import android.os.Looper;

import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.net.ApiService;

import java.util.HashMap;

public class QueryOrder {

    /** How many times the server is asked, and the pause between two asks. */
    private static final int TRIES = 5;
    private static final long PAUSE_MS = 2000L;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Asks the game server how the order stands. A paid purchase is verified by the server after
     * this starts, so while the order is not yet delivered it asks again, up to TRIES times PAUSE_MS
     * apart: a delivered order answers the pay callback with 0, one never delivered or a failed
     * query with 1.
     */
    public void queryOrderStatus(PayEventData.PayData data) {
        // With no orderInfo the query still runs, with an empty id.
        query(data.orderInfo != null ? data.orderInfo.platformOrderId : "", 1);
    }

    private void query(final String platformOrderId, final int tries) {
        HashMap<String, String> params = new HashMap<>();
        params.put("platformOrderId", platformOrderId);
        ApiService.request("/pay/query", params, false, (code, result) -> {
            // Only a successful reply whose status is "delivered" counts as delivered.
            boolean delivered = code == 0 && "delivered".equals(result.optString("status"));
            // Only a successful "not yet delivered" answer is asked again. A failed request
            // answers 1 at once. With 5 tries 2000 ms apart, the last ask comes about 8 s after
            // the first, plus request time.
            if (code == 0 && !delivered && tries < TRIES) {
                // Each retry is posted to the main looper, which holds this instance until the
                // retry runs.
                mMainHandler.postDelayed(() -> query(platformOrderId, tries + 1), PAUSE_MS);
                return;
            }
            SDKAPI.getIns().onPayResult(delivered ? 0 : 1, result.toString());
        });
    }
}

package com.alritra.gamecenter.android.third.hwgoogleplay;

import android.app.Activity;

import com.alritra.gamesdk.android.TyTransformer;
import com.alritra.gamesdk.net.ApiService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * The game server's Google Play requests, answered on the main thread with no loading dialog.
 */
public class HwGooglePlayApiManager {

    private final Activity mActivity;

    public HwGooglePlayApiManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * The billing points as JSON text: {"result":{"code":0,"billing_point":{our prodId: Google
     * product id},"subs_billing_point":{..}}}. appEvent (0, or 3 when nobody waits for the answer)
     * is passed on to the server.
     */
    public Observable<String> getGoogleBillings(int appEvent) {
        Map<String, String> params = new HashMap<>();
        params.put("appEvent", String.valueOf(appEvent));
        return ApiService.post("/googleplay/billing_points", params).compose(TyTransformer.getJsonTransformer(false, mActivity))
                .map(JSONObject::toString);
    }

    /**
     * Sends a purchase for verification ("verify") or redelivery; fails after 10 seconds with no
     * answer, as after a network error.
     */
    public Observable<JSONObject> notifyServer(Map<String, String> params, boolean isSubs) {
        // Writes into the caller's map, so the same params object carries productType after this
        // call too.
        params.put("productType", isSubs ? "subs" : "inapp");
        // The trailing 10 sets the 10-second limit; getGoogleBillings passes none and so keeps the
        // transformer's own default.
        return ApiService.post("/googleplay/notify", params).compose(TyTransformer.getJsonTransformer(false, mActivity, 10));
    }
}

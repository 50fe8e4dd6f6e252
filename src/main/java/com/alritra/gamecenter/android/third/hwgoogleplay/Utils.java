package com.alritra.gamecenter.android.third.hwgoogleplay;

import android.text.TextUtils;
import android.util.Base64;

import com.alritra.gamesdk.event.data.PayEventData;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Utils {

    public static boolean isSubsRequest(PayEventData.PayData data) {
        return data != null && data.payReq != null && data.payReq.productType == PayEventData.ProductType.SUBS;
    }

    /**
     * Base64 text of value, as the obfuscated ids and the cached signature are kept.
     */
    public static String encode(String value) {
        // null becomes "", so decode gives back "" rather than null. For example, "ab" encodes to
        // "YWI=". NO_WRAP keeps the text on one line.
        return value == null ? "" : Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Inverts encode; gives "" for empty or undecodable text.
     */
    public static String decode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * A new id that follows one purchase through the reports and its notification.
     */
    public static String getOrderTrackId(PayEventData.PayData data) {
        // data is not read. Each call gives a fresh random id, so two calls for one pay give two
        // different ids.
        return UUID.randomUUID().toString();
    }
}

package com.raldarel.aggregate.api;

import org.json.JSONObject;

/**
 * Ad requests as the engine sends them: {"type":"REWARDED","unitId":"..."}.
 */
public class AdvertisementApi {

    public enum Type {
        REWARDED
    }

    public static class AdRequest {
        public Type type;
        public String unitId;

        /**
         * Null when the text is not such a JSON object or names no known type; never throws.
         */
        public static AdRequest fromJson(String json) {
            try {
                JSONObject obj = new JSONObject(json);
                AdRequest request = new AdRequest();
                // getString throws when type is absent, and valueOf throws on an unknown or
                // lower-case name. Both give null.
                request.type = Type.valueOf(obj.getString("type"));
                // An absent unitId becomes "", not null.
                request.unitId = obj.optString("unitId");
                return request;
            } catch (Exception e) {
                return null;
            }
        }
    }
}

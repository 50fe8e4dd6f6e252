package com.alritra.gamesdk.event.data;

import com.alritra.gamesdk.api.SDKCallBack;

import java.util.Map;

public class LoginEventData {

    /**
     * One request to a channel plug-in: a login (sdkName, extras) or a command (thirdExtendInfo,
     * answered through extend).
     */
    public static class Login {
        public String sdkName;
        public Map<String, String> extras;
        public String thirdExtendInfo;
        public SDKCallBack.Extend extend;
    }
}

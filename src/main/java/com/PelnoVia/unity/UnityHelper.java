package com.PelnoVia.unity;

import java.lang.reflect.Method;

public class UnityHelper {

    /**
     * The call goes through reflection, as CocosHelper reaches Cocos, so this class needs no
     * compile-time dependency on the Unity player. Without it the stack trace is printed.
     */
    public static void sendMessage(String gameObject, String function, String param) {
        try {
            // Throws ClassNotFoundException without the Unity player on the classpath; the catch
            // below only prints it.
            Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            Method unitySendMessage = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // The receiver is null because UnitySendMessage is static.
            unitySendMessage.invoke(null, gameObject, function, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

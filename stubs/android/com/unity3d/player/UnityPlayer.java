package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player: prints each message sent to a game object and keeps it
 * in {@link #messages} as "object.function(param)".
 */
public class UnityPlayer {

    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String function, String param) {
        String message = gameObject + "." + function + "(" + param + ")";
        System.out.println("[unity] " + message);
        messages.add(message);
    }
}

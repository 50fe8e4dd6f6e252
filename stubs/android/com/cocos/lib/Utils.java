package com.cocos.lib;

/**
 * Stand-in for the Cocos engine's Utils: there is no full-screen game surface here, so there are no
 * navigation buttons to hide.
 */
public class Utils {

    public static void hideVirtualButton() {
    }
}

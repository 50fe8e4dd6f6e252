package com.cocos.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Cocos engine's script bridge: prints each script it is handed and keeps it in
 * {@link #scripts}, so a run can read what reached the engine.
 */
public class CocosJavascriptJavaBridge {

    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    public static void evalString(String script) {
        System.out.println("[cocos] " + script);
        scripts.add(script);
    }
}

package com.cocos.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos engine's activity: there is no engine here, so no game surface or script
 * runtime is set up; the game's scripts are the lines the start command reads.
 */
public class CocosActivity extends Activity {
}

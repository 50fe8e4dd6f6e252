package com.alritra.gamecenter.android.third.hwgoogleplay;

/**
 * Switches for trying the pay flow by hand; the app runs with each of them on.
 */
public class TestUtil {

    /** Sends the purchase's original JSON with its notification. */
    public static boolean enableOriginalJson() {
        // Each switch is a constant true; turning one off means returning false here.
        return true;
    }

    /** Off: purchases are consumed without telling the game server. */
    public static boolean enableNotifyServer() {
        return true;
    }

    /** Off: purchases are never consumed. */
    public static boolean enableConsume() {
        return true;
    }
}

package com.alritra.gamesdk.api;

/**
 * Callbacks of the SDK. Code 0 is success; a login callback also gets 3 for a logout.
 */
public interface SDKCallBack<T> {

    void call(int code, T data, String msg);

    /**
     * param is JSON text: {"result":{user}} with code 0, a logout message with 3, and
     * {"code":-1,"msg":..} for a failure.
     */
    interface Login {
        void callback(int code, String param);
    }

    interface Base1 {
        void callback(int code, String msg);
    }

    interface Pay {
        void callback(int code, String msg);
    }

    interface Extend {
        void callback(int code, String result);
    }

    interface Exit {
        void callback(int code);
    }

    /**
     * This is the only callback here that returns a value.
     */
    interface Sns {
        int callback(int resultCode, String msg);
    }
}

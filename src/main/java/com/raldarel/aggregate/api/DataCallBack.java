package com.raldarel.aggregate.api;

/**
 * Told the key of a stored value that changed.
 */
public interface DataCallBack {
    /**
     * Only the key is passed; read the new value back by that key.
     */
    void Callback(String key);
}

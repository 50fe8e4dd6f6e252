/*
 * Receives the data posted under an event name it subscribed to.
 */
package com.alritra.gamesdk.event;

public interface EventHandler<T> {
    void call(T data);
}

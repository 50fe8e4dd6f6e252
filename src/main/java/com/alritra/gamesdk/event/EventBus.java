/*
 * Keeps a static map from event names to handler lists; subscribe adds to a name's list, and post
 * calls each handler of that name in subscribe order.
 */
package com.alritra.gamesdk.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Named SDK events. A post reaches every handler subscribed to that name, on the posting thread.
 */
public class EventBus {

    private static final Map<String, List<EventHandler<?>>> sHandlers = new ConcurrentHashMap<>();

    public static <T> void subscribe(String event, EventHandler<T> handler) {
        sHandlers.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>()).add(handler);
    }

    @SuppressWarnings("unchecked")
    public static <T> void post(String event, T data) {
        List<EventHandler<?>> handlers = sHandlers.get(event);
        if (handlers != null) {
            // The copy-on-write list lets a handler subscribe while a post runs; this loop still
            // goes over the handlers it started with.
            for (EventHandler<?> handler : handlers) {
                ((EventHandler<T>) handler).call(data);
            }
        }
    }
}

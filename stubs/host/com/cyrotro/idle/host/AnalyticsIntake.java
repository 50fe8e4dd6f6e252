package com.cyrotro.idle.host;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The analytics intake of the stand-in server: takes a JSON array of events and keeps them, so a
 * run can read back what arrived. While {@link #refusing} is set it answers 503 and keeps nothing.
 */
public final class AnalyticsIntake {

    public static final List<JSONObject> received = new CopyOnWriteArrayList<>();
    public static final AtomicInteger refusedBatches = new AtomicInteger();
    public static volatile boolean refusing = false;

    private AnalyticsIntake() {
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            JSONArray events = new JSONArray(GameServer.readBody(exchange));
            if (refusing) {
                refusedBatches.incrementAndGet();
                GameServer.reply(exchange, 503, "{\"code\":1,\"msg\":\"refused\"}");
                return;
            }
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                received.add(event);
                JSONObject base = event.getJSONObject("base");
                System.out.println("[analytics] " + base.optString("event") + " user " + base.optString("user_id")
                        + " " + event.optJSONObject("properties"));
            }
            GameServer.reply(exchange, 200, "{\"code\":0}");
        } catch (Exception e) {
            GameServer.reply(exchange, 400, "{\"code\":2,\"msg\":\"bad request\"}");
        }
    }
}

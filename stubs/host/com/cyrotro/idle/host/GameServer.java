package com.cyrotro.idle.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's servers: one small HTTP server on loopback that holds its state in
 * memory. The game servers' addresses in src/main/res/values/strings.xml point at its port.
 */
public final class GameServer {

    public static final int PORT = 18765;

    private static HttpServer server;

    private GameServer() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/ga/log", AnalyticsIntake::handle);
        server.createContext("/survey", SurveyService::handle);
        server.createContext("/sdk/login", sdk(AccountService::answer));
        server.createContext("/sdk/logout", sdk(AccountService::answer));
        server.createContext("/sdk/sns", sdk(AccountService::answer));
        server.createContext("/sdk/phone", sdk(AccountService::answer));
        server.createContext("/sdk/account", sdk(AccountService::answer));
        server.createContext("/sdk/server", sdk(AccountService::answer));
        server.createContext("/sdk/pay", sdk(PayService::answer));
        server.createContext("/sdk/googleplay", sdk(GooglePlayService::answer));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "game-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** One SDK endpoint: a path and the request's JSON object in, the result object out. */
    interface Api {
        JSONObject answer(String path, JSONObject request) throws Exception;
    }

    /** Answers {"result":{..}}; a request that cannot be read gets code 2. */
    static HttpHandler sdk(Api api) {
        return exchange -> {
            String path = exchange.getRequestURI().getPath();
            JSONObject result;
            try {
                result = api.answer(path, new JSONObject(readBody(exchange)));
            } catch (Exception e) {
                result = failure(2, "bad request: " + e.getMessage());
            }
            System.out.println("[server] " + path + " -> code " + result.optInt("code"));
            reply(exchange, 200, new JSONObject(Map.of("result", result)).toString());
        };
    }

    static JSONObject failure(int code, String msg) {
        return new JSONObject(Map.of("code", code, "msg", String.valueOf(msg)));
    }

    static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

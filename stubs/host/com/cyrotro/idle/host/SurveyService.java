package com.cyrotro.idle.host;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The real-name check (survey) server of the stand-in: /survey/verify checks a citizen id (18
 * characters, birth date, ISO 7064 check digit) and a name, and keeps them for the user; an update
 * must name the identity kept before. /survey/info answers the user's state.
 */
public final class SurveyService {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    /** The identity kept for each client and user, as "citizenId\nplayerName". */
    private static final Map<String, String> identities = new ConcurrentHashMap<>();

    private SurveyService() {
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject body = new JSONObject(GameServer.readBody(exchange));
            if (body.optInt("userId") <= 0) {
                GameServer.reply(exchange, 200, "{\"code\":1,\"msg\":\"no user\"}");
                return;
            }
            String user = body.optString("clientId") + "/" + body.optInt("userId");
            if (exchange.getRequestURI().getPath().endsWith("/verify")) {
                String error = verify(user, body);
                if (error != null) {
                    GameServer.reply(exchange, 200, new JSONObject().put("code", 2).put("msg", error).toString());
                    return;
                }
            }
            GameServer.reply(exchange, 200, new JSONObject().put("code", 0).put("result", info(user)).toString());
        } catch (Exception e) {
            GameServer.reply(exchange, 400, "{\"code\":3,\"msg\":\"bad request\"}");
        }
    }

    private static String verify(String user, JSONObject body) {
        String citizenId = body.optString("citizenId").toUpperCase();
        String name = body.optString("playerName").trim();
        String old = identities.get(user);
        if (!body.optString("oldCitizenId").isEmpty()) {
            if (!(body.optString("oldCitizenId").toUpperCase() + "\n" + body.optString("oldPlayerName").trim()).equals(old)) {
                return "old identity does not match";
            }
        } else if (old != null) {
            return "already verified";
        }
        if (name.isEmpty() || birthDate(citizenId) == null) {
            return "invalid identity";
        }
        identities.put(user, citizenId + "\n" + name);
        System.out.println("[survey] verified " + user);
        return null;
    }

    private static JSONObject info(String user) throws Exception {
        String identity = identities.get(user);
        JSONObject info = new JSONObject().put("verified", identity != null);
        if (identity != null) {
            int age = Period.between(birthDate(identity.substring(0, 18)), LocalDate.now()).getYears();
            info.put("age", age).put("adult", age >= 18);
        }
        return info;
    }

    /** The birth date of a well-formed citizen id, else null. */
    private static LocalDate birthDate(String citizenId) {
        if (!citizenId.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (citizenId.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CHARS.charAt(sum % 11) != citizenId.charAt(17)) {
            return null;
        }
        try {
            LocalDate date = LocalDate.parse(citizenId.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return date.isAfter(LocalDate.now()) ? null : date;
        } catch (Exception e) {
            return null;
        }
    }
}

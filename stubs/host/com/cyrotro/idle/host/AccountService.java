package com.cyrotro.idle.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The account part of the stand-in game server: guest, token, SNS, phone and password logins,
 * logout, SNS and phone binding, each user's last login type, and the server list, with users and
 * sessions in memory. A phone's verification code is printed here, as an SMS would bring it; a
 * password account is made by its first login. As a game server's risk check does, after three
 * failed password logins in a row for an account, its password logins are answered with 11394 and
 * a captcha id until one comes back with a validate token for that id.
 */
public final class AccountService {

    private static final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final Map<String, String> guests = new ConcurrentHashMap<>();
    private static final Map<String, String> snsAccounts = new ConcurrentHashMap<>();
    /** The verification code last sent to each phone, as the phone would show it. */
    public static final Map<String, String> phoneCodes = new ConcurrentHashMap<>();
    private static final Map<String, String> passwords = new ConcurrentHashMap<>();
    private static final Map<String, String> passwordAccounts = new ConcurrentHashMap<>();
    private static final Set<String> pendingCaptchas = ConcurrentHashMap.newKeySet();
    /** Failed password logins in a row for each account. */
    private static final Map<String, Integer> failedLogins = new ConcurrentHashMap<>();
    private static final AtomicInteger nextUserId = new AtomicInteger(100000);

    private AccountService() {
    }

    /** The user of a session token, or null. */
    static String userOf(String token) {
        return sessions.get(token);
    }

    /** Answers the request; a login also records its type ("guest", "phone", ...) as the user's last. */
    static JSONObject answer(String path, JSONObject request) throws Exception {
        JSONObject result = account(path, request);
        if (path.startsWith("/sdk/login/") && result.optInt("code") == 0) {
            users.get(result.getString("userId")).put("lastLoginType", path.substring("/sdk/login/".length()));
        }
        return result;
    }

    private static JSONObject account(String path, JSONObject request) throws Exception {
        if (path.equals("/sdk/login/password") && failedLogins.getOrDefault(request.optString("account"), 0) >= 3
                && !passedCaptcha(request.optString("yidunValidate"))) {
            String captchaId = "cap-" + UUID.randomUUID();
            pendingCaptchas.add(captchaId);
            return GameServer.failure(11394, "Need 2nd verify")
                    .put("yidunCaptchaTrackId", UUID.randomUUID().toString()).put("ydc", captchaId);
        }
        switch (path) {
            case "/sdk/login/guest":
                return login(guests, request.getString("deviceId"));
            case "/sdk/login/token": {
                String userId = sessions.get(request.optString("token"));
                return userId == null ? GameServer.failure(1, "token invalid")
                        : new JSONObject(users.get(userId).toString()).put("code", 0)
                        .put("token", request.getString("token")).put("isCreate", "0");
            }
            case "/sdk/login/sns":
                if (request.optString("snsToken").isEmpty()) {
                    return GameServer.failure(1, "no sns token");
                }
                return login(snsAccounts, snsAccount(request.getString("snsId"), request.getString("snsToken")));
            case "/sdk/login/phone":
                return phoneLogin(request.getString("phone"), request.getString("code"), request.optString("token"));
            case "/sdk/login/password":
                return passwordLogin(request.getString("account"), request.getString("pwd"));
            case "/sdk/phone/code": {
                String code = String.format("%06d", new SecureRandom().nextInt(1000000));
                phoneCodes.put(request.getString("phone"), code);
                System.out.println("[sms] " + request.getString("phone") + ": your code is " + code);
                return new JSONObject().put("code", 0);
            }
            case "/sdk/phone/check":
                return new JSONObject().put("code", 0).put("registered", snsAccounts.containsKey("phone:" + request.getString("phone")));
            case "/sdk/account/last": {
                String userId = sessions.get(request.optString("token"));
                return userId == null ? GameServer.failure(1, "not logged in")
                        : new JSONObject().put("code", 0).put("loginType", users.get(userId).optString("lastLoginType"));
            }
            case "/sdk/server/list":
                return new JSONObject().put("code", 0).put("servers", new JSONArray().put(new JSONObject()
                        .put("id", 1).put("name", "local").put("url", "http://127.0.0.1:" + GameServer.PORT + "/sdk")));
            case "/sdk/logout":
                sessions.remove(request.optString("token"));
                return new JSONObject().put("code", 0);
            case "/sdk/sns/check": {
                String userId = snsAccounts.get(request.getString("snsId"));
                return new JSONObject().put("code", 0).put("snsId", request.getString("snsId"))
                        .put("bound", userId != null).put("userId", userId == null ? "" : userId);
            }
            case "/sdk/sns/bind":
                return bind(request.getString("snsId"), request.getString("userId"), request.optString("token"));
            default:
                return GameServer.failure(404, "no such api " + path);
        }
    }

    /**
     * A phone's account is its "phone:" SNS account, as a one-click login's; with a session token
     * the phone is bound to that session's user first. Each code serves once.
     */
    private static JSONObject phoneLogin(String phone, String code, String token) throws Exception {
        if (!code.equals(phoneCodes.get(phone))) {
            return GameServer.failure(1, "wrong verification code");
        }
        phoneCodes.remove(phone);
        if (!token.isEmpty()) {
            String userId = sessions.get(token);
            JSONObject bound = userId == null ? GameServer.failure(1, "not logged in") : bind("phone:" + phone, userId, token);
            if (bound.optInt("code") != 0) {
                return bound;
            }
        }
        return login(snsAccounts, "phone:" + phone);
    }

    private static synchronized JSONObject passwordLogin(String account, String pwd) throws Exception {
        String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                .digest((account + ":" + pwd).getBytes(StandardCharsets.UTF_8)));
        if (!hash.equals(passwords.computeIfAbsent(account, key -> hash))) {
            failedLogins.merge(account, 1, Integer::sum);
            return GameServer.failure(1, "wrong account or password");
        }
        failedLogins.remove(account);
        return login(passwordAccounts, account);
    }

    /** A validate token is "<captchaId>.<nonce>" for a captcha id this server gave out, once. */
    private static boolean passedCaptcha(String validate) {
        int dot = validate.indexOf('.');
        return dot > 0 && pendingCaptchas.remove(validate.substring(0, dot));
    }

    /**
     * The SNS id, but a one-click login ("yidun:<token>") stands for the phone number that its
     * access code was given for, which the real server learns from the login service's check; the
     * stand-in's access code is "<number>.<nonce>".
     */
    private static String snsAccount(String snsId, String snsToken) {
        return snsId.startsWith("yidun:") ? "phone:" + snsToken.substring(0, snsToken.indexOf('.')) : snsId;
    }

    /** Logs in the account that key stands for in accounts, creating it the first time. */
    private static synchronized JSONObject login(Map<String, String> accounts, String key) throws Exception {
        String userId = accounts.get(key);
        boolean created = userId == null;
        if (created) {
            userId = String.valueOf(nextUserId.incrementAndGet());
            users.put(userId, new JSONObject().put("userId", userId).put("userName", "player" + userId)
                    .put("snsId", accounts == snsAccounts ? key : ""));
            accounts.put(key, userId);
        }
        return session(userId, created);
    }

    private static JSONObject session(String userId, boolean created) throws Exception {
        String token = UUID.randomUUID().toString();
        sessions.put(token, userId);
        return new JSONObject(users.get(userId).toString()).put("code", 0).put("token", token)
                .put("isCreate", created ? "1" : "0");
    }

    private static JSONObject bind(String snsId, String userId, String token) throws Exception {
        if (!userId.equals(sessions.get(token))) {
            return GameServer.failure(1, "not logged in as " + userId);
        }
        String bound = snsAccounts.putIfAbsent(snsId, userId);
        if (bound != null && !bound.equals(userId)) {
            return GameServer.failure(2, "sns account already bound");
        }
        users.get(userId).put("snsId", snsId);
        return new JSONObject().put("code", 0).put("userId", userId).put("snsId", snsId);
    }
}

package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the South-East Asia TV gateway (cloud-gateway.example): version detail, password
 * login, token refresh, user detail, logout and the message switches. It holds one account (country
 * code, phone and password, name and avatar) and one locked account, the tokens it issued, the user's switches and
 * the latest release, and checks every request's signed headers the way the app's client builds
 * them. While the service is down, its front answers every request with an error of its own, which
 * carries no result code. How long access and refresh tokens last can be set at start
 * (standin.tokenLifetime, standin.refreshLifetime, in seconds).
 */
public final class GatewayRoutes {
    /** The app registered with the gateway: the manifest's APP_ID and APP_KEY meta-data. */
    public static final String APP_ID = "tv-app-id-placeholder";
    static final String APP_KEY = "tv-app-key-placeholder";

    public static final String COUNTRY_CODE = "66";
    public static final String USERNAME = "0812345678";
    public static final String PASSWORD = "secret-pass-1";
    /** An account of the same country that is locked: it cannot log in, whatever the password. */
    public static final String LOCKED_USERNAME = "0899999999";
    public static final String USER_ID = "10001";
    /** The user's name in the profile. */
    public static final String NAME = "Nok Siriwan";
    /** Token lifetime in seconds. */
    static final long EXPIRES_IN = Long.getLong("standin.tokenLifetime", 30L * 24 * 60 * 60);
    /** Refresh token lifetime in seconds. */
    static final long REFRESH_EXPIRES_IN = Long.getLong("standin.refreshLifetime", 90L * 24 * 60 * 60);

    static final String OK = "00000";
    static final String BAD_SIGN = "10001";
    static final String TOKEN_INVALID = "30007";
    static final String WRONG_PASSWORD = "30019";
    static final String ACCOUNT_LOCKED = "30018";
    static final String NO_USER = "30032";

    private static final Gson GSON = new Gson();
    private static final Map<String, Integer> SWITCHES = new LinkedHashMap<>();
    /** Each access token issued, with the account token issued beside it; both stay good until the access token expires. */
    private static final Map<String, String> ACCOUNT_TOKENS = new HashMap<>();
    private static final Map<String, Long> EXPIRIES = new HashMap<>();
    private static String refreshToken;
    private static long refreshExpiresAt;
    private static String versionName = "1";
    private static String version = "1.0";
    private static String desc = "";
    private static String resUrl = "";
    private static boolean down;

    private GatewayRoutes() {
    }

    static void register() {
        String host = "cloud-gateway\\.example";
        CloudStandIn.route("GET", host, "/uplussea/commons/v1/version/detail", signed(request -> {
            JsonObject data = new JsonObject();
            synchronized (GatewayRoutes.class) {
                data.addProperty("desc", desc);
                data.addProperty("versionName", versionName);
                data.addProperty("version", version);
                data.addProperty("resUrl", resUrl);
            }
            return ok(data);
        }));
        CloudStandIn.route("POST", host, "/uplussea/accounts/v1/login", signed(GatewayRoutes::login));
        CloudStandIn.route("POST", host, "/uplussea/accounts/v1/user/refreshToken", signed(request -> {
            JsonObject body = GSON.fromJson(request.text(), JsonObject.class);
            synchronized (GatewayRoutes.class) {
                if (refreshToken == null || System.currentTimeMillis() >= refreshExpiresAt || body == null || !body.has("refreshToken")
                        || !refreshToken.equals(body.get("refreshToken").getAsString())) {
                    return fail(TOKEN_INVALID, "refresh token invalid");
                }
                return ok(issueTokens(false)); // the refresh token stays, so calls refused together renew alike
            }
        }));
        CloudStandIn.route("GET", host, "/uplussea/users/v1/user/detail", signed(loggedIn(request -> {
            JsonObject user = new JsonObject();
            user.addProperty("userId", USER_ID);
            user.addProperty("phone", USERNAME);
            user.addProperty("name", NAME);
            user.addProperty("avatar", AvatarRoutes.address(USER_ID));
            JsonObject data = new JsonObject();
            data.add("userInfo", user);
            return ok(data);
        })));
        CloudStandIn.route("POST", host, "/uplussea/accounts/v1/user/logout", signed(loggedIn(request -> {
            synchronized (GatewayRoutes.class) {
                EXPIRIES.put(request.header("accessToken"), 0L);
                refreshToken = null;
            }
            return ok(null);
        })));
        CloudStandIn.route("GET", host, "/uplussea/users/v1/switch/status", signed(loggedIn(request -> {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (SWITCHES) {
                SWITCHES.forEach((type, status) -> {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("switchType", type);
                    item.put("status", status);
                    list.add(item);
                });
            }
            JsonObject data = new JsonObject();
            data.add("switchs", GSON.toJsonTree(list));
            return ok(data);
        })));
        CloudStandIn.route("POST", host, "/uplussea/users/v1/switch/set", signed(loggedIn(request -> {
            JsonObject body = GSON.fromJson(request.text(), JsonObject.class);
            if (body == null || !body.has("switchType") || !body.has("status")) {
                return fail("10002", "switchType and status are required");
            }
            synchronized (SWITCHES) {
                SWITCHES.put(body.get("switchType").getAsString(), body.get("status").getAsInt());
            }
            return ok(null);
        })));
    }

    /** Publishes a release: its version code as text, its version name, what it brings and where it downloads. */
    public static synchronized void release(String newVersionName, String newVersion, String newDesc, String newResUrl) {
        versionName = newVersionName;
        version = newVersion;
        desc = newDesc;
        resUrl = newResUrl;
    }

    /** Takes the service down (its front then answers 503 with no result code) or brings it back. */
    public static synchronized void serviceDown(boolean isDown) {
        down = isDown;
    }

    /** The stored status of a switch (1 on, 0 off), or null when the user never set it. */
    public static Integer switchStatus(String type) {
        synchronized (SWITCHES) {
            return SWITCHES.get(type);
        }
    }

    /** The user whose access token this is while it is current and unexpired, else null. */
    public static synchronized String userOf(String token) {
        return System.currentTimeMillis() < EXPIRIES.getOrDefault(token, 0L) ? USER_ID : null;
    }

    /** Lets the access and account tokens expire now, as their lifetime does; the refresh token stays good. */
    public static synchronized void expireTokens() {
        EXPIRIES.replaceAll((token, at) -> 0L);
    }

    /** Lets the refresh token expire too, as after a long time unused: only a password login helps then. */
    public static synchronized void expireSession() {
        expireTokens();
        refreshExpiresAt = 0;
    }

    private static CloudStandIn.Reply login(CloudStandIn.Request request) {
        JsonObject body = GSON.fromJson(request.text(), JsonObject.class);
        String country = text(body, "countryCode");
        String username = text(body, "username");
        if (COUNTRY_CODE.equals(country) && LOCKED_USERNAME.equals(username)) {
            return fail(ACCOUNT_LOCKED, "account locked");
        }
        if (!COUNTRY_CODE.equals(country) || !USERNAME.equals(username)) {
            return fail(NO_USER, "user does not exist");
        }
        if (!PASSWORD.equals(text(body, "password"))) {
            return fail(WRONG_PASSWORD, "wrong password");
        }
        JsonObject data = new JsonObject();
        synchronized (GatewayRoutes.class) {
            data.add("tokenInfo", issueTokens(true));
        }
        return ok(data);
    }

    private static JsonObject issueTokens(boolean newRefreshToken) {
        String accountToken = UUID.randomUUID().toString();
        String accessToken = UUID.randomUUID().toString();
        ACCOUNT_TOKENS.put(accessToken, accountToken);
        EXPIRIES.put(accessToken, System.currentTimeMillis() + EXPIRES_IN * 1000);
        if (newRefreshToken) {
            refreshToken = UUID.randomUUID().toString();
            refreshExpiresAt = System.currentTimeMillis() + REFRESH_EXPIRES_IN * 1000;
        }
        JsonObject tokens = new JsonObject();
        tokens.addProperty("uhomeUserId", USER_ID);
        tokens.addProperty("accountToken", accountToken);
        tokens.addProperty("refreshToken", refreshToken);
        tokens.addProperty("uhomeAccessToken", accessToken);
        tokens.addProperty("expiresIn", String.valueOf(EXPIRES_IN));
        return tokens;
    }

    /** Refuses requests whose access and account tokens are not the current, unexpired ones. */
    private static CloudStandIn.Handler loggedIn(CloudStandIn.Handler handler) {
        return request -> {
            synchronized (GatewayRoutes.class) {
                String accessToken = request.header("accessToken");
                if (userOf(accessToken) == null || !ACCOUNT_TOKENS.get(accessToken).equals(request.header("accountToken"))) {
                    return fail(TOKEN_INVALID, "token invalid or expired");
                }
            }
            return handler.handle(request);
        };
    }

    /**
     * Checks the app id, the bid (third part of the path) and the sign: SHA-256 hex of the path,
     * the body without spaces, tabs and line breaks, app id, app key and the timestamp header.
     */
    private static CloudStandIn.Handler signed(CloudStandIn.Handler handler) {
        return request -> {
            synchronized (GatewayRoutes.class) {
                if (down) {
                    return new CloudStandIn.Reply(503, "application/json;charset=utf-8",
                            "{\"status\":503,\"error\":\"Service Unavailable\"}".getBytes(StandardCharsets.UTF_8));
                }
            }
            String timestamp = request.header("timestamp");
            String body = request.text().replaceAll("[ \t\r\n]", "");
            String expected = sha256Hex(request.path + body + APP_ID + APP_KEY + timestamp);
            if (!APP_ID.equals(request.header("appId")) || !request.path.split("/")[2].equals(request.header("bid"))
                    || timestamp == null || !expected.equals(request.header("sign"))) {
                return new CloudStandIn.Reply(401, "application/json;charset=utf-8",
                        result(BAD_SIGN, "invalid sign", null).getBytes(StandardCharsets.UTF_8));
            }
            return handler.handle(request);
        };
    }

    private static String text(JsonObject body, String name) {
        return body == null || !body.has(name) ? null : body.get(name).getAsString();
    }

    private static CloudStandIn.Reply ok(JsonObject data) {
        return CloudStandIn.Reply.json(result(OK, "success", data));
    }

    private static CloudStandIn.Reply fail(String code, String info) {
        return CloudStandIn.Reply.json(result(code, info, null));
    }

    private static String result(String code, String info, JsonObject data) {
        JsonObject result = new JsonObject();
        result.addProperty("retCode", code);
        result.addProperty("retInfo", info);
        if (data != null) {
            result.add("data", data);
        }
        return GSON.toJson(result);
    }

    static String sha256Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

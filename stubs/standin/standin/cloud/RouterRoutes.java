package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.device.DeviceWorld;
import standin.device.ShadowConfigNative;

/**
 * STAND-IN for the home's smart router and its open API (client.openapi.hiwifi.com, m.hiwifi.com):
 * the router of the world's Wi-Fi network HomeWiFi tells its version and MAC, hands out a local
 * token, binds an app that shows that token (it then gets a client secret), and answers the bound
 * app's signed calls: device.iot.discover lists the world's devices that offer their access point
 * for config, device.iot.add makes those devices join the router's network, device.iot.list lists
 * the devices on it.
 */
final class RouterRoutes {
    static final String ROUTER_MAC = "D4EE07000001";
    private static final String NETWORK = "HomeWiFi";
    private static final String VERSION = "1.5";
    /** Answer code of a call whose signature no bound client secret makes. */
    private static final int SECRET_INVALID = 100005;
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static final Set<String> SECRETS = ConcurrentHashMap.newKeySet();

    private RouterRoutes() {
    }

    static void register() {
        String api = "client\\.openapi\\.hiwifi\\.com";
        CloudStandIn.route("GET", api, "/router_info", request -> appData("version", VERSION, "mac", ROUTER_MAC));
        CloudStandIn.route("GET", api, "/generate_iot_local_token", request -> {
            String token = UUID.randomUUID().toString();
            TOKENS.add(token);
            return appData("iot_local_token", token, "mac", ROUTER_MAC);
        });
        CloudStandIn.route("POST", "m\\.hiwifi\\.com", "/api/Open/IotLocalBind", request -> {
            Map<String, String> form = CloudStandIn.parseQuery(request.text());
            JsonObject reply = new JsonObject();
            if (!TOKENS.remove(String.valueOf(form.get("iot_local_token"))) || !ROUTER_MAC.equals(form.get("mac"))) {
                reply.addProperty("code", 1);
                reply.addProperty("msg", "invalid local token");
            } else {
                String secret = UUID.randomUUID().toString().replace("-", "");
                SECRETS.add(secret);
                reply.addProperty("code", 0);
                reply.addProperty("client_secret", secret);
            }
            return CloudStandIn.Reply.json(reply.toString());
        });
        CloudStandIn.route("POST", api, "/v1/call", request -> {
            if (!ROUTER_MAC.equals(request.query.get("dev_id")) || !signedByABoundClient(request)) {
                JsonObject reply = new JsonObject();
                reply.addProperty("code", 0);
                reply.addProperty("app_code", SECRET_INVALID);
                return CloudStandIn.Reply.json(reply.toString());
            }
            JsonObject call = JsonParser.parseString(request.text()).getAsJsonObject();
            JsonArray list = new JsonArray();
            switch (call.get("method").getAsString()) {
                case "device.iot.discover":
                    for (DeviceWorld.Device device : DeviceWorld.all()) {
                        if (device.configAp != null) {
                            list.add(entry(device, device.configAp));
                        }
                    }
                    break;
                case "device.iot.add":
                    for (JsonElement mac : call.getAsJsonObject("data").getAsJsonObject("arguments").getAsJsonArray("macs")) {
                        DeviceWorld.Device device = DeviceWorld.get(mac.getAsString().replace(":", "").toUpperCase());
                        if (device != null && device.configAp != null) {
                            ShadowConfigNative.join(device, NETWORK, DeviceWorld.NETWORKS.get(NETWORK));
                        }
                    }
                    break;
                default:
                    for (DeviceWorld.Device device : DeviceWorld.all()) {
                        if (NETWORK.equals(device.ssid)) {
                            list.add(entry(device, device.ssid));
                        }
                    }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.addProperty("app_data", data.toString());
            return CloudStandIn.Reply.json(reply.toString());
        });
    }

    /** The call's sign is md5("call" + body + secret) for a secret the router gave out. */
    private static boolean signedByABoundClient(CloudStandIn.Request request) throws Exception {
        for (String secret : SECRETS) {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(("call" + request.text() + secret).getBytes(StandardCharsets.UTF_8));
            if (String.format("%032x", new BigInteger(1, digest)).equalsIgnoreCase(request.query.get("sign"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject entry(DeviceWorld.Device device, String ssid) {
        JsonObject entry = new JsonObject();
        entry.addProperty("mac", device.devId.replaceAll("(..)(?!$)", "$1:"));
        entry.addProperty("ssid", ssid);
        return entry;
    }

    /** {code 0, app_data: the pairs as JSON text}, the router API's answer shape. */
    private static CloudStandIn.Reply appData(String... pairs) {
        JsonObject data = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            data.addProperty(pairs[i], pairs[i + 1]);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("app_data", data.toString());
        return CloudStandIn.Reply.json(reply.toString());
    }
}

package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.UUID;

import standin.device.DeviceWorld;
import standin.device.ShadowCloudControlNative;

/**
 * STAND-IN for the device cloud: the user's device list (device-cloud.example), the devices of the
 * DeviceWorld bound to the user whose access token asks, with what the user's list says of them.
 * Its UWS service (uws-sea.iotcloud.example): the board firmware
 * check of a device bound to the token's user, which offers the board firmware it holds for the
 * device when that is newer than the version the device runs; the bind of a device to the token's
 * user with the bind info its QR code's key gave (the device's ids), which the user's cloud session
 * is then told of, refused for a device of another user; the unbind of a device bound to the
 * token's user, which the session is told of too; the network quality of a device bound to the
 * token's user (its Wi-Fi module and signal strength); device authorization: a device token per
 * user and device, which dcd/auth issues, dcd/list lists (the user's) and dcd/invalid drops. An
 * unknown or expired token is refused everywhere.
 */
final class DeviceCloudRoutes {
    private DeviceCloudRoutes() {
    }

    static void register() {
        CloudStandIn.route("GET", "device-cloud\\.example", "/uplussea/devices/v1/user/devices", request -> {
            String user = GatewayRoutes.userOf(request.header("accessToken"));
            if (user == null) {
                return tokenInvalid();
            }
            JsonArray devices = new JsonArray();
            for (DeviceWorld.Device device : DeviceWorld.all()) {
                if (user.equals(device.owner)) {
                    JsonObject base = new JsonObject();
                    base.addProperty("deviceId", device.devId);
                    base.addProperty("deviceName", device.name);
                    base.addProperty("deviceType", device.typeCode);
                    base.addProperty("wifiType", device.uplusId);
                    base.addProperty("isOnline", device.online);
                    JsonObject extended = new JsonObject();
                    extended.addProperty("brand", device.brand);
                    extended.addProperty("appTypeName", device.type);
                    extended.addProperty("room", device.room);
                    extended.addProperty("model", device.model);
                    extended.addProperty("prodNo", device.prodNo);
                    JsonObject entry = new JsonObject();
                    entry.add("baseInfo", base);
                    entry.add("extendedInfo", extended);
                    devices.add(entry);
                }
            }
            JsonObject data = new JsonObject();
            data.add("deviceInfos", devices);
            JsonObject reply = new JsonObject();
            reply.addProperty("retCode", GatewayRoutes.OK);
            reply.addProperty("retInfo", "success");
            reply.add("data", data);
            return CloudStandIn.Reply.json(reply.toString());
        });
        CloudStandIn.route("POST", "uws-sea\\.iotcloud\\.example", "/uds/v1/protected/bindDevice", request -> {
            JsonObject body = JsonParser.parseString(request.text()).getAsJsonObject();
            DeviceWorld.Device device = DeviceWorld.get(body.get("deviceId").getAsString());
            JsonObject info = JsonParser.parseString(body.get("data").getAsString()).getAsJsonObject();
            String user = GatewayRoutes.userOf(request.header("accessToken"));
            if (user == null) {
                return tokenInvalid();
            }
            if (device == null || !device.devId.equals(info.get("devId").getAsString())) {
                return CloudStandIn.Reply.json("{\"retCode\":\"B00001-10002\",\"retInfo\":\"bind info does not match the device\"}");
            }
            if (device.boundToAnotherThan(user)) {
                return CloudStandIn.Reply.json("{\"retCode\":\"B00001-10003\",\"retInfo\":\"device bound to another user\"}");
            }
            ShadowCloudControlNative.bindToUser(device, user);
            return CloudStandIn.Reply.json("{\"retCode\":\"00000\",\"retInfo\":\"success\"}");
        });
        CloudStandIn.route("POST", "uws-sea\\.iotcloud\\.example", "/uds/v1/protected/([^/]+)/unbindDevice", request -> {
            DeviceWorld.Device device = DeviceWorld.get(request.match.group(1));
            CloudStandIn.Reply refused = refusal(request, device);
            if (refused != null) {
                return refused;
            }
            ShadowCloudControlNative.unbind(device);
            return CloudStandIn.Reply.json("{\"retCode\":\"00000\",\"retInfo\":\"success\"}");
        });
        CloudStandIn.route("GET", "uws-sea\\.iotcloud\\.example", "/uds/v1/protected/([^/]+)/deviceNetQuality", request -> {
            DeviceWorld.Device device = DeviceWorld.get(request.match.group(1));
            CloudStandIn.Reply refused = refusal(request, device);
            if (refused != null) {
                return refused;
            }
            // The module's hardware version reads as its type and version ("R_4.0.00"), the form
            // the SDK's correction rules key on.
            String hardware = device.hardwareVer;
            JsonObject quality = new JsonObject();
            quality.addProperty("netType", hardware == null ? "unknown" : "wifi");
            quality.addProperty("strength", device.signal);
            if (hardware != null) {
                quality.addProperty("hardwareType", hardware.substring(0, Math.max(hardware.indexOf('_'), 0)));
                quality.addProperty("hardwareVers", hardware.substring(hardware.indexOf('_') + 1));
            }
            quality.addProperty("softwareType", device.softwareType);
            quality.addProperty("softwareVers", device.softwareVer);
            return success("deviceNetQualityDto", quality);
        });
        CloudStandIn.route("POST", "uws-sea\\.iotcloud\\.example", "/uds/v1/protected/dcd/auth", request -> {
            DeviceWorld.Device device = DeviceWorld.get(JsonParser.parseString(request.text()).getAsJsonObject().get("deviceId").getAsString());
            String user = GatewayRoutes.userOf(request.header("accessToken"));
            if (user == null) {
                return tokenInvalid();
            }
            if (device == null) {
                return CloudStandIn.Reply.json("{\"retCode\":\"B00001-10004\",\"retInfo\":\"no such device\"}");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            device.deviceTokens.put(user, token);
            return success("deviceToken", new JsonPrimitive(token));
        });
        CloudStandIn.route("POST", "uws-sea\\.iotcloud\\.example", "/uds/v1/protected/dcd/list", request -> {
            String user = GatewayRoutes.userOf(request.header("accessToken"));
            if (user == null) {
                return tokenInvalid();
            }
            JsonArray tokens = new JsonArray();
            for (DeviceWorld.Device device : DeviceWorld.all()) {
                if (device.deviceTokens.containsKey(user)) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("deviceId", device.devId);
                    tokens.add(entry);
                }
            }
            return success("tokenList", tokens);
        });
        CloudStandIn.route("POST", "uws-sea\\.iotcloud\\.example", "/uds/v1/protected/dcd/invalid", request -> {
            DeviceWorld.Device device = DeviceWorld.get(JsonParser.parseString(request.text()).getAsJsonObject().get("deviceId").getAsString());
            String user = GatewayRoutes.userOf(request.header("accessToken"));
            if (user == null) {
                return tokenInvalid();
            }
            if (device != null) {
                device.deviceTokens.remove(user);
            }
            return CloudStandIn.Reply.json("{\"retCode\":\"00000\",\"retInfo\":\"success\"}");
        });
        CloudStandIn.route("POST", "uws-sea\\.iotcloud\\.example", "/ota/v1/protected/fota/checkDevFMVersion", request -> {
            JsonObject body = JsonParser.parseString(request.text()).getAsJsonObject();
            DeviceWorld.Device device = DeviceWorld.get(body.get("deviceId").getAsString());
            CloudStandIn.Reply refused = refusal(request, device);
            if (refused != null) {
                return refused;
            }
            JsonObject version = new JsonObject();
            version.addProperty("vers", device.boardVersion);
            version.addProperty("model", device.type);
            if (DeviceWorld.boardUpgradeIsNewer(device)) {
                JsonObject firmware = new JsonObject();
                firmware.addProperty("vers", device.boardUpgrade);
                firmware.addProperty("desc", "board firmware " + device.boardUpgrade);
                firmware.addProperty("timeout", 300);
                firmware.addProperty("url", "https://uws-sea.iotcloud.example/ota/packages/" + device.devId + "-"
                        + device.boardUpgrade + ".bin");
                version.add("firmware", firmware);
            }
            return success("devFWVersionDto", version);
        });
    }

    /** A UWS answer of success that carries that value. */
    private static CloudStandIn.Reply success(String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("retCode", "00000");
        reply.addProperty("retInfo", "success");
        reply.add(key, value);
        return CloudStandIn.Reply.json(reply.toString());
    }

    /**
     * The refusal of a request about that device: for an unknown or expired token, or a device not
     * bound to the token's user; null when it is neither.
     */
    private static CloudStandIn.Reply refusal(CloudStandIn.Request request, DeviceWorld.Device device) {
        String user = GatewayRoutes.userOf(request.header("accessToken"));
        if (user == null) {
            return tokenInvalid();
        }
        if (device == null || !user.equals(device.owner)) {
            return CloudStandIn.Reply.json("{\"retCode\":\"B00001-10001\",\"retInfo\":\"device not bound to this user\"}");
        }
        return null;
    }

    /** The answer to a token that is unknown or expired. */
    private static CloudStandIn.Reply tokenInvalid() {
        return CloudStandIn.Reply.json("{\"retCode\":\"" + GatewayRoutes.TOKEN_INVALID + "\",\"retInfo\":\"token invalid or expired\"}");
    }
}

package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.device.DeviceWorld;
import standin.device.ShadowCloudControlNative;

/**
 * STAND-IN for the device cloud: the user's device list (device-cloud.example), the devices of the
 * DeviceWorld bound to the user whose access token asks, with what the user's list says of them.
 * Its UWS service (uws-sea.iotcloud.example): the board firmware
 * check of a device bound to the token's user, which offers the board firmware it holds for the
 * device when that is newer than the version the device runs; the bind of a device to the token's
 * user with the bind info its QR code's key gave (the device's ids), which the user's cloud session
 * is then told of, refused for a device of another user. An unknown or expired token is refused
 * everywhere.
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
            if (device.owner != null && !device.owner.equals(user)) {
                return CloudStandIn.Reply.json("{\"retCode\":\"B00001-10003\",\"retInfo\":\"device bound to another user\"}");
            }
            ShadowCloudControlNative.bindToUser(device, user);
            return CloudStandIn.Reply.json("{\"retCode\":\"00000\",\"retInfo\":\"success\"}");
        });
        CloudStandIn.route("POST", "uws-sea\\.iotcloud\\.example", "/ota/v1/protected/fota/checkDevFMVersion", request -> {
            JsonObject body = JsonParser.parseString(request.text()).getAsJsonObject();
            DeviceWorld.Device device = DeviceWorld.get(body.get("deviceId").getAsString());
            String user = GatewayRoutes.userOf(request.header("accessToken"));
            if (user == null) {
                return tokenInvalid();
            }
            if (device == null || !user.equals(device.owner)) {
                return CloudStandIn.Reply.json("{\"retCode\":\"B00001-10001\",\"retInfo\":\"device not bound to this user\"}");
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
            JsonObject reply = new JsonObject();
            reply.addProperty("retCode", "00000");
            reply.addProperty("retInfo", "success");
            reply.add("devFWVersionDto", version);
            return CloudStandIn.Reply.json(reply.toString());
        });
    }

    /** The answer to a token that is unknown or expired. */
    private static CloudStandIn.Reply tokenInvalid() {
        return CloudStandIn.Reply.json("{\"retCode\":\"" + GatewayRoutes.TOKEN_INVALID + "\",\"retInfo\":\"token invalid or expired\"}");
    }
}

package standin.device;

import com.galdarix.uhome.control.cloud.service.CloudControlNative;
import com.galdarix.uhome.usdk.base.service.BaseNative;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import standin.cloud.GatewayRoutes;

/**
 * STAND-IN for the native library "all-in-one" behind CloudControlNative: the cloud session of one
 * user and the devices logged in through it, answered from the DeviceWorld. The session's access
 * token is the gateway's, and the user it resolves to while good is whose devices it lists and logs
 * in; a bind takes the user of the token it carries and refuses an unknown or expired token or a
 * device of another user. Starting the user connects it (cloud_state_notify CONNECTED); a device
 * of the user logs in with its online state (device_state_notify); each request of devControl is answered later through callback(Base64
 * JSON) with its sn, and a change of the world reaches the logged-in devices as
 * device_attr_notify or device_state_notify. A board upgrade of a device that is online and has
 * newer firmware on the cloud reports its status (device_board_fota_status_notify) until the device
 * runs the new version; any other is refused. An unbind on the cloud is told as device_unbind_notify
 * and device_delete_notify. A device whose Wi-Fi module offers authorization (software type
 * mqttUGWAuth) takes the device token written as authDeviceToken, and its authDeviceState reads
 * "True" only while that token is one the cloud issued for it.
 */
@Implements(CloudControlNative.class)
public class ShadowCloudControlNative {
    /** ErrorConst ids the native layer answers with. */
    static final int ERR_REMOTE_DEVICE_NOT_EXIST = -13002;
    private static final int ERR_CLOUD_COMMON = -10008;
    private static final int ERR_INVALID_COMMAND = -10009;
    private static final int ERR_DEVICE_IS_OFFLINE = -14017;
    private static final int ERR_DONT_NEED_FOTA = -14039;
    /** The time a board takes to take its new firmware and restart with it. */
    private static final long BOARD_UPGRADE_MS = 500;
    /** caeCloudState() of a running cloud engine. */
    private static final int CLOUD_RUNNING = 2;

    private static volatile CloudControlNative current;
    private static volatile boolean started;
    private static volatile String userId;
    /** The access token the session was opened with; the cloud takes it as the user it resolves to. */
    private static volatile String token;
    private static final Set<String> LOGGED_IN = ConcurrentHashMap.newKeySet();

    static {
        DeviceWorld.listen(new DeviceWorld.Listener() {
            @Override
            public void attributesChanged(DeviceWorld.Device device, Map<String, String> changed) {
                if (LOGGED_IN.contains(device.devId)) {
                    push(current, packet("device_attr_notify", values("cloud", device, "attrs", changed)));
                }
            }

            @Override
            public void onlineChanged(DeviceWorld.Device device) {
                if (LOGGED_IN.contains(device.devId)) {
                    pushState("cloud", current, device);
                }
            }
        });
    }

    @RealObject
    private CloudControlNative real;

    @Implementation
    protected void __constructor__() {
        current = real;
    }

    @Implementation
    protected int userCreate(long profileHandle, int area, String clientId, String userId, String token, int uaid) {
        ShadowCloudControlNative.userId = userId;
        ShadowCloudControlNative.token = token;
        return 0;
    }

    @Implementation
    protected void userDelete() {
        LOGGED_IN.clear();
    }

    @Implementation
    protected int userStart() {
        started = true;
        pushCloudState("CONNECTED");
        return 0;
    }

    @Implementation
    protected int userStop() {
        started = false;
        pushCloudState("UNCONNECTED");
        return 0;
    }

    @Implementation
    protected int caeCloudState() {
        return started ? CLOUD_RUNNING : 0;
    }

    @Implementation
    protected int devLogin(String devId, String uplusId) {
        DeviceWorld.Device device = DeviceWorld.get(devId);
        if (device == null || device.owner == null || !device.owner.equals(sessionUser())) {
            return ERR_REMOTE_DEVICE_NOT_EXIST;
        }
        LOGGED_IN.add(devId);
        pushState("cloud", current, device);
        return 0;
    }

    @Implementation
    protected int devLogout(String devId) {
        LOGGED_IN.remove(devId);
        return 0;
    }

    @Implementation
    protected int devControl(String json) {
        JsonObject packet = JsonParser.parseString(json).getAsJsonObject();
        Map.Entry<String, JsonElement> entry = packet.entrySet().iterator().next();
        JsonObject request = entry.getValue().getAsJsonObject();
        JsonObject reply = answer(entry.getKey(), request);
        if (reply != null) {
            reply.addProperty("sn", request.get("sn").getAsInt());
            push(real, packet(entry.getKey().replaceFirst("_req$", "_resp"), reply));
        }
        return 0;
    }

    /** Pushes invalid_token_notify, as the cloud does when the user's token is no longer valid. */
    public static void notifyInvalidToken(String token) {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        push(current, packet("invalid_token_notify", body));
    }

    /** The reply body for a request, or null for one the native layer does not answer. */
    private static JsonObject answer(String name, JsonObject request) {
        JsonObject reply = new JsonObject();
        DeviceWorld.Device device = request.has("devId") ? DeviceWorld.get(request.get("devId").getAsString()) : null;
        int errNo = 0;
        switch (name) {
            case "cloud_get_device_list_req": {
                String user = sessionUser();
                for (DeviceWorld.Device each : DeviceWorld.devices()) {
                    if (user == null || !user.equals(each.owner)) {
                        continue;
                    }
                    JsonObject added = new JsonObject();
                    added.addProperty("module", "cloud");
                    added.addProperty("devId", each.devId);
                    added.addProperty("uplusId", each.uplusId);
                    added.addProperty("isOnline", each.online ? 1 : 0);
                    push(current, packet("device_add_notify", added));
                }
                break;
            }
            case "cloud_open_user_bind_time_window_req":
                break;
            default:
                errNo = device == null ? ERR_REMOTE_DEVICE_NOT_EXIST : answerDevice("cloud", current, name, request, device, reply);
        }
        if (errNo == Integer.MIN_VALUE) {
            return null;
        }
        reply.addProperty("errNo", errNo);
        return reply;
    }

    /**
     * Answers a request about one device of the world, through the module and the native object
     * its notifies go to, into reply; its errNo, or MIN_VALUE for no answer.
     */
    static int answerDevice(String module, BaseNative target, String name, JsonObject request, DeviceWorld.Device device,
                            JsonObject reply) {
        boolean offline = !reachable(module, device);
        switch (name) {
            case "device_attr_read_req": {
                String attr = request.get("name").getAsString();
                String value = offline ? null : "authDeviceState".equals(attr) && offersAuth(device) ? authState(device)
                        : device.attributes.get(attr);
                reply.addProperty("value", value);
                return offline ? ERR_DEVICE_IS_OFFLINE : value == null ? ERR_INVALID_COMMAND : 0;
            }
            case "device_attr_write_req": {
                String attr = request.get("name").getAsString();
                if (!offline && "authDeviceToken".equals(attr) && offersAuth(device)) {
                    device.authToken = request.get("value").getAsString();
                    return 0;
                }
                if (offline || !device.attributes.containsKey(attr)) {
                    return offline ? ERR_DEVICE_IS_OFFLINE : ERR_INVALID_COMMAND;
                }
                Map<String, String> values = new HashMap<>();
                values.put(attr, request.get("value").getAsString());
                DeviceWorld.write(device, values);
                return 0;
            }
            case "device_oper_req":
                return offline ? ERR_DEVICE_IS_OFFLINE : operate(module, target, device, request, reply);
            case "cloud_get_cache_property_req":
                push(target, packet("device_attr_notify", values(module, device, "attrs", device.attributes)));
                return 0;
            case "cloud_get_cache_alarm_req":
                push(target, packet("device_alarm_notify", values(module, device, "alarms", device.alarms)));
                return 0;
            case "device_get_state_req":
                pushState(module, target, device);
                return 0;
            case "device_get_net_quality_req":
                reply.addProperty("strength", device.signal);
                return offline ? ERR_DEVICE_IS_OFFLINE : 0;
            case "device_get_fota_status_req":
                reply.addProperty("status", device.fotaStatus);
                reply.addProperty("upgradeErrNo", 0);
                return 0;
            case "device_start_board_fota_req":
                if (offline) {
                    return ERR_DEVICE_IS_OFFLINE;
                }
                if (!DeviceWorld.boardUpgradeIsNewer(device)) {
                    return ERR_DONT_NEED_FOTA;
                }
                upgradeBoard(target, device);
                return 0;
            case "cloud_bind_device_req": {
                String user = GatewayRoutes.userOf(request.get("token").getAsString());
                if (user == null || device.boundToAnotherThan(user)) {
                    return ERR_CLOUD_COMMON;
                }
                device.owner = user;
                JsonObject bound = new JsonObject();
                bound.addProperty("devId", device.devId);
                bound.addProperty("typeId", device.uplusId);
                bound.add("token", request.get("token"));
                push(target, packet("device_bind_notify", bound));
                return 0;
            }
            case "cloud_get_device_info_req":
                return 0;
            case "gateway_start_pairing_req":
                if (offline) {
                    return ERR_DEVICE_IS_OFFLINE;
                }
                pair(request);
                return 0;
            default:
                return Integer.MIN_VALUE;
        }
    }

    /** Whether the device's Wi-Fi module offers authorization: it takes a device token the cloud issued. */
    private static boolean offersAuth(DeviceWorld.Device device) {
        return "mqttUGWAuth".equals(device.softwareType);
    }

    /** "True" while the device token the device holds is one the cloud issued for it, else "False". */
    private static String authState(DeviceWorld.Device device) {
        String held = device.authToken;
        return !held.isEmpty() && device.deviceTokens.containsValue(held) ? "True" : "False";
    }

    /** The user the session's token resolves to while it is good, else null. */
    static String sessionUser() {
        return GatewayRoutes.userOf(token);
    }

    /** The device is bound to the session's user, as its bind with the session's token does. */
    public static void bindToUser(DeviceWorld.Device device) {
        bindToUser(device, sessionUser());
    }

    /**
     * The board takes the newer firmware the cloud holds for it: it upgrades (status 1), then a
     * moment later runs the new version and has no upgrade task (status 0).
     */
    private static void upgradeBoard(BaseNative target, DeviceWorld.Device device) {
        device.fotaStatus = 1;
        pushFotaStatus(target, device);
        CompletableFuture.delayedExecutor(BOARD_UPGRADE_MS, TimeUnit.MILLISECONDS).execute(() -> {
            device.boardVersion = device.boardUpgrade;
            device.fotaStatus = 0;
            pushFotaStatus(target, device);
        });
    }

    private static void pushFotaStatus(BaseNative target, DeviceWorld.Device device) {
        JsonObject status = new JsonObject();
        status.addProperty("devId", device.devId);
        status.addProperty("status", device.fotaStatus);
        status.addProperty("errNo", 0);
        push(target, packet("device_board_fota_status_notify", status));
    }

    /**
     * The device is bound to that user, as the cloud tells the session: device_bind_notify, then
     * device_add_notify of its cloud path.
     */
    public static void bindToUser(DeviceWorld.Device device, String user) {
        device.owner = user;
        JsonObject bound = new JsonObject();
        bound.addProperty("devId", device.devId);
        bound.addProperty("typeId", device.uplusId);
        bound.addProperty("token", userId);
        push(current, packet("device_bind_notify", bound));
        JsonObject added = new JsonObject();
        added.addProperty("module", "cloud");
        added.addProperty("devId", device.devId);
        added.addProperty("uplusId", device.uplusId);
        added.addProperty("isOnline", reachable("cloud", device) ? 1 : 0);
        push(current, packet("device_add_notify", added));
    }

    /**
     * The device is bound to no user any more, as the cloud tells the session: device_unbind_notify,
     * then device_delete_notify of its cloud path; it is logged out.
     */
    public static void unbind(DeviceWorld.Device device) {
        device.owner = null;
        LOGGED_IN.remove(device.devId);
        JsonObject unbound = new JsonObject();
        unbound.addProperty("devId", device.devId);
        unbound.addProperty("token", userId);
        push(current, packet("device_unbind_notify", unbound));
        JsonObject deleted = new JsonObject();
        deleted.addProperty("module", "cloud");
        deleted.addProperty("devId", device.devId);
        push(current, packet("device_delete_notify", deleted));
    }

    /**
     * A gateway in pairing mode takes in the unbound device of that type id and product code that
     * waits to pair: it comes online behind the gateway, the gateway reports it joined (status 1),
     * then bound (status 2), with the request's bind sn, and the user's session hears of the bind.
     */
    private static void pair(JsonObject request) {
        for (DeviceWorld.Device slave : DeviceWorld.all()) {
            if (slave.owner == null && !slave.online && request.get("upid").getAsString().equals(slave.uplusId)
                    && request.get("upCodeT").getAsString().equals(slave.productCode)) {
                DeviceWorld.setOnline(slave, true);
                for (int status = 1; status <= 2; status++) {
                    JsonObject report = new JsonObject();
                    report.addProperty("dev", slave.devId);
                    report.add("bindSn", request.get("bindSn"));
                    report.addProperty("errNo", 0);
                    report.addProperty("upid", slave.uplusId);
                    report.addProperty("upCodeT", slave.productCode);
                    report.addProperty("status", status);
                    JsonObject info = new JsonObject();
                    info.add("bindingReport", report);
                    JsonObject body = new JsonObject();
                    body.add("info", info);
                    push(current, packet("business_msg_notify", body));
                }
                bindToUser(slave);
                return;
            }
        }
    }

    /**
     * An operation: getAllProperty and getAllAlarm report what the device holds, getResInfo gives
     * the channel its resources are fetched through, any other sets its arguments' values.
     */
    private static int operate(String module, BaseNative target, DeviceWorld.Device device, JsonObject request, JsonObject reply) {
        switch (request.get("op").getAsString()) {
            case "getAllProperty":
                push(target, packet("device_attr_notify", values(module, device, "attrs", device.attributes)));
                return 0;
            case "getAllAlarm":
                push(target, packet("device_alarm_notify", values(module, device, "alarms", device.alarms)));
                return 0;
            case "getResInfo":
                reply.addProperty("channelId", device.devId);
                reply.addProperty("addr", "127.0.0.1");
                reply.addProperty("port", 5683);
                reply.addProperty("password", device.uplusId);
                return 0;
            default:
                Map<String, String> values = new HashMap<>();
                for (JsonElement arg : request.getAsJsonArray("args")) {
                    JsonObject pair = arg.getAsJsonObject();
                    values.put(pair.get("name").getAsString(), pair.get("value").getAsString());
                }
                if (!device.attributes.keySet().containsAll(values.keySet())) {
                    return ERR_INVALID_COMMAND;
                }
                DeviceWorld.write(device, values);
                return 0;
        }
    }

    /** {module, devId, <key>:[{name, value}...]} of the device. */
    static JsonObject values(String module, DeviceWorld.Device device, String key, Map<String, String> values) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> value : values.entrySet()) {
            JsonObject pair = new JsonObject();
            pair.addProperty("name", value.getKey());
            pair.addProperty("value", value.getValue());
            list.add(pair);
        }
        JsonObject body = new JsonObject();
        body.addProperty("module", module);
        body.addProperty("devId", device.devId);
        body.add(key, list);
        return body;
    }

    /** Whether the device is online for that module: the cloud reaches it only over its cloud link. */
    private static boolean reachable(String module, DeviceWorld.Device device) {
        return device.online && (device.cloudLink || !"cloud".equals(module));
    }

    static void pushState(String module, BaseNative target, DeviceWorld.Device device) {
        JsonObject body = new JsonObject();
        body.addProperty("module", module);
        body.addProperty("devId", device.devId);
        body.addProperty("state", reachable(module, device) ? "CONNECTED" : "OFFLINE");
        body.addProperty("errNo", 0);
        push(target, packet("device_state_notify", body));
    }

    private static void pushCloudState(String state) {
        JsonObject body = new JsonObject();
        body.addProperty("state", state);
        body.addProperty("errNo", 0);
        push(current, packet("cloud_state_notify", body));
    }

    static JsonObject packet(String name, JsonObject body) {
        JsonObject packet = new JsonObject();
        packet.add(name, body);
        return packet;
    }

    /** Hands the packet to the SDK later, on the stand-in's thread, as the native layer does. */
    static void push(BaseNative target, JsonObject packet) {
        String payload = Base64.getEncoder().encodeToString(packet.toString().getBytes(StandardCharsets.UTF_8));
        ShadowSDKBaseNative.NATIVE_THREAD.execute(() -> target.callback(payload));
    }
}

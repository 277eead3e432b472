package standin.device;

import com.galdarix.uhome.config.service.ConfigNative;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import standin.cloud.GatewayRoutes;

/**
 * STAND-IN for the native library "all-in-one" behind ConfigNative: device config as the devices
 * of the DeviceWorld take it. sAInit opens the SoftAP session (its handle); sAConfig hands a
 * request to the device whose access point the host is on (one that offers configAp): the
 * config-info request is answered with its ids and the networks it sees, softap_config_req is
 * answered, then the device joins the network a second later when the password is the network's.
 * A BLE config run reaches the device by its BLE address, reports steps 1 to 5
 * (ble_config_process_notify) at a device's pace and ends in its reply (a device handed a good token of the gateway then binds itself to its user, unless bound to another); a SmartLink broadcast
 * makes the unconfigured device of that id join the network when the password is right; an rx ack answers for a device of the world; getDeviceBindInfo resolves a QR code's
 * bind key for a good token of the gateway, not for a device of another user. Replies and notifies come later, on the native layer's thread, through callback(Base64
 * JSON), each with its request's sn.
 */
@Implements(ConfigNative.class)
public class ShadowConfigNative {
    static final long SOFTAP_HANDLE = 0x50F7AL;
    /** The SoftAP config mode the world's devices report. */
    public static final int SOFTAP_CONFIG_MODE = 2;
    /** The time a device takes for each step of a BLE config. */
    private static final long BLE_STEP_MS = 150;
    private static final int BLE_STEPS = 5;
    /** The time a SoftAP-configured device takes to leave its access point and join the network. */
    private static final long JOIN_MS = 1000;
    /** A BLE config run fails (no device at that address) or times out (the device joined no network). */
    private static final int ERR_BLE_CONFIG_FAILED = -933;
    private static final int ERR_BLE_CONFIG_TIMEOUT = -937;
    private static final int ERR_TIMEOUT = -10003;
    private static final int ERR_INTERNAL = -10006;
    /** Encryption type of the world's networks: WPA2-PSK. */
    private static final int WPA2_PSK = 3;

    private static final ScheduledExecutorService DEVICE_PACE = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "native-config-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    /** The router hands out LAN addresses from 192.168.1.100 on. */
    private static final java.util.concurrent.atomic.AtomicInteger NEXT_HOST = new java.util.concurrent.atomic.AtomicInteger();

    @RealObject
    private ConfigNative real;

    @Implementation
    protected void init() {
    }

    @Implementation
    protected long sAInit() {
        return SOFTAP_HANDLE;
    }

    @Implementation
    protected int sAUninit(long handle) {
        return handle == SOFTAP_HANDLE ? 0 : ERR_INTERNAL;
    }

    @Implementation
    protected int sAConfig(long handle, String json) {
        if (handle != SOFTAP_HANDLE) {
            return ERR_INTERNAL;
        }
        Map.Entry<String, JsonElement> entry = JsonParser.parseString(json).getAsJsonObject().entrySet().iterator().next();
        JsonObject request = entry.getValue().getAsJsonObject();
        DeviceWorld.Device device = onAccessPoint();
        if (device == null) {
            // nobody on the other end: the request goes unanswered
            return 0;
        }
        JsonObject reply = new JsonObject();
        switch (entry.getKey()) {
            case "softap_get_config_info_req":
                JsonArray apList = new JsonArray();
                for (String ssid : DeviceWorld.NETWORKS.keySet()) {
                    JsonObject ap = new JsonObject();
                    ap.addProperty("ssid", ssid);
                    ap.addProperty("power", device.signal);
                    ap.addProperty("encryptionType", WPA2_PSK);
                    apList.add(ap);
                }
                reply.add("apList", apList);
                reply.addProperty("eProtocolVer", "2.0");
                reply.addProperty("uplusId", device.uplusId);
                reply.addProperty("devId", device.devId);
                reply.addProperty("ip", "192.168.1.1");
                reply.addProperty("mode", 1);
                break;
            case "softap_config_req": {
                // The device takes the settings and answers over its access point; it then leaves
                // it and joins the network, if they are right, at its own pace.
                String ssid = text(request, "ssid");
                String password = text(request, "password");
                DEVICE_PACE.schedule(() -> join(device, ssid, password), JOIN_MS, TimeUnit.MILLISECONDS);
                break;
            }
            case "config_get_smartlink_errno_req":
                reply.addProperty("smartlinkErrNo", 0);
                break;
            default:
                return 0;
        }
        reply.addProperty("softapConfigMode", SOFTAP_CONFIG_MODE);
        reply.addProperty("errNo", 0);
        reply.addProperty("sn", request.get("sn").getAsInt());
        ShadowCloudControlNative.push(real, ShadowCloudControlNative.packet(entry.getKey().replaceFirst("_req$", "_resp"), reply));
        return 0;
    }

    @Implementation
    protected void bleConfigInit() {
    }

    @Implementation
    protected void stopBleAllConfig() {
    }

    @Implementation
    protected int startBleConfig(int sn, String bleDevId, String ssid, String bssid, String password, String token,
            String traceId) {
        bleConfig(sn, "ble_config_resp", bleDevId, ssid, password, token);
        return 0;
    }

    /** The simple run configures a BLE-only device: there is no network to join. */
    @Implementation
    protected int startBleSimpleConfig(int sn, String module, String bleDevId, String devId, int timeout, String traceId) {
        bleConfig(sn, "ble_config_set_simple_param_resp", bleDevId, null, null, null);
        return 0;
    }

    @Implementation
    protected int startRxAck(int sn, String devId, String typeId, int timeout) {
        DeviceWorld.Device device = DeviceWorld.get(devId);
        boolean acks = device != null && (typeId.isEmpty() || typeId.equals(device.uplusId));
        JsonObject reply = new JsonObject();
        reply.addProperty("sn", sn);
        reply.addProperty("errNo", acks ? 0 : ERR_TIMEOUT);
        reply.addProperty("scm", SOFTAP_CONFIG_MODE);
        ShadowCloudControlNative.push(real, ShadowCloudControlNative.packet("no_password_rx_ack_resp", reply));
        return 0;
    }

    @Implementation
    protected int stopRxAck() {
        return 0;
    }

    @Implementation
    protected int startSmartConfig(String ssid, String bssid, String password, String devId, String localIp,
            Object[] typeIds, int broadcastOnly, int period, int timeout) {
        DeviceWorld.Device device = DeviceWorld.get(devId);
        if (device != null && !device.online && device.ssid == null) {
            DEVICE_PACE.schedule(() -> join(device, ssid, password), BLE_STEP_MS, TimeUnit.MILLISECONDS);
        }
        return 0;
    }

    @Implementation
    protected int stopSmartConfig() {
        return 0;
    }

    /** {"dev_bind_rsp":{ret, retInfo}}: the bind info of the device whose QR code has the key. */
    @Implementation
    protected String getDeviceBindInfo(String token, String bindKey) {
        DeviceWorld.Device device = null;
        for (DeviceWorld.Device each : DeviceWorld.all()) {
            if (bindKey.equals(each.bindKey)) {
                device = each;
            }
        }
        String user = GatewayRoutes.userOf(token);
        JsonObject body = new JsonObject();
        if (device == null || user == null || device.boundToAnotherThan(user)) {
            body.addProperty("ret", ERR_INTERNAL);
            body.addProperty("retInfo", user == null ? "token invalid or expired" : device == null ? "unknown bind key"
                    : "device bound to another user");
        } else {
            JsonObject info = new JsonObject();
            info.addProperty("devId", device.devId);
            info.addProperty("uplusId", device.uplusId);
            body.addProperty("ret", 0);
            body.addProperty("retInfo", info.toString());
        }
        return ShadowCloudControlNative.packet("dev_bind_rsp", body).toString();
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : "";
    }

    /** The device that offers its access point for config; null when none does. */
    private static DeviceWorld.Device onAccessPoint() {
        for (DeviceWorld.Device device : DeviceWorld.all()) {
            if (device.configAp != null) {
                return device;
            }
        }
        return null;
    }

    /**
     * The device joins the network, takes a LAN address there and comes online, when the password
     * is the network's.
     */
    public static boolean join(DeviceWorld.Device device, String ssid, String password) {
        if (ssid == null || password == null || !password.equals(DeviceWorld.NETWORKS.get(ssid))) {
            return false;
        }
        device.configAp = null;
        device.ssid = ssid;
        device.ip = "192.168.1." + (100 + NEXT_HOST.getAndIncrement());
        device.port = 56797;
        DeviceWorld.setOnline(device, true);
        return true;
    }

    /**
     * A BLE config run: the device at that address goes through the steps and joins the network (a
     * BLE-only device, with no ssid, needs none); one that joins none stops at step 4 and the run
     * times out; no device there ends the run after step 1.
     */
    private void bleConfig(int sn, String replyName, String bleDevId, String ssid, String password, String token) {
        DeviceWorld.Device device = null;
        for (DeviceWorld.Device each : DeviceWorld.all()) {
            if (bleDevId.equalsIgnoreCase(each.mac)) {
                device = each;
            }
        }
        DeviceWorld.Device target = device;
        boolean joins = target != null && (ssid == null || password.equals(DeviceWorld.NETWORKS.get(ssid)));
        int steps = target == null ? 1 : joins ? BLE_STEPS : BLE_STEPS - 1;
        for (int state = 1; state <= steps; state++) {
            JsonObject step = new JsonObject();
            step.addProperty("sn", sn);
            step.addProperty("state", state);
            step.addProperty("error", 0);
            later(state, ShadowCloudControlNative.packet("ble_config_process_notify", step));
        }
        DEVICE_PACE.schedule(() -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("sn", sn);
            reply.addProperty("errNo", target == null ? ERR_BLE_CONFIG_FAILED : joins ? 0 : ERR_BLE_CONFIG_TIMEOUT);
            reply.addProperty("error", 0);
            if (joins) {
                join(target, ssid, password);
                reply.addProperty("uplusId", target.uplusId);
                String user = GatewayRoutes.userOf(token);
                if (user != null && !target.boundToAnotherThan(user)) {
                    // On the network, the device binds itself to the user of the token it got.
                    ShadowCloudControlNative.bindToUser(target, user);
                }
            }
            ShadowCloudControlNative.push(real, ShadowCloudControlNative.packet(replyName, reply));
        }, (steps + 1) * BLE_STEP_MS, TimeUnit.MILLISECONDS);
    }

    private void later(int step, JsonObject packet) {
        DEVICE_PACE.schedule(() -> ShadowCloudControlNative.push(real, packet), step * BLE_STEP_MS, TimeUnit.MILLISECONDS);
    }
}

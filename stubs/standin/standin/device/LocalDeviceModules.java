package standin.device;

import static standin.device.ShadowCloudControlNative.packet;
import static standin.device.ShadowCloudControlNative.push;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the native library "all-in-one"'s LAN ("local") and BLE ("ble") device modules,
 * which ShadowSDKBaseNative hands each request of those modules: a device of the world is reached
 * over the LAN when it is on it, over BLE when it has a BLE address, where the native BLE stack
 * first brings the link up through the HAL's up-calls (ShadowBleHalJNI). Reads, writes,
 * operations, state and network quality are answered from the world as the cloud session answers
 * them; a change of the world reaches the devices connected through a module as that module's
 * device_attr_notify or device_state_notify. A BLE device hands over the history records it keeps,
 * one notify each; a module upgrade reads its package file (which holds the software version it
 * carries), reports its progress, and the device restarts a moment later with that version.
 */
final class LocalDeviceModules {
    /** ErrorConst ids the native layer answers with. */
    private static final int ERR_DEVICE_NOT_FOUND = -14028;
    private static final int ERR_DEVICE_NOT_CONNECT = -14003;
    private static final int ERR_INVALID_PARAM = -10001;

    /** The time a module takes to restart after an upgrade. */
    private static final long RESTART_MS = 500;

    /** Devices connected through a module, as "module devId". */
    private static final Set<String> CONNECTED = ConcurrentHashMap.newKeySet();

    static {
        DeviceWorld.listen(new DeviceWorld.Listener() {
            @Override
            public void attributesChanged(DeviceWorld.Device device, Map<String, String> changed) {
                for (String module : new String[]{"local", "ble"}) {
                    if (CONNECTED.contains(module + " " + device.devId)) {
                        push(ShadowSDKBaseNative.current,
                                packet("device_attr_notify", ShadowCloudControlNative.values(module, device, "attrs", changed)));
                    }
                }
            }

            @Override
            public void onlineChanged(DeviceWorld.Device device) {
                for (String module : new String[]{"local", "ble"}) {
                    if (CONNECTED.contains(module + " " + device.devId)) {
                        ShadowCloudControlNative.pushState(module, ShadowSDKBaseNative.current, device);
                    }
                }
            }
        });
    }

    private LocalDeviceModules() {
    }

    /** The reply body for a request of the LAN or BLE module, or null when it is not one or is answered later. */
    static JsonObject answer(String name, JsonObject request) {
        // Only the bind info request, which the LAN module alone serves, names no module.
        String module = request.has("module") ? request.get("module").getAsString() : "local";
        if (!request.has("devId") || !("local".equals(module) || "ble".equals(module))) {
            return null;
        }
        DeviceWorld.Device device = DeviceWorld.get(request.get("devId").getAsString());
        boolean reachable = device != null && ("local".equals(module) ? device.ip != null : device.mac != null);
        JsonObject reply = new JsonObject();
        int errNo;
        if (!reachable) {
            errNo = ERR_DEVICE_NOT_FOUND;
        } else if (name.equals("device_connect_req") && "ble".equals(module)) {
            connectOverBle(device, request.get("sn").getAsInt());
            return null;
        } else {
            errNo = answerDevice(module, name, request, device, reply);
        }
        if (errNo == Integer.MIN_VALUE) {
            return null;
        }
        reply.addProperty("errNo", errNo);
        return reply;
    }

    /** Answers a request to a device the module reaches; reads, writes and the like need it connected. */
    private static int answerDevice(String module, String name, JsonObject request, DeviceWorld.Device device, JsonObject reply) {
        boolean connected = CONNECTED.contains(module + " " + device.devId);
        switch (name) {
            case "device_connect_req":
                CONNECTED.add(module + " " + device.devId);
                ShadowCloudControlNative.pushState(module, ShadowSDKBaseNative.current, device);
                return 0;
            case "device_disconnect_req":
                CONNECTED.remove(module + " " + device.devId);
                return 0;
            case "device_set_gateway_req":
                return request.get("gateway").getAsString().isEmpty() ? ERR_INVALID_PARAM : 0;
            case "device_get_bind_info_req": {
                JsonObject info = new JsonObject();
                info.addProperty("devId", device.devId);
                info.addProperty("uplusId", device.uplusId);
                info.add("token", request.get("token"));
                reply.addProperty("info", info.toString());
                return 0;
            }
            case "device_get_ble_history_req": {
                if (!connected) {
                    return ERR_DEVICE_NOT_CONNECT;
                }
                List<byte[]> records = device.history;
                for (int i = 0; i < records.size(); i++) {
                    JsonObject record = new JsonObject();
                    record.addProperty("module", module);
                    record.addProperty("devId", device.devId);
                    record.addProperty("currentCount", i + 1);
                    record.addProperty("totalCount", records.size());
                    record.addProperty("historyData", Base64.getEncoder().encodeToString(records.get(i)));
                    push(ShadowSDKBaseNative.current, packet("device_ble_history_notify", record));
                }
                return 0;
            }
            case "device_cancel_get_ble_history_req":
                return 0;
            case "device_start_module_ota_req":
                if (!new File(request.get("otaFilePath").getAsString()).isFile()) {
                    return ERR_INVALID_PARAM;
                }
                for (float progress : new float[]{0.5f, 1f}) {
                    JsonObject step = new JsonObject();
                    step.addProperty("module", module);
                    step.addProperty("devId", device.devId);
                    step.addProperty("progress", progress);
                    push(ShadowSDKBaseNative.current, packet("device_module_ota_progress_notify", step));
                }
                restartWith(device, new File(request.get("otaFilePath").getAsString()));
                return 0;
            default:
                return !connected ? ERR_DEVICE_NOT_CONNECT : ShadowCloudControlNative.answerDevice(module, ShadowSDKBaseNative.current, name, request, device, reply);
        }
    }

    /** The module restarts with the package's software version and comes back online. */
    private static void restartWith(DeviceWorld.Device device, File pkg) {
        CompletableFuture.delayedExecutor(RESTART_MS, TimeUnit.MILLISECONDS).execute(() -> {
            try {
                device.softwareVer = new String(Files.readAllBytes(pkg.toPath()), StandardCharsets.UTF_8).trim();
            } catch (IOException e) {
                return;
            }
            DeviceWorld.setOnline(device, true);
        });
    }

    /**
     * The native BLE stack connects the device through the HAL; once the HAL answers, the connect
     * request gets its reply and, when the link is up, the device its state.
     */
    private static void connectOverBle(DeviceWorld.Device device, int sn) {
        ShadowBleHalJNI.connect(device.mac, code -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("sn", sn);
            reply.addProperty("errNo", code == 0 ? 0 : ERR_DEVICE_NOT_CONNECT);
            push(ShadowSDKBaseNative.current, packet("device_connect_resp", reply));
            if (code == 0) {
                CONNECTED.add("ble " + device.devId);
                ShadowCloudControlNative.pushState("ble", ShadowSDKBaseNative.current, device);
            }
        });
    }
}

package standin.device;

import com.galdarix.uhome.ble.hal.jni.BleHalJNI;
import com.galdarix.uhome.search.service.SearchNative;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * STAND-IN for the native library "all-in-one" behind SearchNative: startSearch(1) searches the
 * LAN and reports each device of the device world that is on it as a device_add_notify with
 * module "local"; startSearch(2) scans BLE the way the native layer does, through the BleHalJNI
 * up-calls (onSearch, onStopSearch), and ShadowBleHalJNI reports what the scan finds. While a LAN
 * search runs, a device that comes online on the LAN (it joined the network, or restarted) is
 * reported too. Every call returns 0; notifies come later, on the native layer's thread, through
 * callback(Base64 JSON).
 */
@Implements(SearchNative.class)
public class ShadowSearchNative {
    static final int LAN = 1;
    static final int BLE = 2;
    /** The opaque (function, context) pair the native side hands with onSearch. */
    static final long SEARCH_FN = 0x5EA7C4L;
    static final long SEARCH_CTX = 0xC7L;

    private static volatile SearchNative current;
    private static volatile boolean lanSearching;

    static {
        DeviceWorld.listen(new DeviceWorld.Listener() {
            @Override
            public void attributesChanged(DeviceWorld.Device device, java.util.Map<String, String> changed) {
            }

            @Override
            public void onlineChanged(DeviceWorld.Device device) {
                if (lanSearching && device.online && device.ip != null) {
                    ShadowSDKBaseNative.NATIVE_THREAD.execute(() -> reportLanDevice(device));
                }
            }
        });
    }

    @RealObject
    private SearchNative real;

    @Implementation
    protected void __constructor__() {
        current = real;
    }

    @Implementation
    protected int startSearch(int type) {
        if (type == LAN) {
            lanSearching = true;
            ShadowSDKBaseNative.NATIVE_THREAD.execute(ShadowSearchNative::reportLanDevices);
        } else if (type == BLE) {
            ShadowSDKBaseNative.NATIVE_THREAD.execute(() -> {
                BlePeripherals.advertise();
                BleHalJNI.onSearch(SEARCH_FN, SEARCH_CTX);
            });
        }
        return 0;
    }

    @Implementation
    protected int stopSearch(int type) {
        if (type == BLE) {
            ShadowSDKBaseNative.NATIVE_THREAD.execute(BleHalJNI::onStopSearch);
        } else if (type == LAN) {
            lanSearching = false;
        }
        return 0;
    }

    @Implementation
    protected int smlkOpenAck() {
        return 0;
    }

    @Implementation
    protected int smlkCloseAck() {
        return 0;
    }

    private static void reportLanDevices() {
        for (DeviceWorld.Device device : DeviceWorld.all()) {
            if (device.ip != null) {
                reportLanDevice(device);
            }
        }
    }

    private static void reportLanDevice(DeviceWorld.Device device) {
        JsonObject body = found(device, "local", device.devId);
        body.addProperty("ip4hostAddress", device.ip);
        body.addProperty("port", device.port);
        body.addProperty("controllable", 1);
        body.addProperty("hardwareVer", device.hardwareVer);
        body.addProperty("softwareVer", device.softwareVer);
        body.addProperty("softwareType", device.softwareType);
        push(body);
    }

    /** What the native layer reports of a device the BLE scan heard at that address. */
    static void reportBleDevice(String mac, int rssi) {
        for (DeviceWorld.Device device : DeviceWorld.all()) {
            if (mac.equals(device.mac)) {
                JsonObject body = found(device, "ble", device.devId);
                body.addProperty("bleDevId", mac);
                body.addProperty("bdAddress", mac);
                body.addProperty("rssi", rssi);
                body.addProperty("controllable", 1);
                push(body);
            }
        }
    }

    private static JsonObject found(DeviceWorld.Device device, String module, String devId) {
        JsonObject body = new JsonObject();
        body.addProperty("module", module);
        body.addProperty("devId", devId);
        body.addProperty("uplusId", device.uplusId);
        body.addProperty("protocol", "UWT_DEV");
        return body;
    }

    private static void push(JsonObject body) {
        JsonObject notify = new JsonObject();
        notify.add("device_add_notify", body);
        String payload = Base64.getEncoder().encodeToString(notify.toString().getBytes(StandardCharsets.UTF_8));
        SearchNative target = current;
        ShadowSDKBaseNative.NATIVE_THREAD.execute(() -> target.callback(payload));
    }
}

package standin.device;

import com.galdarix.uhome.smart.service.SmartDeviceNative;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * STAND-IN for the native library "all-in-one" behind SmartDeviceNative: the gateway that hosts
 * the TV's virtual devices on the cloud. A device added joins the DeviceWorld (its id echoed back
 * as the SDK expects: Base64 from addDevice and addSlaveDevice, plain from the random-prefix add);
 * its status and alarm reports set its values there. The cloud's read, write or operation of a
 * hosted device (read, write, operate) reaches the app as smart_read_notify, smart_write_notify or
 * smart_operation_notify (from 8), and what the app answers (readRsp, writeRsp, opRsp) is what the
 * cloud is told and keeps. A Wi-Fi scan reports its status (smart_wifi_scan_status_notify: 1 while
 * it scans, 0 once stopped or its seconds are up) and, round by round, each device of the world
 * that offers its access point as it comes (smart_wifi_add_device_notify: its Wi-Fi MAC, the access
 * point's name, the main and middle type its type id holds) and goes (smart_wifi_del_device_notify).
 * Every int call returns 0.
 */
@Implements(SmartDeviceNative.class)
public class ShadowSmartDeviceNative {
    private static final int FROM_NATIVE = 8;
    private static final AtomicInteger SN = new AtomicInteger(1000);
    /** The cloud's requests the app has not answered yet, by sn. */
    private static final Map<Integer, Request> PENDING = new ConcurrentHashMap<>();
    private static volatile SmartDeviceNative current;
    /** Status of the Wi-Fi scan: scanning, or stopped. */
    private static final int SCAN_RUNNING = 1;
    private static final int SCAN_STOPPED = 0;
    /** The time between two rounds of the Wi-Fi scan. */
    private static final long SCAN_ROUND_MS = 200;
    private static final ScheduledExecutorService SCANNER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "native-wifi-scan-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    /** The running Wi-Fi scan (null: none), when its time is up, and the devices it has heard offer their access point. */
    private static ScheduledFuture<?> scan;
    private static long scanUntil;
    private static final Set<String> HEARD = ConcurrentHashMap.newKeySet();

    /** A request of the cloud to a hosted device, and where its answer goes. */
    private static final class Request {
        final DeviceWorld.Device device;
        final String name;
        final String value;
        final BlockingQueue<String> answer = new LinkedBlockingQueue<>();

        Request(DeviceWorld.Device device, String name, String value) {
            this.device = device;
            this.name = name;
            this.value = value;
        }
    }

    @RealObject
    private SmartDeviceNative real;

    @Implementation
    protected void __constructor__() {
        current = real;
    }

    @Implementation
    protected int init(String serverIps, int port, String dataDir, String devIdPrefix) {
        return 0;
    }

    @Implementation
    protected int release() {
        return 0;
    }

    @Implementation
    protected String addDevice(String devId, String uplusId, String swVersion, String hwVersion, String swType,
            String hwType, String key) {
        host(devId, uplusId);
        return Base64.getEncoder().encodeToString(devId.getBytes(StandardCharsets.UTF_8));
    }

    @Implementation
    protected String addSlaveDevice(String devId, String uplusId, String swVersion, String hwVersion, String swType,
            String hwType, String key) {
        return addDevice(devId, uplusId, swVersion, hwVersion, swType, hwType, key);
    }

    @Implementation
    protected String addDeviceByRandomPrefix(String devId, String uplusId, String swVersion, String hwVersion,
            String key, boolean checkLink) {
        host(devId, uplusId);
        return devId;
    }

    @Implementation
    protected int delDevice(String devId) {
        DeviceWorld.Device device = DeviceWorld.get(devId);
        if (device != null) {
            DeviceWorld.setOnline(device, false);
        }
        return 0;
    }

    @Implementation
    protected int reportStatus(String devId, String pairsJson) {
        DeviceWorld.Device device = DeviceWorld.get(devId);
        if (device != null) {
            DeviceWorld.write(device, pairs(pairsJson));
        }
        return 0;
    }

    @Implementation
    protected int reportAlarm(String devId, String pairsJson) {
        DeviceWorld.Device device = DeviceWorld.get(devId);
        if (device != null) {
            device.alarms.putAll(pairs(pairsJson));
        }
        return 0;
    }

    @Implementation
    protected int reportBigData(String devId, String cmdId, String body, int length) {
        return 0;
    }

    @Implementation
    protected int readRsp(String devId, int sn, String value, int result) {
        Request request = PENDING.remove(sn);
        if (request != null) {
            if (result == 0) {
                DeviceWorld.write(request.device, single(request.name, value));
            }
            request.answer.add(result == 0 ? value : "error " + result);
        }
        return 0;
    }

    @Implementation
    protected int writeRsp(String devId, int sn, int result) {
        Request request = PENDING.remove(sn);
        if (request != null) {
            if (result == 0) {
                DeviceWorld.write(request.device, single(request.name, request.value));
            }
            request.answer.add(result == 0 ? "done" : "error " + result);
        }
        return 0;
    }

    @Implementation
    protected int opRsp(String devId, int sn, String pairsJson, int result) {
        Request request = PENDING.remove(sn);
        if (request != null) {
            request.answer.add(result == 0 ? pairsJson : "error " + result);
        }
        return 0;
    }

    @Implementation
    protected int bindWindow(String devId, String sn) {
        return 0;
    }

    @Implementation
    protected int businessUp(String devId, String sn, byte[] data, int length) {
        return 0;
    }

    /** The QR code of a hosted device: its type id and id, Base64. */
    @Implementation
    protected String getBindQRCode(String devId, String uplusId) {
        JsonObject code = new JsonObject();
        code.addProperty("UPID", uplusId);
        code.addProperty("DID", devId);
        return Base64.getEncoder().encodeToString(code.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Implementation
    protected int refreshMdns() {
        return 0;
    }

    @Implementation
    protected int restartDevGW() {
        return 0;
    }

    /** The cloud binds the hosted device: smart_bind_result_notify, result 0 for a device of the world. */
    @Implementation
    protected int bindDevice(String devId, String uplusId, String traceId, int timeout, int sn) {
        JsonObject body = new JsonObject();
        body.addProperty("devId", devId);
        body.addProperty("sn", sn);
        body.addProperty("result", DeviceWorld.get(devId) == null ? -1 : 0);
        push("smart_bind_result_notify", body);
        return 0;
    }

    @Implementation
    protected int bindDeviceBySmartLink(String devId, String brandName, String ssid, String companyName,
            String password, int timeout) {
        return 0;
    }

    @Implementation
    protected int startWifiScanDevice(int seconds) {
        synchronized (HEARD) {
            if (scan != null) {
                scan.cancel(false);
            }
            HEARD.clear();
            scanUntil = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
            pushScanStatus(SCAN_RUNNING);
            scan = SCANNER.scheduleAtFixedRate(ShadowSmartDeviceNative::scanRound, 0, SCAN_ROUND_MS, TimeUnit.MILLISECONDS);
        }
        return 0;
    }

    @Implementation
    protected int stopWifiScanDevice() {
        stopScan();
        return 0;
    }

    /**
     * One round of the Wi-Fi scan: the devices that newly offer their access point are added, those
     * heard before that no longer offer it are deleted; the scan stops once its time is up.
     */
    private static void scanRound() {
        synchronized (HEARD) {
            if (scan == null) {
                return;
            }
            for (DeviceWorld.Device device : DeviceWorld.all()) {
                String ap = device.configAp;
                if (ap != null && HEARD.add(device.devId)) {
                    JsonObject body = new JsonObject();
                    body.addProperty("wifiMac", wifiMac(device));
                    body.addProperty("softApName", ap);
                    body.addProperty("mainType", typeByte(device.uplusId, 16));
                    body.addProperty("middleType", typeByte(device.uplusId, 18));
                    push("smart_wifi_add_device_notify", body);
                }
            }
            for (String devId : HEARD) {
                DeviceWorld.Device device = DeviceWorld.get(devId);
                if (device.configAp == null) {
                    HEARD.remove(devId);
                    JsonObject body = new JsonObject();
                    body.addProperty("wifiMac", wifiMac(device));
                    push("smart_wifi_del_device_notify", body);
                }
            }
            if (System.currentTimeMillis() >= scanUntil) {
                stopScan();
            }
        }
    }

    private static void stopScan() {
        synchronized (HEARD) {
            if (scan != null) {
                scan.cancel(false);
                scan = null;
                pushScanStatus(SCAN_STOPPED);
            }
        }
    }

    private static void pushScanStatus(int status) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        push("smart_wifi_scan_status_notify", body);
    }

    /** The device's Wi-Fi MAC: its id, in pairs of hex digits. */
    private static String wifiMac(DeviceWorld.Device device) {
        return device.devId.replaceAll("(..)(?!$)", "$1:");
    }

    /** The byte of the type id at that place (main type at 16, middle type at 18), or -1 for none there. */
    private static int typeByte(String uplusId, int at) {
        try {
            return Integer.parseInt(uplusId.substring(at, at + 2), 16);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The cloud reads an attribute of a hosted device; the queue gets the value the app answers. */
    public static BlockingQueue<String> read(String devId, String name) {
        return ask("smart_read_notify", devId, name, null, null);
    }

    /** The cloud writes an attribute of a hosted device; the queue gets "done" once the app took it. */
    public static BlockingQueue<String> write(String devId, String name, String value) {
        return ask("smart_write_notify", devId, name, value, null);
    }

    /** The cloud runs an operation of a hosted device; the queue gets the pairs the app answers. */
    public static BlockingQueue<String> operate(String devId, String op, Map<String, String> args) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> arg : args.entrySet()) {
            JsonObject pair = new JsonObject();
            pair.addProperty("name", arg.getKey());
            pair.addProperty("value", arg.getValue());
            list.add(pair);
        }
        return ask("smart_operation_notify", devId, op, null, list);
    }

    private static BlockingQueue<String> ask(String notify, String devId, String name, String value, JsonArray args) {
        DeviceWorld.Device device = DeviceWorld.get(devId);
        if (device == null) {
            throw new IllegalArgumentException("no device " + devId + " in the world");
        }
        Request request = new Request(device, name, value);
        int sn = SN.incrementAndGet();
        PENDING.put(sn, request);
        JsonObject body = new JsonObject();
        body.addProperty("devId", devId);
        body.addProperty("sn", sn);
        body.addProperty(args == null ? "name" : "op", name);
        if (value != null) {
            body.addProperty("value", value);
        }
        if (args != null) {
            body.add("args", args);
        }
        push(notify, body);
        return request.answer;
    }

    private static void host(String devId, String uplusId) {
        DeviceWorld.Device device = DeviceWorld.get(devId);
        if (device == null) {
            DeviceWorld.add(devId, uplusId, 1).type = "hosted by the TV";
        } else {
            DeviceWorld.setOnline(device, true);
        }
    }

    private static Map<String, String> pairs(String json) {
        Map<String, String> values = new HashMap<>();
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject pair = element.getAsJsonObject();
            values.put(pair.get("name").getAsString(), pair.get("value").getAsString());
        }
        return values;
    }

    private static Map<String, String> single(String name, String value) {
        Map<String, String> values = new HashMap<>();
        values.put(name, value);
        return values;
    }

    private static void push(String name, JsonObject body) {
        body.addProperty("from", FROM_NATIVE);
        ShadowCloudControlNative.push(current, ShadowCloudControlNative.packet(name, body));
    }
}

package standin.device;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.GatewayRoutes;

/**
 * STAND-IN for the devices the native layer reaches: the one world of devices that the device
 * stand-in's answers (and the cloud stand-in's device list) come from.
 */
public final class DeviceWorld {

    /** One device: its id, its type id (uplusId) and the protocol it speaks (1 = standard). */
    public static final class Device {
        public final String devId;
        public final String uplusId;
        public final int protocolType;
        /** Where a LAN search finds it (null: not on the LAN), and its port there. */
        public volatile String ip;
        public volatile int port;
        /** The BLE address it advertises under (null: no BLE radio). */
        public volatile String mac;

        /** What the appliance is, in words ("air conditioner", "washing machine", "fridge"). */
        public volatile String type;
        /** Its model and product number, as the cloud's device list gives them (null: none). */
        public volatile String model;
        public volatile String prodNo;
        /** What the user's device list says of it: the name the user gave it, its room, brand and type index. */
        public volatile String name;
        public volatile String room;
        public volatile String brand;
        public volatile String typeCode;
        public volatile boolean online = true;
        public final Map<String, String> attributes = new ConcurrentHashMap<>();
        /** Alarms the device reports now: name to code. */
        public final Map<String, String> alarms = new ConcurrentHashMap<>();
        /** Resources the device serves through its resource channel: name to data. */
        public final Map<String, byte[]> resources = new ConcurrentHashMap<>();
        /** Signal strength of its Wi-Fi link, 0 to 100. */
        public volatile int signal = 80;
        /** The records a BLE device keeps of what it measured, oldest first, until a client fetches them. */
        public final List<byte[]> history = new CopyOnWriteArrayList<>();
        /** Board upgrade status: 0 no upgrade task, 1 upgrading. */
        public volatile int fotaStatus;
        /** The access point it offers while it waits for SoftAP config (null: none). */
        public volatile String configAp;
        /** The Wi-Fi network it has joined (null: none yet). */
        public volatile String ssid;
        /** The bind key its QR code carries, as the native layer is handed it (null: no QR code). */
        public volatile String bindKey;
        /** Whether it reaches the cloud through its network (false: only the LAN sees it). */
        public volatile boolean cloudLink = true;
        /** The user it is bound to, whose device list the cloud shows it in (null: bound to none). */
        public volatile String owner = GatewayRoutes.USER_ID;
        /** Its Wi-Fi module: hardware and software versions and software type, as a LAN search reports them. */
        public volatile String hardwareVer;
        public volatile String softwareVer;
        public volatile String softwareType;
        /** Its board firmware version, and the newer one the cloud offers for it (null: none). */
        public volatile String boardVersion = "1.0.0";
        public volatile String boardUpgrade;
        /** The product code a sub-device gives its gateway when they pair (null: none). */
        public volatile String productCode;
        /** The device tokens the cloud issued to authorize users on it: user to token. */
        public final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
        /** The device token it was handed (authDeviceToken), when its module offers authorization ("": none). */
        public volatile String authToken = "";

        Device(String devId, String uplusId, int protocolType) {
            this.devId = devId;
            this.uplusId = uplusId;
            this.protocolType = protocolType;
        }

        /** Whether a user other than this one holds it, so that this one may not bind it. */
        public boolean boundToAnotherThan(String user) {
            return owner != null && !owner.equals(user);
        }
    }

    /** Hears the world change, as the native layer does for the devices it is connected to. */
    public interface Listener {
        /** Attributes of the device changed: their names and new values. */
        void attributesChanged(Device device, Map<String, String> changed);

        void onlineChanged(Device device);
    }

    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();
    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();
    /** The Wi-Fi networks around the devices: SSID to password. */
    public static final Map<String, String> NETWORKS = new ConcurrentHashMap<>();

    static {
        // type ids of core.DeviceType: AIRCONDITIONOR_HSU, WASH_MACHINE_B14876U1, FRIDGE_HRB
        Device airConditioner = appliance("0007A8C10001", "2008610800820324021200118009090000000000000000000000000000000040",
                "air conditioner", "onOffStatus", "false", "operationMode", "0", "targetTemperature", "26",
                "indoorTemperature", "25");
        listed(airConditioner, "SPLIT-AC-09", "AC0901", "0201", "Air conditioner", "Living room");
        module(airConditioner, "R_4.0.00", "e_2.6.00", "UDISCOVERY_UWT");
        Device washer = appliance("0007A8C20002", "201c51890c31c308050100218001654500000001000000000000000000000040",
                "washing machine", "onOffStatus", "off", "pauseUp", "false", "remainingTime", "0", "washPhase", "0");
        listed(washer, "DRUM-WM-14", "WM1401", "0501", "Washing machine", "Bathroom");
        Device fridge = appliance("0007A8C30003", "200861051c40850401283b7a605d220000004ae85cb53beb1b9ce290d472ed40",
                "fridge", "onOffStatus", "true", "refrigeratorTargetTemperature", "4",
                "freezerTargetTemperature", "-18");
        listed(fridge, "FRIDGE-HRB-40", "FR4001", "0101", "Fridge", "Kitchen");
        module(fridge, "R_4.0.00", "e_2.6.00", "UDISCOVERY_UWT");
        // Far from the access point.
        fridge.signal = 35;
        fridge.alarms.put("doorOpenAlarm", "E5");
        fridge.resources.put("foodList", "[\"milk\",\"eggs\"]".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // On the home network and bound to no user; its Wi-Fi module offers authorization to users the cloud issues tokens for it.
        Device spareAc = appliance("0007A8D10011", airConditioner.uplusId, "air conditioner", "onOffStatus", "false");
        spareAc.owner = null;
        spareAc.ip = "192.168.1.60";
        spareAc.port = 56797;
        module(spareAc, "R_4.0.00", "e_2.6.00", "mqttUGWAuth");
        NETWORKS.put("HomeWiFi", "home-password");
    }

    private DeviceWorld() {
    }

    public static Device add(String devId, String uplusId, int protocolType) {
        Device device = new Device(devId, uplusId, protocolType);
        DEVICES.put(devId, device);
        return device;
    }

    /** An online appliance of the standard protocol with the given attribute names and values. */
    public static Device appliance(String devId, String uplusId, String type, String... attributes) {
        Device device = add(devId, uplusId, 1);
        device.type = type;
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            device.attributes.put(attributes[i], attributes[i + 1]);
        }
        return device;
    }

    private static void listed(Device device, String model, String prodNo, String typeCode, String name, String room) {
        device.model = model;
        device.prodNo = prodNo;
        device.typeCode = typeCode;
        device.name = name;
        device.room = room;
        device.brand = "Home appliances";
    }

    private static void module(Device device, String hardwareVer, String softwareVer, String softwareType) {
        device.hardwareVer = hardwareVer;
        device.softwareVer = softwareVer;
        device.softwareType = softwareType;
    }

    public static Device get(String devId) {
        return devId == null ? null : DEVICES.get(devId);
    }

    public static Collection<Device> devices() {
        return DEVICES.values();
    }

    public static void listen(Listener listener) {
        LISTENERS.add(listener);
    }

    /** Sets attribute values, as a command or a user at the appliance does; listeners hear the ones that changed. */
    public static void write(Device device, Map<String, String> values) {
        Map<String, String> changed = new HashMap<>();
        for (Map.Entry<String, String> value : values.entrySet()) {
            if (!value.getValue().equals(device.attributes.put(value.getKey(), value.getValue()))) {
                changed.put(value.getKey(), value.getValue());
            }
        }
        if (!changed.isEmpty()) {
            for (Listener listener : LISTENERS) {
                listener.attributesChanged(device, changed);
            }
        }
    }

    public static void setOnline(Device device, boolean online) {
        device.online = online;
        for (Listener listener : LISTENERS) {
            listener.onlineChanged(device);
        }
    }

    /** A device of the given type id, or null when the world has none. */
    public static Device byUplusId(String uplusId) {
        for (Device device : DEVICES.values()) {
            if (device.uplusId.equals(uplusId)) {
                return device;
            }
        }
        return null;
    }

    public static Collection<Device> all() {
        return DEVICES.values();
    }

    /** Whether the board firmware the cloud holds for the device is newer than the one it runs. */
    public static boolean boardUpgradeIsNewer(Device device) {
        String upgrade = device.boardUpgrade;
        if (upgrade == null) {
            return false;
        }
        String[] offered = upgrade.split("\\.");
        String[] running = device.boardVersion.split("\\.");
        for (int i = 0; i < Math.max(offered.length, running.length); i++) {
            int a = i < offered.length ? Integer.parseInt(offered[i]) : 0;
            int b = i < running.length ? Integer.parseInt(running[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }
}

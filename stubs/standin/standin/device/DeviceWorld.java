package standin.device;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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

        Device(String devId, String uplusId, int protocolType) {
            this.devId = devId;
            this.uplusId = uplusId;
            this.protocolType = protocolType;
        }
    }

    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();

    private DeviceWorld() {
    }

    public static Device add(String devId, String uplusId, int protocolType) {
        Device device = new Device(devId, uplusId, protocolType);
        DEVICES.put(devId, device);
        return device;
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
}

package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.galdarix.uhome.ble.hal.BleServiceImpl;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * STAND-IN for the BLE devices of the device world, over Robolectric's Bluetooth shadows: each
 * device with a BLE address advertises its id as its name to the host's LE scanner, and serves
 * one GATT service whose state characteristic (read, write, notify) holds the device's state
 * bytes, with its client configuration descriptor. Also readies the host: a Bluetooth LE radio
 * that is on, and the HAL's BleServiceImpl bound as the system binds a service.
 */
public final class BlePeripherals {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID STATE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int RSSI = -50;

    /** The GATT link and state characteristic of each device a client connected to, by address. */
    private static final Map<String, BluetoothGatt> LINKS = new ConcurrentHashMap<>();
    private static final Map<String, BluetoothGattCharacteristic> STATES = new ConcurrentHashMap<>();

    private BlePeripherals() {
    }

    public static void installHost(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
        BleServiceImpl service = Robolectric.buildService(BleServiceImpl.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleServiceImpl.class),
                service.onBind(null));
    }

    /** Puts each device with a BLE address on the air: scans started from now on hear it. */
    public static void advertise() {
        BluetoothAdapter adapter = adapter();
        for (DeviceWorld.Device device : DeviceWorld.all()) {
            if (device.mac != null) {
                BluetoothDevice remote = adapter.getRemoteDevice(device.mac);
                shadowOf(remote).setGattConnectionInterceptor(gatt -> serve(device, gatt));
                ScanRecord record = ScanRecord.parseFromBytes(advertisement(device.devId));
                shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(remote, record, RSSI, 0));
            }
        }
    }

    /** Flags (LE general discoverable), then the complete local name. */
    private static byte[] advertisement(String name) {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        bytes.write(text.length + 1);
        bytes.write(0x09);
        bytes.write(text, 0, text.length);
        return bytes.toByteArray();
    }

    private static void serve(DeviceWorld.Device device, BluetoothGatt gatt) {
        BluetoothGattCharacteristic state = new BluetoothGattCharacteristic(STATE,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        state.setValue(new byte[]{0x01});
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        config.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        state.addDescriptor(config);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(state);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(state);
        LINKS.put(device.mac, gatt);
        STATES.put(device.mac, state);
        // The link comes up a moment later, as a real one does, once connectGatt has returned.
        new Handler(Looper.getMainLooper()).post(gatt::connect);
    }

    /** The device's state bytes now (what clients read and write). */
    public static byte[] state(String mac) {
        return STATES.get(mac).getValue();
    }

    /**
     * The device's state changes; it notifies the connected client if that client turned
     * notifications on in the client configuration descriptor. Returns whether it notified.
     */
    public static boolean changeState(String mac, byte[] value) {
        BluetoothGattCharacteristic state = STATES.get(mac);
        state.setValue(value);
        byte[] config = state.getDescriptor(CLIENT_CONFIG).getValue();
        if (!Arrays.equals(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return false;
        }
        BluetoothGatt gatt = LINKS.get(mac);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, state);
        return true;
    }

    private static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }
}

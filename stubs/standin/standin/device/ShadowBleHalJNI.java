package standin.device;

import com.galdarix.uhome.ble.hal.jni.BleHalJNI;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntConsumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native library "all-in-one" behind BleHalJNI, the native BLE stack that uses
 * the app's Bluetooth HAL: each *Resp the HAL answers is recorded in CALLS; a device the HAL's
 * scan found (searchResp state 4) is reported as a search notify (ShadowSearchNative); connect,
 * read, write and subscribe drive the HAL's up-calls on the native layer's thread, each with its
 * own opaque (function, context) pair, as the native side does for a device it controls.
 */
@Implements(BleHalJNI.class)
public class ShadowBleHalJNI {
    private static final int FOUND = 4;

    /** One answer of the HAL: the native method's name and its arguments. */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object... args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + Arrays.deepToString(args);
        }
    }

    public static final BlockingQueue<Call> CALLS = new LinkedBlockingQueue<>();

    private static final AtomicLong HANDLES = new AtomicLong(0x1000);
    /** What to do with the answer of each connect in progress, by its function handle. */
    private static final Map<Long, IntConsumer> CONNECTING = new ConcurrentHashMap<>();

    @Implementation
    protected static void init() {
        CALLS.add(new Call("init"));
    }

    @Implementation
    protected static void searchResp(int state, String mac, String name, int rssi, byte[] record, long fn, long ctx) {
        CALLS.add(new Call("searchResp", state, mac, name, rssi, record, fn, ctx));
        if (state == FOUND) {
            ShadowSearchNative.reportBleDevice(mac, rssi);
        }
    }

    @Implementation
    protected static void connectResp(int code, String mac, String gattProfile, long fn, long ctx) {
        CALLS.add(new Call("connectResp", code, mac, gattProfile, fn, ctx));
        IntConsumer then = CONNECTING.remove(fn);
        if (then != null) {
            then.accept(code);
        }
    }

    @Implementation
    protected static void disconnectResp(int code, String mac, long fn, long ctx) {
        CALLS.add(new Call("disconnectResp", code, mac, fn, ctx));
    }

    @Implementation
    protected static void readResp(int code, String mac, String service, String character, byte[] value, long fn, long ctx) {
        CALLS.add(new Call("readResp", code, mac, service, character, value, fn, ctx));
    }

    @Implementation
    protected static void writeResp(int code, String mac, String service, String character, long fn, long ctx) {
        CALLS.add(new Call("writeResp", code, mac, service, character, fn, ctx));
    }

    @Implementation
    protected static void devConnectStatusResp(int state, String mac, long fn, long ctx) {
        CALLS.add(new Call("devConnectStatusResp", state, mac, fn, ctx));
    }

    @Implementation
    protected static void notifyCharacteristicResp(String mac, String service, String character, byte[] value, long fn, long ctx) {
        CALLS.add(new Call("notifyCharacteristicResp", mac, service, character, value, fn, ctx));
    }

    @Implementation
    protected static void btStateNotifyResp(int state, long fn, long ctx) {
        CALLS.add(new Call("btStateNotifyResp", state, fn, ctx));
    }

    public static void connect(String mac) {
        connect(mac, code -> { });
    }

    /** Connects as the native stack does for a device it controls, then hands the HAL's answer code on. */
    public static void connect(String mac, IntConsumer then) {
        long fn = HANDLES.incrementAndGet();
        CONNECTING.put(fn, then);
        ShadowSDKBaseNative.NATIVE_THREAD.execute(() -> BleHalJNI.onConnect(mac, fn, fn));
    }

    public static void read(String mac, String service, String character) {
        long fn = HANDLES.incrementAndGet();
        ShadowSDKBaseNative.NATIVE_THREAD.execute(() -> BleHalJNI.onGattRead(mac, service, character, fn, fn));
    }

    public static void write(String mac, String service, String character, byte[] value) {
        long fn = HANDLES.incrementAndGet();
        ShadowSDKBaseNative.NATIVE_THREAD.execute(() -> BleHalJNI.onGattWrite(mac, service, character, value, fn, fn));
    }

    /** Subscribes to a characteristic's notifications with no result callback (function and context 0). */
    public static void subscribe(String mac, String service, String character) {
        ShadowSDKBaseNative.NATIVE_THREAD.execute(() -> BleHalJNI.enableCharacteristicNotification(mac, service, character, 0, 0));
    }
}

package com.galdarix.uhome.ble.hal;

import static com.galdarix.uhome.usdk.base.message.MessageChannelTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.BlePeripherals;
import standin.device.DeviceWorld;
import standin.device.ShadowBleHalJNI;

/**
 * The BLE HAL serving the native stack's GATT requests, over Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class) // the app's start would run its BLE search before the host is readied
public class BleHalTest {
    private static final String MAC = "C4:7C:8D:6A:00:02";
    private static final String SERVICE = BlePeripherals.SERVICE.toString();
    private static final String STATE = BlePeripherals.STATE.toString();

    @Test
    public void nativeSideConnectsReadsWritesAndSubscribes() throws Exception {
        SdkConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        BlePeripherals.installHost(RuntimeEnvironment.getApplication());
        DeviceWorld.add("0007A8B1E002", "uplus-ble-type", 1).mac = MAC;
        BlePeripherals.advertise();

        ShadowBleHalJNI.connect(MAC);
        ShadowBleHalJNI.Call connected = nextCall("connectResp");
        assertEquals(0, connected.args[0]);
        JsonObject descriptor = JsonParser.parseString((String) connected.args[2]).getAsJsonArray().get(0)
                .getAsJsonObject().getAsJsonArray("characters").get(0)
                .getAsJsonObject().getAsJsonArray("descriptors").get(0).getAsJsonObject();
        // The client configuration descriptor's raw bytes 00 00, Base64-encoded for the native side.
        assertEquals("AAA=", descriptor.get("value").getAsString());
        assertEquals(2, descriptor.get("value_len").getAsInt());

        ShadowBleHalJNI.read(MAC, SERVICE, STATE);
        assertArrayEquals(new byte[]{0x01}, (byte[]) nextCall("readResp").args[4]);
        ShadowBleHalJNI.write(MAC, SERVICE, STATE, new byte[]{0x02});
        assertEquals(0, nextCall("writeResp").args[0]);
        assertArrayEquals(new byte[]{0x02}, BlePeripherals.state(MAC));

        // Subscribing with no callback (function and context 0) turns the notifications on.
        ShadowBleHalJNI.subscribe(MAC, SERVICE, STATE);
        await(() -> BlePeripherals.changeState(MAC, new byte[]{0x03}));
        assertArrayEquals(new byte[]{0x03}, (byte[]) nextCall("notifyCharacteristicResp").args[3]);
    }

    /** Waits, moving the main looper on, for the HAL's next answer of that name. */
    public static ShadowBleHalJNI.Call nextCall(String name) throws InterruptedException {
        ShadowBleHalJNI.Call call;
        while (!(call = await(ShadowBleHalJNI.CALLS)).name.equals(name)) {
            continue;
        }
        return call;
    }
}

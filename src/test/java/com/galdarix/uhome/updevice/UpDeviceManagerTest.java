/*
 * Exercises engine commands on the air conditioner after the same app start-up
 * MultiScreenInjectionTest uses, comparing the engine's answers with the attributes DeviceWorld
 * holds. airConditioner fetches the device list, looks the device up with the first listed
 * device's protocol, and waits until the device is ready and its extended API is prepared before
 * any command is sent.
 */
package com.galdarix.uhome.updevice;

import static com.galdarix.uhome.uplus.multiscreen.MultiScreenInjectionTest.AIR_CONDITIONER;
import static com.galdarix.uhome.uplus.multiscreen.MultiScreenInjectionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.uplus.logic.model.Command;
import com.galdarix.uhome.uplus.multiscreen.MultiScreenInjectionTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.DeviceWorld;

/**
 * The device layer as the multiscreen module sets it up: the cloud's device list, the uSDK toolkit
 * behind the broker, the logic engine with its config from the resource manager.
 */
@RunWith(RobolectricTestRunner.class)
public class UpDeviceManagerTest {

    @Before
    public void startAsTheApp() throws Exception {
        MultiScreenInjectionTest.startAsTheApp();
    }

    @Test
    public void engineCommandReachesTheDeviceAndComesBackInAReport() {
        UpEngineDevice device = airConditioner();
        // The command must succeed, change DeviceWorld, and then show in both the raw attribute
        // and the engine attribute once the report comes back.
        UpDeviceResult<String> result = await(device.operateEngineCommand(new Command("targetTemperature", "24"), true));
        assertTrue(result.toString(), result.isSuccessful());
        assertEquals("24", DeviceWorld.get(AIR_CONDITIONER).attributes.get("targetTemperature"));
        await(() -> "24".equals(device.getAttributeByName("targetTemperature").value())
                && "24".equals(device.getEngineAttributeByName("targetTemperature").getValue()));
    }

    @Test
    public void commandOutsideTheValueRangeIsRefused() {
        UpEngineDevice device = airConditioner();
        String before = DeviceWorld.get(AIR_CONDITIONER).attributes.get("targetTemperature");
        // The test expects 35 to be rejected by the config's value range, so the result is INVALID
        // and the world's value is the one read before.
        UpDeviceResult<String> result = await(device.operateEngineCommand(new Command("targetTemperature", "35"), true));
        assertEquals(UpDeviceResult.ErrorCode.INVALID, result.getErrorCode());
        assertEquals(before, DeviceWorld.get(AIR_CONDITIONER).attributes.get("targetTemperature"));
    }

    private UpEngineDevice airConditioner() {
        UpDeviceManager manager = UpDeviceInjection.getInstance().getManager();
        List<UpDevice> devices = await(manager.updateDeviceList(true)).getExtraData();
        // The cast holds only if the manager built an engine device for this id.
        UpEngineDevice device = (UpEngineDevice) manager.getDevice(devices.get(0).protocol(), AIR_CONDITIONER);
        await(() -> device.isReady() && device.isExtApiPrepared());
        return device;
    }
}

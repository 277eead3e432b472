/*
 * Drives device provisioning through the ConfigFacade singleton and checks each outcome against
 * DeviceWorld's devices. The config listener and every Results adapter push into one shared queue,
 * so each await(results) takes the next answer in arrival order, and the assertions must follow
 * the order in which the facade reports. The soft-AP test takes the listener's first answer, then
 * queries the device list, then sends the config info. The BLE test expects five progress steps
 * before the type id.
 */
package com.galdarix.uhome.config.param;

import static com.galdarix.uhome.usdk.base.message.MessageChannelTest.await;
import static org.junit.Assert.assertEquals;

import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.manager.SpanType;
import com.galdarix.uhome.usdk.base.api.CallbackResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ProgressCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SdkConfig;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.DeviceWorld;
import standin.device.ShadowConfigNative;

/**
 * Device provisioning through the config package's entry point, as the SDK's binders drive it,
 * against the device stand-in's world.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigFacadeTest {
    /**
     * Serves both as each device's type in the world and as the value the BLE run must end with.
     */
    private static final String AC_TYPE = "2008610800820324021200118009090000000000000000000000000000000040";
    /**
     * The listener, every Results instance and the test all share this queue; a stray extra answer
     * would shift every later await.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void context() {
        // Runs before each test, ahead of any facade call.
        SdkConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void softApRunReadsTheDevicesInfoAndEndsWithItsReply() throws Exception {
        DeviceWorld.Device device = DeviceWorld.add("0007A8C50005", AC_TYPE, 1);
        device.configAp = "U-AC-0005";
        device.online = false;
        ConfigFacade config = ConfigFacade.getInstance();
        config.addConfigListener(results::add);
        // Registering the listener answers RET_USDK_OK first; taking it here leaves the query's
        // result next in the queue.
        assertEquals(ErrorConst.RET_USDK_OK, await(results));

        config.queryDeviceList(false, null, new Results<CallbackResult<DeviceConfigInfo>>());
        DeviceConfigInfo info = ((CallbackResult<DeviceConfigInfo>) await(results)).getData();
        assertEquals(device.devId, info.getDevId());
        assertEquals("SPLIT_AIRCONDITION", info.getConnectStatus().name());
        assertEquals("HomeWiFi", info.getApInfoList().get(0).getSsid());
        assertEquals(EncryptionType.WPA2_PSK, info.getApInfoList().get(0).getEncryptionType());

        // The Wi-Fi name and password travel in the gateway-address fields; the device later
        // reports the name it joined as its ssid.
        info.setGatewayAddress("HomeWiFi");
        info.setBackupGatewayAddress("home-password");
        config.sendConfigInfo(info, false, false, null, new Results<Integer>());
        // A successful send answers with SOFTAP_CONFIG_MODE rather than a plain OK.
        assertEquals(ShadowConfigNative.SOFTAP_CONFIG_MODE, await(results));
        // Having answered, the device leaves its access point and joins the network.
        await(() -> device.online);
        // Checked only once the device is online, after it has moved to the network.
        assertEquals("HomeWiFi", device.ssid);
    }

    @Test
    public void bleRunReportsItsStepsThenTheDevicesTypeId() throws Exception {
        DeviceWorld.Device device = DeviceWorld.add("0007A8B1E005", AC_TYPE, 1);
        device.mac = "c4:7c:8d:6a:00:05";
        ConfigFacade.getInstance().startBleConfig(device.mac, device.devId, "HomeWiFi", null, "home-password",
                "token-1", 30, new TraceNode("trace-1", SpanType.CS, null, null), new Results<String>());
        // onProgress delivers the steps 1 through 5 in this order, each as a separate queue item.
        for (int step = 1; step <= 5; step++) {
            assertEquals(step, await(results));
        }
        assertEquals(AC_TYPE, await(results));
        assertEquals("HomeWiFi", device.ssid);
    }

    /** Puts each step, result and error it hears in the results. */
    private class Results<T> implements ProgressCallback<T, Integer> {
        @Override
        public void onProgress(Integer step) {
            // Results is an inner class, so every instance writes into the enclosing test's one
            // results queue.
            results.add(step);
        }

        @Override
        public void onSuccess(T result) {
            results.add(result);
        }

        @Override
        public void onFailure(uSDKError error) {
            results.add(error);
        }
    }
}

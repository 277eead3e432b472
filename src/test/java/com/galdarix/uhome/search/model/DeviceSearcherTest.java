/*
 * Tests LAN and BLE device search and the search manager's start and stop rules. Before each test
 * the BLE host is installed and a listener is added that puts every added device into a queue. The
 * LAN test waits until the queue yields the world's device and checks its address. The BLE test
 * reads the HAL's searchResp answers through BleHalTest.nextCall before it checks the reported
 * device. The last test checks the order of calls: a Wi-Fi scan is accepted only while the search
 * is started.
 */
package com.galdarix.uhome.search.model;

import static com.galdarix.uhome.usdk.base.message.MessageChannelTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.galdarix.uhome.ble.hal.BleHalTest;
import com.galdarix.uhome.usdk.base.api.DeviceEntity;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.service.SdkConfig;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.BlePeripherals;
import standin.device.DeviceWorld;
import standin.device.ShadowBleHalJNI;

/**
 * LAN and BLE device search, as the SDK starts them, against the device stand-in's world.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class) // searches from a quiet SDK, in a process the app has not started (its start runs the SDK's searches)
public class DeviceSearcherTest {
    /**
     * Fed only by onDeviceAdd; removals and updates are ignored.
     */
    private final BlockingQueue<DeviceEntity> added = new LinkedBlockingQueue<>();

    @Before
    public void listen() {
        SdkConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Installed in every test, since the BLE test's scan runs through this host.
        BlePeripherals.installHost(RuntimeEnvironment.getApplication());
        DeviceSearcher.getInstance().addListener(new ControlDeviceListener() {
            @Override
            public void onDeviceAdd(DeviceEntity device) {
                added.add(device);
            }

            @Override
            public void onDeviceRemove(DeviceEntity device, int reason) {
            }

            @Override
            public void onDeviceUpdate(DeviceEntity device) {
            }
        });
    }

    @Test
    public void lanSearchReportsTheWorldsDevice() throws Exception {
        DeviceWorld.Device device = DeviceWorld.add("0007A8C0FFEE", "uplus-lan-type", 1);
        device.ip = "192.168.1.23";
        device.port = 56797;
        DeviceSearcher.getInstance().startWifiSearch(null);

        // The search reports each device on the LAN, this one among them.
        DeviceEntity found;
        // Other LAN devices may be reported first; the loop keeps the entity whose id matches.
        while (!"0007A8C0FFEE".equals((found = await(added)).getDevId())) {
            continue;
        }
        assertEquals("192.168.1.23", found.getIp());
        assertEquals(56797, found.getPort());
        assertEquals("uplus-lan-type", found.getUplusId());
        // The searcher must return the same instance it reported, not a copy.
        assertSame(found, DeviceSearcher.getInstance().findWifiDevice("0007A8C0FFEE"));
    }

    @Test
    public void bleSearchGoesThroughTheHalScannerAndReportsTheWorldsDevice() throws Exception {
        DeviceWorld.add("0007A8B1E001", "uplus-ble-type", 1).mac = "C4:7C:8D:6A:00:01";
        DeviceSearcher.getInstance().startGatewaySearch(null);

        // The native search's onSearch up-call made the HAL scan; it heard the device and
        // answered with the (function, context) pair onSearch gave.
        ShadowBleHalJNI.Call heard = BleHalTest.nextCall("searchResp");
        // Only the searchResp whose first argument is 4 is checked; the others are skipped.
        while ((int) heard.args[0] != 4) {
            heard = BleHalTest.nextCall("searchResp");
        }
        assertEquals("C4:7C:8D:6A:00:01", heard.args[1]);
        assertEquals("0007A8B1E001", heard.args[2]);
        // These two arguments must echo the function and context values that onSearch passed in.
        assertEquals(0x5EA7C4L, heard.args[5]);
        assertEquals(0xC7L, heard.args[6]);

        // After the HAL's answer, the device reaches the listener as an added entity.
        DeviceEntity found = await(added);
        assertEquals("0007A8B1E001", found.getDevId());
        assertSame(found, DeviceSearcher.getInstance().findGatewayDevice("0007A8B1E001"));
    }

    @Test
    public void startingTheSearchLetsTheWifiScanRunAndStoppingItRefusesIt() throws Exception {
        // One queue holds every answer, taken one per call in the order the calls are made.
        BlockingQueue<ErrorConst> results = new LinkedBlockingQueue<>();
        SearchDeviceManager.getInstance().startSearch(results::add);
        assertEquals(ErrorConst.RET_USDK_OK, await(results));
        SearchDeviceManager.getInstance().startWifiSearch(results::add);
        assertEquals(ErrorConst.RET_USDK_OK, await(results));
        SearchDeviceManager.getInstance().stopWifiSearch(results::add);
        assertEquals(ErrorConst.RET_USDK_OK, await(results));
        SearchDeviceManager.getInstance().stopSearch(results::add);
        assertEquals(ErrorConst.RET_USDK_OK, await(results));
        SearchDeviceManager.getInstance().startWifiSearch(results::add);
        // After stopSearch the Wi-Fi scan is refused with ERR_USDK_UNSTARTED, although the same
        // call succeeded while the search ran.
        assertEquals(ErrorConst.ERR_USDK_UNSTARTED, await(results));
    }
}

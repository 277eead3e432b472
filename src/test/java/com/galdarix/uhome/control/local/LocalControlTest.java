/*
 * Tests local control of devices that the search has found. Before each test a search listener is
 * added that puts every reported DeviceEntity into found. The LAN test gives a world device an
 * address, runs the Wi-Fi search until that device is reported, then connects a LocalDevice and
 * writes to it. The BLE test installs the BLE host and runs the gateway search, then checks that
 * callbackBindError fails before connecting and succeeds afterwards, delivering the stored history
 * records. Both tests connect through the same helper and reuse CloudControlTest's Events and
 * callback.
 */
package com.galdarix.uhome.control.local;

import static com.galdarix.uhome.control.cloud.CloudControlTest.callback;
import static com.galdarix.uhome.usdk.base.message.MessageChannelTest.await;
import static org.junit.Assert.assertEquals;

import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.CloudControlTest.Events;
import com.galdarix.uhome.control.local.api.BleDeviceListener;
import com.galdarix.uhome.control.local.api.LocalBleDevice;
import com.galdarix.uhome.control.local.api.LocalDevice;
import com.galdarix.uhome.search.model.ControlDeviceListener;
import com.galdarix.uhome.search.model.DeviceSearcher;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.ApiFacade;
import com.galdarix.uhome.usdk.base.api.DeviceEntity;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SdkConfig;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.BlePeripherals;
import standin.device.DeviceWorld;

/**
 * LAN and BLE device control: a device the search found is connected through its module and
 * controlled, with the device stand-in and its world behind the native layer.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalControlTest {
    /**
     * Receives every device the search adds; tests take from it with await.
     */
    private final BlockingQueue<DeviceEntity> found = new LinkedBlockingQueue<>();

    @Before
    public void listenToTheSearch() {
        SdkConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Listening is started before any search, so device reports are not lost.
        ApiFacade.getInstance().startListening();
        DeviceSearcher.getInstance().addListener(new ControlDeviceListener() {
            public void onDeviceAdd(DeviceEntity device) { found.add(device); }
            public void onDeviceRemove(DeviceEntity device, int reason) { }
            public void onDeviceUpdate(DeviceEntity device) { }
        });
    }

    @Test
    public void lanDeviceConnectsAndAWriteComesBackAsAnAttributeNotify() throws Exception {
        DeviceWorld.Device ac = DeviceWorld.get("0007A8C10001");
        // The address and port make the world's device visible to the LAN search.
        ac.ip = "192.168.1.31";
        ac.port = 56797;
        DeviceSearcher.getInstance().startWifiSearch(null);
        // The search reports each device on the LAN, this one among them.
        while (!ac.devId.equals(await(found).getDevId())) {
            continue;
        }

        LocalDevice device = new LocalDevice(ac.devId, ac.uplusId, null);
        Events events = connect(device);
        assertEquals(DeviceStatus.STATUS_READY, await(events.states));
        // Takes the first attribute report, so the next one taken is the write's notify.
        await(events.attributes);

        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // The write's success result is null, which callback records as "done".
        device.authDeviceToken("targetTemperature", "22", 15, Trace.createDITrace(), callback(results));
        assertEquals("done", await(results));
        // The write must change the world's attribute and then come back as an attribute notify.
        assertEquals("22", ac.attributes.get("targetTemperature"));
        assertEquals("22", await(events.attributes).get("targetTemperature").getValue());
    }

    @Test
    public void bleHistoryFetchDeliversTheRecordsToTheListener() throws Exception {
        // The BLE host must be installed before the gateway search, or the band is never heard.
        BlePeripherals.installHost(RuntimeEnvironment.getApplication());
        DeviceWorld.Device band = DeviceWorld.add("0007A8B1E003", "uplus-ble-type", 1);
        band.mac = "C4:7C:8D:6A:00:03";
        // Two records are stored, so the listener should hear them as 1/2 with [1, 2] and then 2/2
        // with [3].
        band.history.add(new byte[]{1, 2});
        band.history.add(new byte[]{3});
        DeviceSearcher.getInstance().startGatewaySearch(null);
        // The first device the gateway search reports must be the band.
        assertEquals(band.devId, await(found).getDevId());

        LocalBleDevice device = new LocalBleDevice(band.devId, band.mac, band.uplusId, null);
        BlockingQueue<String> records = new LinkedBlockingQueue<>();
        device.setBleDeviceListener(new BleDeviceListener() {
            public void onHistoryData(String devId, int current, int total, byte[] data) {
                records.add(devId + " " + current + "/" + total + " " + Arrays.toString(data));
            }

            public void onRealTimeData(String devId, byte[] data) { }
        });
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        device.callbackBindError(callback(results));
        // Before connecting, the call fails with ERR_USDK_DEVICE_NOT_CONNECTED; only its code is
        // compared.
        assertEquals(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.getErrorId(), ((uSDKError) await(results)).getCode());

        // The native BLE stack brings the link up through the HAL before it answers.
        connect(device);
        device.callbackBindError(callback(results));
        // After connecting, the same call succeeds and the records arrive in order, each tagged
        // with its index and the total.
        assertEquals("done", await(results));
        assertEquals(band.devId + " 1/2 [1, 2]", await(records));
        assertEquals(band.devId + " 2/2 [3]", await(records));
    }

    /** Connects the device with its properties, as the SDK does; what its listener hears. */
    private static Events connect(AbsControlDevice device) throws InterruptedException {
        // The listener is set before the power state, so STATUS_CONNECTED reaches events. The
        // helper waits for the OK and for CONNECTED, and leaves READY and later reports to the
        // caller.
        Events events = new Events();
        device.setStatusListener(events);
        BlockingQueue<ErrorConst> connected = new LinkedBlockingQueue<>();
        device.sendPowerState(true, connected::add);
        assertEquals(ErrorConst.RET_USDK_OK, await(connected));
        assertEquals(DeviceStatus.STATUS_CONNECTED, await(events.states));
        return events;
    }
}

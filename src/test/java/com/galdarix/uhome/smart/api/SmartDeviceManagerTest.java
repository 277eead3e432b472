/*
 * Tests the TV hosting a device on the cloud. Before each test, Wi-Fi config is started and a
 * SmartDevice is connected with a fresh HostedDevice as its listener. Cloud reads, writes and
 * operations sent through ShadowSmartDeviceNative reach that listener, and its answers come back
 * as the cloud's results. Other tests remove the device by an id suffix or by the device itself.
 * Another runs a Wi-Fi scan over two world devices that are offering their access points. Because
 * each test gets a new HostedDevice, its values start empty.
 */
package com.galdarix.uhome.smart.api;

import static com.galdarix.uhome.usdk.base.message.MessageChannelTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.galdarix.uhome.smart.api.interfaces.DeviceListener2;
import com.galdarix.uhome.smart.api.interfaces.IScanListener;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SdkConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.DeviceWorld;
import standin.device.ShadowConfigNative;
import standin.device.ShadowSmartDeviceNative;

/**
 * The TV as a gateway: it hosts a device on the cloud and answers the cloud's requests to it with
 * what the app's listener says, and its Wi-Fi scan hears the devices offering their access point,
 * through the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartDeviceManagerTest {
    /**
     * The id whose last eight characters, "A8D40001", select the device in the suffix test.
     */
    private static final String DEV_ID = "0007A8D40001";
    /**
     * An instance field, so each test's listener starts with an empty values map.
     */
    private final HostedDevice hosted = new HostedDevice();

    @Before
    public void hostTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkConfig.getInstance().setContext(app);
        SmartDeviceManager manager = SmartDeviceManager.getInstance();
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        manager.startWifiConfig(app, "127.0.0.1", 5683, results::add);
        // Wi-Fi config must answer RET_USDK_OK before the device is connected.
        assertEquals(ErrorConst.RET_USDK_OK, await(results));

        SmartDevice device = new SmartDevice(DEV_ID,
                "2008610800820324021200118009090000000000000000000000000000000040", "1.0.0", "1.0.0", "1", "1", "key");
        device.setListener(hosted);
        // Success is recorded as the error name and the data, for example "RET_USDK_OK
        // 0007A8D40001".
        manager.connectDevice(device, result -> results.add(result.getErrorConst() + " " + result.getData()));
        assertEquals("RET_USDK_OK " + DEV_ID, await(results));
        // Once connected, the device can be looked up by its id.
        assertEquals(device, manager.getDevice(DEV_ID));
    }

    @Test
    public void cloudReadGetsTheValueTheListenerGives() throws Exception {
        // The value is set before the read, because onRead answers from this map.
        hosted.values.put("targetTemperature", "27");
        assertEquals("27", await(ShadowSmartDeviceNative.read(DEV_ID, "targetTemperature")));
        // The value that was read is also recorded in the world's attributes.
        assertEquals("27", DeviceWorld.get(DEV_ID).attributes.get("targetTemperature"));
    }

    @Test
    public void cloudWriteAndOperationReachTheListener() throws Exception {
        // A successful write answers "done", and onWrite has stored the value in the listener's
        // map.
        assertEquals("done", await(ShadowSmartDeviceNative.write(DEV_ID, "onOffStatus", "true")));
        assertEquals("true", hosted.values.get("onOffStatus"));
        // onOperate ignores the operation name and returns every stored pair, so only the one
        // written value appears.
        String pairs = await(ShadowSmartDeviceNative.operate(DEV_ID, "getAllProperty", Collections.emptyMap()));
        assertEquals("[{\"name\":\"onOffStatus\",\"value\":\"true\"}]", pairs);
    }

    @Test
    public void deletingTheDeviceByItsIdSuffixTakesItOffTheList() throws Exception {
        SmartDeviceManager manager = SmartDeviceManager.getInstance();
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // Passing "0007A8D40001".substring(4), which is "A8D40001", the answer carries the full id
        // and the device is gone from the list afterwards.
        manager.queryDevice(DEV_ID.substring(4), result -> results.add(result.getErrorConst() + " " + result.getData()));
        assertEquals("RET_USDK_OK " + DEV_ID, await(results));
        assertNull(manager.getDevice(DEV_ID));
    }

    @Test
    public void removingTheDeviceTakesItOffTheList() throws Exception {
        SmartDeviceManager manager = SmartDeviceManager.getInstance();
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // Removing the device object answers with its id and empties its slot in the list.
        manager.removeDevice(manager.getDevice(DEV_ID), result -> results.add(result.getErrorConst() + " " + result.getData()));
        assertEquals("RET_USDK_OK " + DEV_ID, await(results));
        assertNull(manager.getDevice(DEV_ID));
    }

    @Test
    public void wifiScanHearsTheDevicesOfferingTheirAccessPointUntilStopped() throws Exception {
        // Each device goes offline and offers an access point named "U-AC-" plus its id's last
        // four characters, for example "U-AC-000D".
        for (String devId : new String[]{"0007A8CD000D", "0007A8CE000E"}) {
            DeviceWorld.Device device = DeviceWorld.add(devId, "2008610800820324021200118009090000000000000000000000000000000040", 1);
            device.configAp = "U-AC-" + devId.substring(8);
            device.online = false;
        }
        BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        SmartDeviceManager manager = SmartDeviceManager.getInstance();
        manager.setWifiScannerListener(new IScanListener() {
            public void notifyWifiScanStatus(int status) { heard.add("status " + status); }
            public void notifyWifiDeviceAdd(String wifiMac, String softApName, int mainType, int middleType) {
                heard.add(wifiMac + " " + softApName + " " + mainType + "/" + middleType);
            }
            public void notifyWifiDeviceDel(String wifiMac) { heard.add(wifiMac + " left"); }
        });
        manager.startWifiScanDevice(60, done(heard));
        // The start's answer and the scan's notifies reach the main thread in either order.
        assertEquals(new HashSet<>(Arrays.asList("done", "status 1", "00:07:A8:CD:00:0D U-AC-000D 2/18", "00:07:A8:CE:00:0E U-AC-000E 2/18")),
                new HashSet<>(Arrays.asList(await(heard), await(heard), await(heard), await(heard))));
        // Joining a network takes the device off its access point, and the scan reports that it
        // left.
        ShadowConfigNative.join(DeviceWorld.get("0007A8CD000D"), "HomeWiFi", "home-password");
        assertEquals("00:07:A8:CD:00:0D left", await(heard));
        manager.stopWifiScanDevice(done(heard));
        // Stopping gives the callback's "done" and status 0, in either order.
        assertEquals(new HashSet<>(Arrays.asList("done", "status 0")), new HashSet<>(Arrays.asList(await(heard), await(heard))));
    }

    /**
     * Success becomes "done", since Void results are null and the queue takes no nulls.
     */
    private static ICallback<Void> done(BlockingQueue<Object> results) {
        return new ICallback<Void>() {
            public void onSuccess(Void result) { results.add("done"); }
            public void onFailure(uSDKError error) { results.add(error); }
        };
    }

    /** The app's side of the hosted device: attribute values it reads and writes. */
    private static class HostedDevice implements DeviceListener2 {
        /**
         * The test thread and the listener's callbacks both use this map.
         */
        final Map<String, String> values = new ConcurrentHashMap<>();

        @Override
        public SmartReadRsp onRead(String deviceId, int sn, String name) {
            SmartReadRsp rsp = new SmartReadRsp(sn);
            // A name that was never written answers with a null value.
            rsp.setValue(values.get(name));
            return rsp;
        }

        @Override
        public BaseSmartRsp onWrite(String deviceId, int sn, String name, String value) {
            values.put(name, value);
            // The answer carries only the request's sn.
            return new BaseSmartRsp(sn);
        }

        @Override
        public SmartOpRsp onOperate(String deviceId, int sn, String operation, List<SmartDevicePair> pairs) {
            // Each call lists every stored value, whatever operation or pairs were sent.
            SmartOpRsp rsp = new SmartOpRsp(sn);
            ArrayList<SmartDevicePair> all = new ArrayList<>();
            for (Map.Entry<String, String> value : values.entrySet()) {
                all.add(new SmartDevicePair(value.getKey(), value.getValue()));
            }
            rsp.setPairList(all);
            return rsp;
        }

        @Override
        public void onEvent(String deviceId, String sn, byte[] payload) {
        }

        @Override
        public void onRequest(String deviceId, int state, int extra) {
        }

        @Override
        public void onError(String deviceId, int sn, int errorCode) {
        }
    }
}

/*
 * Drives uSDKDevice end to end under Robolectric. Each test seeds DeviceWorld, starts the SDK
 * through the imported startSdk, and, where the cloud is involved, logs in. It then waits in found
 * until uSDKDeviceManager lists the device before acting on it. Every asynchronous outcome goes
 * into the results queue and is taken in call order by await, which also runs the main looper
 * meanwhile. Listener events become strings in Heard and go into the heard queue, where awaitHeard
 * reads past unrelated ones until the expected string arrives.
 */
package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.api.uSDKDeviceManagerTest.callback;
import static com.galdarix.uhome.usdk.api.uSDKDeviceManagerTest.startSdk;
import static com.galdarix.uhome.usdk.base.message.MessageChannelTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.search.model.ConfigurableDeviceInfo;
import com.galdarix.uhome.tvupcloud.asiaapi.GatewayLogin;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.bind.PureBLEBindInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.GatewayRoutes;
import standin.device.BlePeripherals;
import standin.device.DeviceWorld;
import standin.device.ShadowSDKBaseNative;

/**
 * A device as the app holds it, uSDKDevice, on each path the SDK reaches it by: found by the LAN
 * search and controlled over the LAN, found by the BLE search, bound by pure BLE and read over BLE,
 * a resource of a cloud device subscribed and its board upgraded, cloud devices' network quality,
 * and the authorization of a LAN device; against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class) // the SDK of the test alone: the app's start would run its searches before the host is readied
public class uSDKDevicePathsTest {
    /**
     * Callback outcomes (error constants, devices, values, "done") in arrival order; each await
     * takes the oldest, so a leftover outcome from one step would be read by the next assertion in
     * the same test.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * Filled by Heard on the listener's callbacks; awaitHeard drains it past other events, so
     * extra notifications never fail a test.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

    @Before
    public void start() {
        // Runs before any test starts the SDK, because startSdk begins the searches that use the
        // BLE host.
        BlePeripherals.installHost(RuntimeEnvironment.getApplication());
    }

    @Test
    public void deviceTheLanSearchFoundIsWrittenOverTheLan() throws Exception {
        DeviceWorld.Device ac = DeviceWorld.appliance("0007A8C70007", "2008610800820324021200118009090000000000000000000000000000000040",
                "air conditioner", "targetTemperature", "26");
        // No owner and no cloud login in this test, so the manager can learn of the device only
        // from the LAN search, hence NET_LOCAL below.
        ac.owner = null;
        // Address and port give the LAN search somewhere to reach the device for the connect and
        // write.
        ac.ip = "192.168.1.47";
        ac.port = 56797;
        startSdk(results);
        // It comes online while the SDK's LAN search runs.
        DeviceWorld.setOnline(ac, true);
        // Blocks, 30 s at most, until the search has reported the device; the test fails there if
        // it never does.
        uSDKDevice device = found(ac.devId);
        assertEquals(uSDKDeviceNetTypeConst.NET_LOCAL, device.getNetType());
        device.setDeviceListener(new Heard());
        // The write below goes through this connection, so the connect must report RET_USDK_OK
        // first.
        device.connect(results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        device.writeAttribute("targetTemperature", "21", results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        // Checks the device's own attribute map, not only the SDK's reply, so a reply without the
        // write reaching the device fails here.
        assertEquals("21", ac.attributes.get("targetTemperature"));
        awaitHeard("targetTemperature=21");
    }

    @Test
    public void deviceTheBleSearchFoundIsBoundByPureBleThenHandsOverItsHistoryOverBle() throws Exception {
        DeviceWorld.Device band = DeviceWorld.add("0007A8B1E007", "2008610800820324021200118009090000000000000000000000000000000041", 1);
        band.owner = null;
        // BLE is its only radio: bound, it still never reaches the cloud itself.
        band.cloudLink = false;
        band.mac = "C4:7C:8D:6A:00:07";
        // One two-byte history record, which Heard later renders through Arrays.toString as
        // "history 1/1 [7, 7]".
        band.history.add(new byte[]{7, 7});
        startSdk(results);
        connectToCloud();
        // The radio goes off and on again: the SDK's BLE search starts anew and hears the band.
        ShadowSDKBaseNative.notifyBluetoothState(1);
        ShadowSDKBaseNative.notifyBluetoothState(2);
        // found uses getDevice, which returns the BLE-only device even though getDeviceList,
        // checked below, leaves it out.
        uSDKDevice device = found(band.devId);
        assertEquals(uSDKDeviceNetTypeConst.NET_BLE, device.getNetType());
        assertFalse("a device reached by BLE alone stays hidden", uSDKDeviceManager.getSingleInstance().getDeviceList().contains(device));

        // The BLE advertisement carries no type id: the pure BLE bind gets it from the device.
        ConfigurableDeviceInfo configurable = new ConfigurableDeviceInfo();
        configurable.setDevId(band.devId);
        configurable.setBleDevId(band.mac);
        configurable.setConfigTypeCode(ConfigurableDeviceInfo.FLAG_SECOND);
        // The progress callback drops its reports, so results receives only the bound device or
        // the error.
        Binding.getSingleInstance().bindPureBLEDevice(new PureBLEBindInfo.Builder().setConfigurableDevice(configurable).timeout(30).build(),
                new IBindResultCallback<uSDKDevice>() {
                    public void onSuccess(uSDKDevice bound) { results.add(bound); }
                    public void onFailure(uSDKError error) { results.add(error); }
                    public void notifyProgress(BindProgress progress, String uplusId, String note) { }
                });
        // A failed bind puts a uSDKError here and the cast throws; the listener and connect below
        // use this returned instance.
        device = (uSDKDevice) await(results);
        assertEquals(band.devId, device.getDeviceId());
        assertEquals(band.uplusId, device.getUplusId());

        device.setDeviceListener(new Heard());
        device.connect(results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        // Status changes are heard by their enum name, so this matches the STATUS_CONNECTED
        // notification only.
        awaitHeard(uSDKDeviceStatusConst.STATUS_CONNECTED.name());
        device.fetchBLEHistoryData(callback(results));
        assertEquals("done", await(results));
        // The single history record recorded on the device above, now delivered over BLE.
        awaitHeard("history 1/1 [7, 7]");
    }

    @Test
    public void subscribedResourceOfACloudDeviceReachesTheListener() throws Exception {
        // The fridge is one DeviceWorld already holds, so it reaches the manager through the cloud
        // login rather than a search.
        startSdk(results);
        connectToCloud();
        DeviceWorld.Device fridge = DeviceWorld.get("0007A8C30003");
        uSDKDevice device = found(fridge.devId);
        device.setDeviceListener(new Heard());
        // connectNeedProperties is awaited up to STATUS_READY, not just connected, before the
        // resource subscription.
        device.connectNeedProperties(results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        awaitHeard(uSDKDeviceStatusConst.STATUS_READY.name());
        device.subscribeResource("foodList", results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        // The expected text is built from the device's own resource bytes, decoded as UTF-8
        // exactly as Heard.onReceive does.
        awaitHeard("foodList " + new String(fridge.resources.get("foodList"), StandardCharsets.UTF_8));
    }

    @Test
    public void boardUpgradeOfACloudDeviceRunsToItsEndAndIsNotOfferedAgain() throws Exception {
        startSdk(results);
        connectToCloud();
        DeviceWorld.Device ac = DeviceWorld.get("0007A8C10001");
        // Offers an upgrade to this version; after it runs, the board's current version must equal
        // it.
        ac.boardUpgrade = "1.1.0";
        uSDKDevice device = found(ac.devId);
        device.setDeviceListener(new Heard());
        device.checkBoardFOTAInfo(callback(results));
        assertTrue(((FOTAInfo) await(results)).isNeedFOTA());
        // Taken offline between the check and the start, the start must fail with the offline
        // error; the offer itself survives for the retry.
        DeviceWorld.setOnline(ac, false);
        device.startBoardFOTA(callback(results));
        assertTrue(((uSDKError) await(results)).matches(ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE));
        DeviceWorld.setOnline(ac, true);

        device.startBoardFOTA(callback(results));
        assertEquals("done", await(results));
        // awaitHeard discards non-matching strings, so "board 0" arriving before "board 1" would
        // be dropped and the next wait would time out: the order is enforced.
        awaitHeard("board 1");
        awaitHeard("board 0");
        device.fetchBoardFOTAStatus(callback(results));
        // The fetched status matches the last notification heard, 0.
        assertEquals(0, ((FOTAStatusInfo) await(results)).getUpgradeStatus());
        device.checkBoardFOTAInfo(callback(results));
        FOTAInfo after = (FOTAInfo) await(results);
        assertEquals("1.1.0", after.getCurrentVersion());
        assertFalse(after.isNeedFOTA());
        device.startBoardFOTA(callback(results));
        // With the board at the offered version, a further start is refused as not needed.
        assertTrue(((uSDKError) await(results)).matches(ErrorConst.ERR_USDK_DONT_NEED_FOTA));
    }

    @Test
    public void networkQualityOfTwoCloudDevicesIsEachOnesOwnLink() throws Exception {
        startSdk(results);
        connectToCloud();
        // Each expected string carries that device's own signal field, so the two results differ
        // only if the SDK reports each device's link separately.
        assertEquals("STRONG " + DeviceWorld.get("0007A8C10001").signal, netQuality("0007A8C10001"));
        assertEquals("GOOD " + DeviceWorld.get("0007A8C30003").signal, netQuality("0007A8C30003"));
    }

    /** The level and strength of the device's link the SDK gives, or its error. */
    private Object netQuality(String devId) throws InterruptedException {
        // On RET_USDK_OK the quality and value are joined with a space, for example STRONG and a
        // signal value giving "STRONG " plus that value; otherwise the error constant is queued,
        // so a failure shows in the assertion instead of as a timeout.
        found(devId).getDeviceNetQuality((error, quality, value) ->
                results.add(error == uSDKErrorConst.RET_USDK_OK ? quality + " " + value : error));
        return await(results);
    }

    @Test
    public void authorizationOfTheLanDeviceWhoseModuleOffersItHoldsUntilMadeInvalid() throws Exception {
        // Fetched before the SDK starts; it becomes visible only when set online during the LAN
        // search below.
        DeviceWorld.Device ac = DeviceWorld.get("0007A8D10011");
        startSdk(results);
        connectToCloud();
        // It comes online while the SDK's LAN search runs.
        DeviceWorld.setOnline(ac, true);
        uSDKDevice device = found(ac.devId);
        // Checked before connecting, so a device lacking this software type fails here rather than
        // in the authorization.
        assertEquals("mqttUGWAuth", device.getSoftwareType());
        device.connect(results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        // The connect callback can precede the status change; compareTo on the enum's declaration
        // order lets any state from CONNECTED onward pass.
        await(() -> device.getStatus().compareTo(uSDKDeviceStatusConst.STATUS_CONNECTED) >= 0);
        device.authToDevice(results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        // authState queues the Boolean on success and the error constant on failure, so a failure
        // fails the equality with the error shown.
        device.getDeviceAuthState(authState());
        assertEquals(true, await(results));
        device.authToDeviceInvalid(results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        device.getDeviceAuthState(authState());
        // After authToDeviceInvalid the same query must report false.
        assertEquals(false, await(results));
    }

    /**
     * A new callback per query, each writing into the test's results queue.
     */
    private IuSDKResultCallback<Boolean> authState() {
        return new IuSDKResultCallback<Boolean>() {
            public void onSuccess(Boolean authorized) { results.add(authorized); }
            public void onFail(uSDKErrorConst error) { results.add(error); }
        };
    }

    /**
     * Logs in with a fresh token on each call and expects "done"; unlike the bind tests' version
     * it does not wait for devices, so callers use found.
     */
    private void connectToCloud() throws InterruptedException {
        uSDKDeviceManager.getSingleInstance().connectToCloud(
                new uSDKUserInfo.Builder().setUserID(GatewayRoutes.USER_ID).setUserToken(GatewayLogin.logIn().getUhomeAccessToken()).build(),
                callback(results));
        assertEquals("done", await(results));
    }

    /** The manager's device of that id, once a search or the cloud has reported it. */
    private static uSDKDevice found(String devId) throws InterruptedException {
        // Polls with the 30 s limit, then looks the device up again since the condition returns no
        // value.
        await(() -> uSDKDeviceManager.getSingleInstance().getDevice(devId) != null);
        return uSDKDeviceManager.getSingleInstance().getDevice(devId);
    }

    private void awaitHeard(String expected) throws InterruptedException {
        // Consumes every heard string up to and including the expected one; each await has its own
        // 30 s limit, so the loop ends on a match or fails once heard stays empty that long.
        while (!expected.equals(await(heard))) {
            continue;
        }
    }

    /** What the app's listener hears, in words. */
    private class Heard extends DeviceListener {
        /**
         * Alarms are not asserted in these tests, so nothing is recorded.
         */
        public void onDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms) { }
        /**
         * One "name=value" entry per changed attribute, for example "targetTemperature=21".
         */
        public void onDeviceAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> attributes) {
            for (uSDKDeviceAttribute attribute : attributes) {
                heard.add(attribute.getName() + "=" + attribute.getValue());
            }
        }
        /**
         * Records only the status name; errorNo is dropped.
         */
        public void onDeviceOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst status, int errorNo) { heard.add(status.name()); }
        public void onDeviceBaseInfoChange(uSDKDevice device) { }
        public void onSubDeviceListChange(uSDKDevice device, ArrayList<uSDKDevice> subDevices) { }
        @Override
        public void onBoardFOTAStatusChange(uSDKDevice device, FOTAStatusInfo status) { heard.add("board " + status.getUpgradeStatus()); }
        @Override
        public void onReceive(uSDKDevice device, String resource, byte[] data) {
            heard.add(resource + " " + new String(data, StandardCharsets.UTF_8));
        }
        @Override
        public void onBLEHistoryData(uSDKDevice device, int total, int current, byte[] data) {
            heard.add("history " + current + "/" + total + " " + Arrays.toString(data));
        }
    }
}

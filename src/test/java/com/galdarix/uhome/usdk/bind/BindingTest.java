/*
 * Runs Binding's flows against DeviceWorld and the cloud routes under one shared setup. The first
 * @Before starts the cloud, the SDK and the login, then binds a new air conditioner by SoftAP and
 * keeps it in the static bound. Later runs of the setup see it and return at once. All tests
 * therefore share one SDK session and one cloud login, and the module upgrade and cloud-wait tests
 * depend on that device. Each flow queues progress, results and errors into results, and the loops
 * read past BindProgress entries to the final outcome. The expired-token test restores the login
 * before it ends.
 */
package com.galdarix.uhome.usdk.bind;

import static com.galdarix.uhome.usdk.base.message.MessageChannelTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.galdarix.uhome.control.cloud.api.CloudManager;
import com.galdarix.uhome.control.cloud.notify.CloudNotifyDispatcher;
import com.galdarix.uhome.control.local.api.uSDKOTAStatusInfo;
import com.galdarix.uhome.search.model.ConfigurableDeviceInfo;
import com.galdarix.uhome.tvupcloud.asiaapi.GatewayLogin;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKStartOptions;
import com.galdarix.uhome.usdk.api.uSDKUserInfo;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKOTACallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.config.DeviceFinder;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudStandIn;
import standin.cloud.GatewayRoutes;
import standin.device.BlePeripherals;
import standin.device.DeviceWorld;
import standin.device.ShadowCloudControlNative;

/**
 * The Binding facade's bind flows (SoftAP, BLE, SmartLink, QR code, camera QR code, slave device),
 * each to the device bound to the user, the SoftAP-bound device's module upgrade, and the unbind, as
 * the SDK runs them against the device and cloud stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {
    /**
     * Id of the SoftAP-bound device, which later tests reach through DeviceWorld.get and the cloud
     * session.
     */
    private static final String NEW_AC = "0007A8C60006";
    private static final String AC_TYPE = "2008610800820324021200118009090000000000000000000000000000000040";
    /**
     * Null until the first setup's bind succeeds, so a failed setup is attempted again by the next
     * test instead of being skipped.
     */
    private static uSDKDevice bound;
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void bindANewAirConditionerBySoftAp() throws Exception {
        if (bound != null) {
            return;
        }
        // The cloud is started before the SDK and the login that reach it.
        CloudStandIn.start();
        uSDKManager.getSingleInstance().init(RuntimeEnvironment.getApplication());
        uSDKManager.getSingleInstance().startSDK(new uSDKStartOptions.Builder().setArea(uSDKManager.IDC_AREA_SOUTHEAST_ASIA)
                .setFeatures(uSDKManager.SDK_FEATURE_NONE).build(), callback());
        assertEquals("done", await(results));
        // Returns only once every device DeviceWorld gives to the user is listed by the manager.
        connectToCloud();

        DeviceWorld.Device ac = DeviceWorld.appliance(NEW_AC, AC_TYPE, "air conditioner", "onOffStatus", "false");
        // Unowned, offline and advertising a config access point: the state the SoftAP flow starts
        // from.
        ac.owner = null;
        ac.online = false;
        ac.configAp = "U-AC-0006";
        // The versions and software type are what the module upgrade test later checks; it expects
        // the software version to change.
        ac.hardwareVer = "R_4.0.00";
        ac.softwareVer = "e_2.6.00";
        ac.softwareType = "UDISCOVERY_UWT";
        SoftApBindInfo info = new SoftApBindInfo.Builder().routerInfo("HomeWiFi", null, "home-password")
                .iotDevBssid("c8:3a:35:00:00:06").timeout(60).build();
        Binding.getSingleInstance().bindDeviceBySoftAp(info, new ISoftApResultCallback<uSDKDevice>() {
            public void onSuccess(uSDKDevice device) { results.add(device); }
            public void onFailure(uSDKError error) { results.add(error); }
            public void switchNetworkNotify() { results.add("switch network"); }
            public void notifyProgress(BindProgress progress, String uplusId, String note) { results.add(progress); }
        });
        // The queue is FIFO, so these four steps, with the network switch between SEND_CONFIG_INFO
        // and BIND_DEVICE, must arrive in exactly this order.
        assertEquals(BindProgress.CONNECT_DEVICE, await(results));
        assertEquals(BindProgress.SEND_CONFIG_INFO, await(results));
        assertEquals("switch network", await(results));
        assertEquals(BindProgress.BIND_DEVICE, await(results));
        bound = (uSDKDevice) await(results);
        assertEquals(NEW_AC, bound.getDeviceId());
        // The bind itself sets the device's owner in DeviceWorld to the logged-in user.
        assertEquals(GatewayRoutes.USER_ID, ac.owner);
        assertTrue(bound.isBound());
    }

    @Test
    public void moduleOtaSendsThePackageAndFindsTheDeviceRestarted() throws Exception {
        // Reached over the LAN alone, the device runs its module check on connect.
        DeviceWorld.get(NEW_AC).cloudLink = false;
        bound.connect(results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        // The module check runs on connect, so this waits until it has marked an upgrade as
        // needed.
        await(bound::isModuleNeedOTA);
        // Progress arrives as strings and the outcome as a uSDKErrorConst, which lets the loop
        // below skip every string and stop at the result.
        bound.moduleOTA(new IuSDKOTACallback() {
            public void onCallback(uSDKErrorConst result) { results.add(result); }
            public void progressNotify(uSDKOTAStatusInfo status) { results.add(status.toString()); }
        });
        Object last;
        while ((last = await(results)) instanceof String) {
            continue;
        }
        assertEquals(uSDKErrorConst.RET_USDK_OK, last);
        // The device's own software version changed, not only the SDK's report.
        assertEquals("e_2.7.01", DeviceWorld.get(NEW_AC).softwareVer);
    }

    @Test
    public void bleBindConfiguresTheDeviceWhichThenBindsItselfToTheUser() throws Exception {
        // Installed only here, since only this flow uses BLE.
        BlePeripherals.installHost(RuntimeEnvironment.getApplication());
        DeviceWorld.Device ac = waiting("0007A8C80008", AC_TYPE);
        ac.mac = "C4:7C:8D:6A:00:08";
        ConfigurableDeviceInfo configurable = new ConfigurableDeviceInfo();
        configurable.setDevId(ac.devId);
        configurable.setBleDevId(ac.mac);
        configurable.setConfigTypeCode(ConfigurableDeviceInfo.FLAG_FIRST);
        Binding.getSingleInstance().bindDeviceByBLE(configurable,
                new BLEBindInfo.Builder().routerInfo("HomeWiFi", null, "home-password").timeout(60).build(), bindResult());
        // The bind must have reported BIND_DEVICE along the way.
        assertBoundAfter(ac, BindProgress.BIND_DEVICE);
    }

    @Test
    public void smartLinkBindFindsTheDeviceOnTheLanAndBindsIt() throws Exception {
        DeviceWorld.Device ac = waiting("0007A8C90009", AC_TYPE);
        Binding.getSingleInstance().bindDeviceBySmartLink(new SmartLinkBindInfo.Builder().routerInfo("HomeWiFi", "home-password")
                .deviceId(ac.devId).timeout(60).build(), bindResult());
        // SmartLink sends the config itself, so SEND_CONFIG_INFO is the step required here.
        assertBoundAfter(ac, BindProgress.SEND_CONFIG_INFO);
    }

    @Test
    public void qrCodeBindAsksTheDevicesBindInfoByItsKeyAndBindsItOverHttp() throws Exception {
        DeviceWorld.Device fridge = waiting("0007A8CA000A", AC_TYPE);
        // The code carries the key reversed with its halves swapped: abcd stands for badc.
        fridge.bindKey = "badc";
        String code = "{\"UPID\":\"" + AC_TYPE + "\",\"DID\":\"" + fridge.devId + "\",\"BDK\":\"abcd\",\"VER\":\"1.0\"}";
        Binding.getSingleInstance().bindDeviceByQRCode(new QRCodeBindInfo.Builder().code(code).timeout(60).build(), callback());
        // The cast fails if the bind queued an error instead of the device.
        assertEquals(fridge.devId, ((uSDKDevice) await(results)).getDeviceId());
        assertEquals(GatewayRoutes.USER_ID, fridge.owner);
    }

    @Test
    public void bindsAreRefusedForAnotherUsersDeviceAndForAnExpiredToken() throws Exception {
        DeviceWorld.Device neighbours = waiting("0007A8CF000F", AC_TYPE);
        neighbours.owner = "10002";
        Binding.getSingleInstance().bindDeviceBySmartLink(new SmartLinkBindInfo.Builder().routerInfo("HomeWiFi", "home-password")
                .deviceId(neighbours.devId).timeout(10).build(), bindResult());
        Object result;
        while ((result = await(results)) instanceof BindProgress) {
            continue;
        }
        // The cloud refuses each try until the bind's time is up.
        assertTrue(result instanceof uSDKError);
        assertEquals("10002", neighbours.owner);

        DeviceWorld.Device mine = waiting("0007A8D00010", AC_TYPE);
        // Same rule as above: "efgh" reversed is "hgfe", and swapping its halves gives "fehg", the
        // key the code below carries as "efgh".
        mine.bindKey = "fehg";
        String code = "{\"UPID\":\"" + AC_TYPE + "\",\"DID\":\"" + mine.devId + "\",\"BDK\":\"efgh\",\"VER\":\"1.0\"}";
        // The finally block logs in again because the session is shared with the tests that run
        // after this one.
        GatewayRoutes.expireTokens();
        try {
            Binding.getSingleInstance().bindDeviceByQRCode(new QRCodeBindInfo.Builder().code(code).timeout(60).build(), callback());
            assertTrue(await(results) instanceof uSDKError);
            // A refused bind leaves the device unowned.
            assertNull(mine.owner);
        } finally {
            connectToCloud();
        }
    }

    @Test
    public void cameraBindShowsTheCodeImageAndGetsTheCameraThatReadIt() throws Exception {
        String cameraType = "2008610800820324021200118009090000000000000000000000000000000c0a";
        DeviceWorld.Device camera = waiting("0007A8CB000B", cameraType);
        Binding.getSingleInstance().bindDeviceByCameraScanQRCode(new CameraQRCodeBindInfo.Builder().ssid("HomeWiFi")
                .password("home-password").uplusID(cameraType).timeout(60).build(), new IBindByCameraScanQRCodeCallback() {
                    public void onSuccess(uSDKDevice device) { results.add(device); }
                    public void onFailure(uSDKError error) { results.add(error); }
                    public void onQRCodeImageCallback(Bitmap image) { results.add(image); }
                });
        // The code image is delivered before the device result, so the order of the two awaits
        // matters.
        assertTrue(await(results) instanceof Bitmap);
        assertEquals(camera.devId, ((uSDKDevice) await(results)).getDeviceId());
        assertEquals(GatewayRoutes.USER_ID, camera.owner);
        // The camera took the network name from the shown code.
        assertEquals("HomeWiFi", camera.ssid);
    }

    @Test
    public void slaveDeviceBindPairsItBehindItsGateway() throws Exception {
        // The gateway is already in the manager, listed by the setup's login.
        uSDKDevice gateway = uSDKDeviceManager.getSingleInstance().getDevice("0007A8C20002");
        gateway.connect(results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        // The connect is taken at once; the cloud then tells the gateway is online, which the bind needs.
        await(() -> gateway.getStatus().compareTo(uSDKDeviceStatusConst.STATUS_CONNECTED) >= 0);
        DeviceWorld.Device sensor = waiting("0007A8CC000C", AC_TYPE);
        sensor.productCode = "SUB-SENSOR-01";
        Binding.getSingleInstance().bindSlaveDevice(new SlaveDeviceBindInfo.Builder().masterDevice(gateway).uplusID(AC_TYPE)
                .productCode(sensor.productCode).timeout(30).build(), bindResult());
        // START_NETWORKING must have been reported before the sensor was bound.
        assertBoundAfter(sensor, BindProgress.START_NETWORKING);

        // The bind's cloud listener is dropped when its 30 s are up, which the wait below spans.
        Thread.sleep(20_000);
        // The dispatcher's private listener list is read by reflection to see whether the bind's
        // listener was removed.
        Field field = CloudNotifyDispatcher.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(CloudNotifyDispatcher.getInstance());
        // getEnclosingClass matches listeners declared inside SlaveDeviceBinder; the same list
        // object is checked each round, so removals must happen in that list.
        await(() -> listeners.stream().noneMatch(listener -> listener.getClass().getEnclosingClass() == SlaveDeviceBinder.class));
    }

    @Test
    public void unbindFreesTheUsersDeviceAndIsRefusedForAnotherUsers() throws Exception {
        DeviceWorld.Device mine = DeviceWorld.appliance("0007A8D20012", AC_TYPE, "new appliance", "onOffStatus", "false");
        // Bound directly in the cloud, the device reaches the manager without a bind flow; the
        // next line waits for that.
        ShadowCloudControlNative.bindToUser(mine, GatewayRoutes.USER_ID);
        await(() -> uSDKDeviceManager.getSingleInstance().getDevice(mine.devId) != null);
        DeviceWorld.Device neighbours = DeviceWorld.appliance("0007A8D30013", AC_TYPE, "new appliance", "onOffStatus", "false");
        neighbours.owner = "10002";
        // A fresh login supplies the token that unbindDevice needs.
        String token = GatewayLogin.logIn().getUhomeAccessToken();

        DeviceBinder.getInstance().unbindDevice(mine.devId, 30, token, unbindResult());
        assertEquals("unbound", await(results));
        assertNull(mine.owner);
        // The unbind also removes the device from the manager, which may happen after the
        // callback.
        await(() -> uSDKDeviceManager.getSingleInstance().getDevice(mine.devId) == null);

        DeviceBinder.getInstance().unbindDevice(neighbours.devId, 30, token, unbindResult());
        // Another user's device is refused with the common cloud error and its owner is unchanged.
        assertEquals(uSDKErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, await(results));
        assertEquals("10002", neighbours.owner);
    }

    @Test
    public void waitingInTheCloudForADeviceAlreadyListedKeepsItInTheCloudSession() throws Exception {
        // NEW_AC is in the cloud session from the setup's SoftAP bind.
        CloudManager cloud = uSDKDeviceManager.getSingleInstance().getCloudUser();
        assertNotNull(cloud.findDevice(NEW_AC));
        DeviceFinder.getInstance().findDeviceRemote(NEW_AC, 10_000, true, callback());
        // The wait's first cloud query runs at once; its next one would come 5 s later.
        Thread.sleep(1000);
        DeviceFinder.getInstance().cancelRemoteWait(NEW_AC);
        // Cancelling the wait must not remove a device the session already listed.
        assertNotNull(cloud.findDevice(NEW_AC));
    }

    private IuSDKResultCallback<String> unbindResult() {
        return new IuSDKResultCallback<String>() {
            // The success string is dropped; "unbound" alone marks success.
            public void onSuccess(String result) { results.add("unbound"); }
            public void onFail(uSDKErrorConst error) { results.add(error); }
        };
    }

    private void connectToCloud() throws InterruptedException {
        uSDKDeviceManager.getSingleInstance().connectToCloud(
                new uSDKUserInfo.Builder().setUserID(GatewayRoutes.USER_ID).setUserToken(GatewayLogin.logIn().getUhomeAccessToken()).build(),
                callback());
        assertEquals("done", await(results));
        for (DeviceWorld.Device device : DeviceWorld.all()) {
            if (GatewayRoutes.USER_ID.equals(device.owner)) {
                // Each owned device has its own 30 s wait, so tests can call getDevice right after
                // the login.
                await(() -> uSDKDeviceManager.getSingleInstance().getDevice(device.devId) != null);
            }
        }
    }

    /** An unbound device of the world that waits to be configured: off, on no network. */
    private static DeviceWorld.Device waiting(String devId, String uplusId) {
        // Created by appliance, then made unowned and offline for the bind flows.
        DeviceWorld.Device device = DeviceWorld.appliance(devId, uplusId, "new appliance", "onOffStatus", "false");
        device.owner = null;
        device.online = false;
        return device;
    }

    /** The bind reported that progress, then the device, now bound to the user. */
    private void assertBoundAfter(DeviceWorld.Device device, BindProgress step) throws InterruptedException {
        Object result;
        boolean stepSeen = false;
        while ((result = await(results)) instanceof BindProgress) {
            // Accumulated with |=, so the step counts however many other progress reports follow
            // it.
            stepSeen |= result == step;
        }
        // Progress is posted to the main thread, the result comes from the SDK's own thread: a
        // progress still queued on the main looper when the result came is taken too.
        shadowOf(Looper.getMainLooper()).idle();
        // Iterating leaves these entries in the queue; a later await in the same test would read
        // them first.
        for (Object late : results) {
            stepSeen |= late == step;
        }
        assertTrue(step + " was not reported with " + result, stepSeen);
        // The cast fails if the final non-progress result was an error.
        assertEquals(device.devId, ((uSDKDevice) result).getDeviceId());
        assertEquals(GatewayRoutes.USER_ID, device.owner);
    }

    private IBindResultCallback<uSDKDevice> bindResult() {
        return new IBindResultCallback<uSDKDevice>() {
            public void onSuccess(uSDKDevice device) { results.add(device); }
            public void onFailure(uSDKError error) { results.add(error); }
            public void notifyProgress(BindProgress progress, String uplusId, String note) { results.add(progress); }
        };
    }

    private <T> ICallback<T> callback() {
        return new ICallback<T>() {
            // Null successes become "done", so a queue never receives null and await can still
            // tell them apart from an empty queue.
            public void onSuccess(T result) { results.add(result == null ? "done" : result); }
            public void onFailure(uSDKError error) { results.add(error); }
        };
    }
}

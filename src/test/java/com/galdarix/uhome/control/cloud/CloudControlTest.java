/*
 * Tests cloud control against one cloud session that all tests share: the first @Before run starts
 * it and stores the static manager, and each later run returns at once, so the session and
 * CLOUD_EVENTS outlive a single test. Each device test first goes through login, which sends a
 * power state and waits for the OK and for STATUS_CONNECTED. It then reads, writes or fetches
 * through the device and compares the results with the device's values in DeviceWorld. Every
 * callback feeds a blocking queue, and await takes one item per expected answer.
 */
package com.galdarix.uhome.control.cloud;

import static com.galdarix.uhome.usdk.base.message.MessageChannelTest.await;
import static org.junit.Assert.assertEquals;

import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.AlarmListener;
import com.galdarix.uhome.control.base.api.DeviceAlarm;
import com.galdarix.uhome.control.base.api.DeviceAttribute2;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.api.CloudDevice;
import com.galdarix.uhome.control.cloud.api.CloudDeviceInfo;
import com.galdarix.uhome.control.cloud.api.CloudEventListener;
import com.galdarix.uhome.control.cloud.api.CloudManager;
import com.galdarix.uhome.control.cloud.api.ConnectState;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.tvupcloud.asiaapi.GatewayLogin;
import com.galdarix.uhome.usdk.base.api.ApiFacade;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ValueCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SdkConfig;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.GatewayRoutes;
import standin.device.DeviceWorld;
import standin.device.ShadowCloudControlNative;

/**
 * Cloud device control: the cloud session, a device's login, reads and writes, with the device
 * stand-in and its world behind the native layer.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudControlTest {
    private static CloudManager manager;
    /**
     * Carries ConnectState values and prefixed strings, so each test can tell which callback
     * fired.
     */
    private static final BlockingQueue<Object> CLOUD_EVENTS = new LinkedBlockingQueue<>();

    @Before
    public void startCloudSession() throws Exception {
        if (manager != null) {
            return;
        }
        SdkConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Listening starts before the manager exists, so the session's first answers are not
        // missed.
        ApiFacade.getInstance().startListening();
        // The gateway login supplies the access token that the cloud session is created with.
        manager = CloudManager.create(0, GatewayRoutes.USER_ID, GatewayLogin.logIn().getUhomeAccessToken(), 0);
        manager.addListener(new CloudEventListener() {
            public void onCloudState(ConnectState state, int errNo) { CLOUD_EVENTS.add(state); }
            public void onCloudBusiness(String msg) { CLOUD_EVENTS.add("business " + msg); }
            public void onInvalidToken(String token) { CLOUD_EVENTS.add("invalid token " + token); }
            // Bind, unbind, add and delete events are dropped, so they never reach CLOUD_EVENTS
            // and cannot shift what a test awaits.
            public void onDeviceBind(String token, String deviceId, String typeId) { }
            public void onDeviceUnbind(String token, String deviceId) { }
            public void onDeviceAdded(String deviceId, int online, String uplusId) { }
            public void onDeviceDeleted(String deviceId, int errNo, int reason) { }
        });
        BlockingQueue<ErrorConst> started = new LinkedBlockingQueue<>();
        // The start is answered twice: the callback reports RET_USDK_OK, and the listener then
        // reports CONNECTED. Both are taken here, so CLOUD_EVENTS is empty when a test begins.
        manager.startService(started::add);
        assertEquals(ErrorConst.RET_USDK_OK, await(started));
        assertEquals(ConnectState.CONNECTED, await(CLOUD_EVENTS));
    }

    @Test
    public void cloudEventsReachTheirOwnCallbacks() throws Exception {
        // The native layer raises the event itself; onInvalidToken prefixes the token, giving
        // "invalid token token-1".
        ShadowCloudControlNative.notifyInvalidToken("token-1");
        assertEquals("invalid token token-1", await(CLOUD_EVENTS));
    }

    @Test
    public void deviceLogsInAndReportsReadyWithTheWorldsAttributes() throws Exception {
        DeviceWorld.Device ac = DeviceWorld.get("0007A8C10001");
        Events events = new Events();
        CloudDevice device = login(ac, events);
        // login has already taken STATUS_CONNECTED, so the next state is READY.
        assertEquals(DeviceStatus.STATUS_READY, await(events.states));
        // After READY the device's property holds the same value the world holds for that
        // attribute.
        assertEquals(ac.attributes.get("targetTemperature"), device.getProperties().get("targetTemperature").getValue());
    }

    @Test
    public void readGivesTheWorldsValue() throws Exception {
        DeviceWorld.Device fridge = DeviceWorld.get("0007A8C30003");
        CloudDevice device = login(fridge, new Events());
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // The callback puts the value that was read into results, and the test compares it with
        // the world's value.
        device.queryAuthDeviceState("freezerTargetTemperature", 15, Trace.createDITrace(), callback(results));
        assertEquals(fridge.attributes.get("freezerTargetTemperature"), await(results));
        device.queryAuthDeviceState("noSuchAttribute", 15, Trace.createDITrace(), callback(results));
        // An attribute the device does not have fails, and only the error's code is compared.
        assertEquals(ErrorConst.ERR_USDK_INVALID_COMMAND.getErrorId(), ((uSDKError) await(results)).getCode());
    }

    @Test
    public void writeChangesTheWorldAndNotifiesTheListener() throws Exception {
        DeviceWorld.Device washer = DeviceWorld.get("0007A8C20002");
        Events events = new Events();
        CloudDevice device = login(washer, events);
        assertEquals(DeviceStatus.STATUS_READY, await(events.states));
        // Takes the first attribute report after READY, so the next report taken is the one caused
        // by the write.
        await(events.attributes);
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        device.authDeviceToken("onOffStatus", "on", 15, Trace.createDITrace(), callback(results));
        // The write succeeds with a null result, which callback turns into "done".
        assertEquals("done", await(results));
        assertEquals("on", washer.attributes.get("onOffStatus"));
        assertEquals("on", await(events.attributes).get("onOffStatus").getValue());
    }

    @Test
    public void subscribedResourceReachesTheDevicesReceiver() throws Exception {
        DeviceWorld.Device fridge = DeviceWorld.get("0007A8C30003");
        CloudDevice device = login(fridge, new Events());
        BlockingQueue<Object> data = new LinkedBlockingQueue<>();
        // The handler joins the resource name and its UTF-8 text into one string, so a single
        // comparison checks both.
        device.setFotaHandler((resName, bytes) -> data.add(resName + " " + new String(bytes, StandardCharsets.UTF_8)));
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        device.fetchDeviceInfo("foodList", new ValueCallback<CloudDeviceInfo>() {
            public void onSuccess(CloudDeviceInfo info) { results.add(info.getDeviceId()); }
            public void onError(ErrorConst error) { results.add(error); }
        });
        // The fetch's own answer is the device id; the resource's bytes arrive separately through
        // the handler.
        assertEquals(fridge.devId, await(results));
        assertEquals("foodList " + new String(fridge.resources.get("foodList"), StandardCharsets.UTF_8), await(data));
    }

    @Test
    public void deviceTheCloudDoesNotKnowFailsToLogIn() throws Exception {
        // The id is not in the cloud, so the power state that starts the login fails with
        // ERR_USDK_REMOTE_DEVICE_NOT_EXIST and the device stays unlocked.
        CloudDevice device = manager.createDevice("0007A8FFFFFF", "unknown-type", null);
        BlockingQueue<ErrorConst> results = new LinkedBlockingQueue<>();
        device.sendPowerState(true, results::add);
        assertEquals(ErrorConst.ERR_USDK_REMOTE_DEVICE_NOT_EXIST, await(results));
        assertEquals(false, device.isLocked());
    }

    /**
     * The listener is set before the power state, so STATUS_CONNECTED is not missed. The helper
     * returns once CONNECTED arrives, and a caller that needs READY must await it.
     */
    private static CloudDevice login(DeviceWorld.Device worldDevice, Events events) throws Exception {
        CloudDevice device = manager.createDevice(worldDevice.devId, worldDevice.uplusId, null);
        device.setStatusListener(events);
        BlockingQueue<ErrorConst> results = new LinkedBlockingQueue<>();
        device.sendPowerState(true, results::add);
        assertEquals(ErrorConst.RET_USDK_OK, await(results));
        assertEquals(DeviceStatus.STATUS_CONNECTED, await(events.states));
        return device;
    }

    /**
     * A null success is recorded as "done", because LinkedBlockingQueue.add throws
     * NullPointerException on null; failures go in as the uSDKError itself.
     */
    public static <T> ICallback<T> callback(BlockingQueue<Object> results) {
        return new ICallback<T>() {
            @Override
            public void onSuccess(T result) {
                results.add(result == null ? "done" : result);
            }

            @Override
            public void onFailure(uSDKError error) {
                results.add(error);
            }
        };
    }

    /** What a device's listener heard. */
    public static class Events implements AlarmListener {
        /**
         * Holds one entry per status change in arrival order; offline codes are dropped.
         */
        public final BlockingQueue<DeviceStatus> states = new LinkedBlockingQueue<>();
        public final BlockingQueue<HashMap<String, DeviceAttribute2>> attributes = new LinkedBlockingQueue<>();

        public void onStatusChanged(DeviceStatus status, int offlineCode) { states.add(status); }
        public void onAlarmsChanged(List<DeviceAlarm> alarms) { }
        public void onAttributesChanged(HashMap<String, DeviceAttribute2> changed) { attributes.add(changed); }
        public void onDeviceListChanged(List<AbsControlDevice> devices) { }
    }
}

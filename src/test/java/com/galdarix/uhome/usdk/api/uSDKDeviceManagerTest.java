/*
 * Drives uSDKDeviceManager through a cloud session and through reading, writing and operating one
 * device, against GatewayRoutes and DeviceWorld. Call results go into results. Listener callbacks
 * go into events, as strings like "added <id>" or "name=value" or as state and status values.
 * awaitEvent takes events until the given one arrives and discards those before it. Each test
 * first starts the SDK for South-East Asia with no features, then connects a user built from
 * GatewayRoutes.USER_ID and a token from GatewayLogin.
 */
package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.base.message.MessageChannelTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdarix.uhome.tvupcloud.asiaapi.GatewayLogin;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceManagerListener;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SdkConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.GatewayRoutes;
import standin.device.DeviceWorld;

/**
 * The user's cloud session and device control through the device manager, as the app's toolkit
 * drives them, against the device stand-in and its world.
 */
@RunWith(RobolectricTestRunner.class)
public class uSDKDeviceManagerTest {
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * Filled from listener callbacks on SDK threads, and read only through awaitEvent.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Test
    public void cloudSessionBringsTheDevicesWhichAreReadWrittenAndOperated() throws Exception {
        startSdk(results);
        uSDKDeviceManager manager = uSDKDeviceManager.getSingleInstance();
        // The listener is set before connecting, so no added event or state change is missed.
        manager.setDeviceManagerListener(new ManagerEvents());
        String token = GatewayLogin.logIn().getUhomeAccessToken();
        manager.connectToCloud(user(token), callback(results));
        // callback turns a null success into "done", so this confirms the connect call finished.
        assertEquals("done", await(results));
        // The SDK must keep the token it was given.
        assertEquals(token, SdkConfig.getInstance().getToken());
        awaitEvent(uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECTED);
        // Each device DeviceWorld gives to this user must be reported as added.
        for (DeviceWorld.Device each : DeviceWorld.devices()) {
            if (GatewayRoutes.USER_ID.equals(each.owner)) {
                awaitEvent("added " + each.devId);
            }
        }

        DeviceWorld.Device fridge = DeviceWorld.get("0007A8C30003");
        uSDKDevice device = manager.getDevice(fridge.devId);
        device.setDeviceListener(new DeviceEvents());
        // Connecting reports RET_USDK_OK first; the device's listener then reports STATUS_READY.
        device.connectNeedProperties(results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        awaitEvent(uSDKDeviceStatusConst.STATUS_READY);
        // The attribute map holds values only once the device is ready.
        assertEquals("4", device.getAttributeMap().get("refrigeratorTargetTemperature").getValue());

        // The read's error and value are joined into one string: "RET_USDK_OK -18" for the freezer
        // target.
        device.readAttribute("freezerTargetTemperature", (error, value) -> results.add(error + " " + value));
        assertEquals(uSDKErrorConst.RET_USDK_OK + " -18", await(results));
        // The write's result comes first; the change then arrives through the device listener and
        // must match DeviceWorld.
        device.writeAttribute("refrigeratorTargetTemperature", "3", results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        awaitEvent("refrigeratorTargetTemperature=3");
        assertEquals("3", fridge.attributes.get("refrigeratorTargetTemperature"));

        // An operation with one argument, whose effect must arrive as an attribute change.
        device.execOperation("setTemperatures", Collections.singletonList(new uSDKArgument("freezerTargetTemperature", "-20")),
                results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        awaitEvent("freezerTargetTemperature=-20");

        // Clears the earlier events, so the alarm must come from this getAllCacheAlarm call.
        events.clear();
        device.getAllCacheAlarm(results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        awaitEvent("alarm doorOpenAlarm=E5");
    }

    @Test
    public void aNewTokenRestartsTheCloudSessionWithIt() throws Exception {
        startSdk(results);
        uSDKDeviceManager manager = uSDKDeviceManager.getSingleInstance();
        manager.setDeviceManagerListener(new ManagerEvents());
        // An empty token is refused with ERR_USDK_INVALID_PARAM before any session starts.
        manager.connectToCloud(user(""), callback(results));
        assertEquals(uSDKErrorConst.ERR_USDK_INVALID_PARAM.getErrorId(), ((uSDKError) await(results)).getCode());
        manager.connectToCloud(user(GatewayLogin.logIn().getUhomeAccessToken()), callback(results));
        assertEquals("done", await(results));
        // The first session brings its devices first, so that what follows is the second's.
        awaitEvent(uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECTED);
        awaitEvent("added 0007A8C10001");

        // A fresh login; the SDK must switch to this token.
        String second = GatewayLogin.logIn().getUhomeAccessToken();
        manager.connectToCloud(user(second), callback(results));
        assertEquals("done", await(results));
        assertEquals(second, SdkConfig.getInstance().getToken());
        // The old session has to disconnect before the new one connects and brings the device
        // again.
        awaitEvent(uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_UNCONNECTED);
        awaitEvent(uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECTED);
        awaitEvent("added 0007A8C10001");
        // The device must still be bound after the session has restarted.
        assertTrue(manager.getDevice("0007A8C10001").isBound());
    }

    private static uSDKUserInfo user(String token) {
        return new uSDKUserInfo.Builder().setUserID(GatewayRoutes.USER_ID).setUserToken(token).build();
    }

    /**
     * Shared by other tests; it returns only after the SDK start has reported success.
     */
    static void startSdk(BlockingQueue<Object> results) throws InterruptedException {
        uSDKManager.getSingleInstance().init(RuntimeEnvironment.getApplication());
        uSDKManager.getSingleInstance().startSDK(new uSDKStartOptions.Builder().setArea(uSDKManager.IDC_AREA_SOUTHEAST_ASIA)
                .setFeatures(uSDKManager.SDK_FEATURE_NONE).build(), callback(results));
        assertEquals("done", await(results));
    }

    static <T> ICallback<T> callback(BlockingQueue<Object> results) {
        return new ICallback<T>() {
            // A null success becomes "done", since a queue takes no null.
            public void onSuccess(T result) { results.add(result == null ? "done" : result); }
            public void onFailure(uSDKError error) { results.add(error); }
        };
    }

    /** Waits for that event, skipping the others (no event within 30 s fails). */
    private void awaitEvent(Object expected) throws InterruptedException {
        // Each await takes the next event; equals on the expected value lets both state values and
        // strings match.
        while (!expected.equals(await(events))) {
            continue;
        }
    }

    /**
     * An inner class, so its callbacks write to the running test's events queue.
     */
    private class ManagerEvents implements IuSDKDeviceManagerListener {
        public void onDeviceBind(String deviceId) { }
        public void onDeviceUnBind(String deviceId) { }
        /**
         * One event per device, so a list of several devices gives several events.
         */
        public void onDevicesAdd(List<uSDKDevice> devices) {
            for (uSDKDevice device : devices) {
                events.add("added " + device.getDeviceId());
            }
        }
        public void onDevicesRemove(List<uSDKDevice> devices) { }
        public void onCloudConnectionStateChange(uSDKCloudConnectionState state) { events.add(state); }
    }

    private class DeviceEvents implements IuSDKDeviceListener {
        /**
         * One "alarm name=value" event per alarm in the list.
         */
        public void onDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms) {
            for (uSDKDeviceAlarm alarm : alarms) {
                events.add("alarm " + alarm.getName() + "=" + alarm.getValue());
            }
        }
        /**
         * One "name=value" event per changed attribute.
         */
        public void onDeviceAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> attributes) {
            for (uSDKDeviceAttribute attribute : attributes) {
                events.add(attribute.getName() + "=" + attribute.getValue());
            }
        }
        public void onDeviceOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst status, int errorNo) { events.add(status); }
        public void onDeviceBaseInfoChange(uSDKDevice device) { }
        public void onSubDeviceListChange(uSDKDevice device, ArrayList<uSDKDevice> subDevices) { }
    }
}

package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.control.cloud.CloudControlTest.callback;
import static com.galdarix.uhome.usdk.base.message.MessageChannelTest.await;
import static org.junit.Assert.assertEquals;

import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.CloudControlTest.Events;
import com.galdarix.uhome.control.noumenon.api.NoumenonDevice;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.api.interfaces.ISmartDeviceListener;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.DeviceWorld;
import standin.device.ShadowSmartDeviceNative;

/**
 * The TV as a device through its facade (uSDKManager2, SmartClient): it hosts a device whose
 * reads, writes and operations the app's listener answers, reports its status and alarms, and is
 * controlled on the TV itself over the noumenon loop-back; against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class uSDKManager2Test {
    private static final String DEV_ID = "0007A8D40002";
    private static final String TYPE = "2008610800820324021200118009090000000000000000000000000000000040";
    private final Map<String, String> values = new ConcurrentHashMap<>();
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Test
    public void hostedDeviceAnswersFromTheAppReportsAndIsControlledOverTheLoopBack() throws Exception {
        uSDKManager.getSingleInstance().init(RuntimeEnvironment.getApplication());
        uSDKManager2 tv = uSDKManager2.getInstance();
        tv.initialize(RuntimeEnvironment.getApplication(), "127.0.0.1", 5683, results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        SmartClient client = new SmartClient.Builder().setAppId(DEV_ID).setAppKey(TYPE).setAppSecret("1.0.0")
                .setUserId("1.0.0").setAccessToken("1").setHomeId("1").setRegion("key").build();
        client.setCallback(new AppSide());
        tv.bindDevice(client, new ICallback<String>() {
            public void onSuccess(String devId) { results.add(devId); }
            public void onFailure(uSDKError error) { results.add(error); }
        });
        assertEquals(DEV_ID, await(results));
        assertEquals(client, tv.findDevice(DEV_ID));

        values.put("targetTemperature", "24");
        assertEquals("24", await(ShadowSmartDeviceNative.read(DEV_ID, "targetTemperature")));
        assertEquals("done", await(ShadowSmartDeviceNative.write(DEV_ID, "onOffStatus", "true")));
        assertEquals("true", values.get("onOffStatus"));

        client.addDevices(new ArrayList<>(Collections.singletonList(new USmartPair("indoorTemperature", "29"))), results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        assertEquals("29", DeviceWorld.get(DEV_ID).attributes.get("indoorTemperature"));
        client.removeDevices(new ArrayList<>(Collections.singletonList(new USmartPair("filterAlarm", "E1"))), results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        assertEquals("E1", DeviceWorld.get(DEV_ID).alarms.get("filterAlarm"));

        // On the TV itself the hosted device is reached over the loop-back, which tells its state
        // and the attributes the app's listener holds.
        NoumenonDevice self = new NoumenonDevice(DEV_ID, TYPE, null);
        Events events = new Events();
        self.setStatusListener(events);
        connect(self, events);
        assertEquals("true", await(events.attributes).get("onOffStatus").getValue());
        Object read = null;
        // The loop-back tells CONNECTING and CONNECTED at once, and the SDK sets each state on its own
        // pool thread (ControlBaseNotifier): when CONNECTING lands last the device stays CONNECTING
        // and refuses reads, so it is connected anew.
        for (int again = 0; again < 10 && !(read instanceof String); again++) {
            if (read != null) {
                assertEquals(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.getErrorId(), ((uSDKError) read).getCode());
                assertEquals(DeviceStatus.STATUS_CONNECTING, self.getStatus());
                BlockingQueue<ErrorConst> disconnected = new LinkedBlockingQueue<>();
                self.doConnect(disconnected::add);
                assertEquals(ErrorConst.RET_USDK_OK, await(disconnected));
                connect(self, events);
            }
            self.queryAuthDeviceState("targetTemperature", 15, Trace.createDITrace(), callback(results));
            read = await(results);
        }
        assertEquals("24", read);
    }

    /** Connects the hosted device over the loop-back, which tells the listener it is connected. */
    private static void connect(NoumenonDevice self, Events events) throws InterruptedException {
        BlockingQueue<ErrorConst> connected = new LinkedBlockingQueue<>();
        self.sendPowerState(true, connected::add);
        assertEquals(ErrorConst.RET_USDK_OK, await(connected));
        while (await(events.states) != DeviceStatus.STATUS_CONNECTED) {
            continue;
        }
    }

    /** The app's side of the hosted device: the values it holds. */
    private class AppSide implements ISmartDeviceListener {
        public USmartReadResponse onRead(String deviceId, int sn, String name) {
            USmartReadResponse response = new USmartReadResponse(sn);
            response.setValue(values.get(name));
            return response;
        }

        public SmartResponseHolder onWrite(String deviceId, int sn, String name, String value) {
            values.put(name, value);
            return new SmartResponseHolder(sn);
        }

        public USmartOpResponse onOperate(String deviceId, int sn, String operation, ArrayList<USmartPair> pairs) {
            USmartOpResponse response = new USmartOpResponse(sn);
            ArrayList<USmartPair> all = new ArrayList<>();
            if ("getAllProperty".equals(operation)) {
                values.forEach((name, value) -> all.add(new USmartPair(name, value)));
            }
            response.setPairList(all);
            return response;
        }

        public void onEvent(String deviceId, String sn, byte[] payload) { }
        public void onRequest(String deviceId, int state, int extra) { }
        public void onError(String deviceId, int sn, int errorCode) { }
    }
}

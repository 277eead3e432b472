package com.galdarix.uhome.usdk.bind;

import static com.galdarix.uhome.usdk.base.message.MessageChannelTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.control.local.api.uSDKOTAStatusInfo;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKStartOptions;
import com.galdarix.uhome.usdk.api.uSDKUserInfo;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKOTACallback;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudStandIn;
import standin.device.DeviceWorld;

/**
 * The Binding facade's SoftAP bind of a new device, then its board and module upgrades, as the SDK
 * runs them against the device and cloud stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {
    private static final String NEW_AC = "0007A8C60006";
    private static uSDKDevice bound;
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void bindANewAirConditionerBySoftAp() throws Exception {
        if (bound != null) {
            return;
        }
        CloudStandIn.start();
        uSDKManager.getSingleInstance().init(RuntimeEnvironment.getApplication());
        uSDKManager.getSingleInstance().startSDK(new uSDKStartOptions.Builder().setArea(uSDKManager.IDC_AREA_SOUTHEAST_ASIA)
                .setFeatures(uSDKManager.SDK_FEATURE_NONE).build(), callback());
        assertEquals("done", await(results));
        uSDKDeviceManager.getSingleInstance().connectToCloud(
                new uSDKUserInfo.Builder().setUserID("user-1").setUserToken("token-1").build(), callback());
        assertEquals("done", await(results));

        DeviceWorld.Device ac = DeviceWorld.appliance(NEW_AC, "2008610800820324021200118009090000000000000000000000000000000040",
                "air conditioner", "onOffStatus", "false");
        ac.bound = false;
        ac.online = false;
        ac.configAp = "U-AC-0006";
        ac.hardwareVer = "R_4.0.00";
        ac.softwareVer = "e_2.6.00";
        ac.softwareType = "UDISCOVERY_UWT";
        ac.boardUpgrade = "1.1.0";
        SoftApBindInfo info = new SoftApBindInfo.Builder().routerInfo("HomeWiFi", null, "home-password")
                .iotDevBssid("c8:3a:35:00:00:06").timeout(60).build();
        Binding.getSingleInstance().bindDeviceBySoftAp(info, new ISoftApResultCallback<uSDKDevice>() {
            public void onSuccess(uSDKDevice device) { results.add(device); }
            public void onFailure(uSDKError error) { results.add(error); }
            public void switchNetworkNotify() { results.add("switch network"); }
            public void notifyProgress(BindProgress progress, String uplusId, String note) { results.add(progress); }
        });
        assertEquals(BindProgress.CONNECT_DEVICE, await(results));
        assertEquals(BindProgress.SEND_CONFIG_INFO, await(results));
        assertEquals("switch network", await(results));
        assertEquals(BindProgress.BIND_DEVICE, await(results));
        bound = (uSDKDevice) await(results);
        assertEquals(NEW_AC, bound.getDeviceId());
        assertTrue(ac.bound);
        assertTrue(bound.isBound());
    }

    @Test
    public void boardFotaIsCheckedStartedAndReported() throws Exception {
        bound.checkBoardFOTAInfo(callback());
        FOTAInfo fota = (FOTAInfo) await(results);
        assertTrue(fota.isNeedFOTA());
        assertEquals("1.1.0", fota.getNewVersion());
        bound.startBoardFOTA(callback());
        assertEquals("done", await(results));
        bound.fetchBoardFOTAStatus(callback());
        assertEquals(1, ((FOTAStatusInfo) await(results)).getUpgradeStatus());
    }

    @Test
    public void moduleOtaSendsThePackageAndFindsTheDeviceRestarted() throws Exception {
        // Reached over the LAN alone, the device runs its module check on connect.
        DeviceWorld.get(NEW_AC).cloudLink = false;
        bound.connect(results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        for (int i = 0; i < 500 && !bound.isModuleNeedOTA(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(bound.isModuleNeedOTA());
        bound.moduleOTA(new IuSDKOTACallback() {
            public void onCallback(uSDKErrorConst result) { results.add(result); }
            public void progressNotify(uSDKOTAStatusInfo status) { results.add(status.toString()); }
        });
        Object last;
        while ((last = await(results)) instanceof String) {
            continue;
        }
        assertEquals(uSDKErrorConst.RET_USDK_OK, last);
        assertEquals("e_2.7.01", DeviceWorld.get(NEW_AC).softwareVer);
    }

    private <T> ICallback<T> callback() {
        return new ICallback<T>() {
            public void onSuccess(T result) { results.add(result == null ? "done" : result); }
            public void onFailure(uSDKError error) { results.add(error); }
        };
    }
}

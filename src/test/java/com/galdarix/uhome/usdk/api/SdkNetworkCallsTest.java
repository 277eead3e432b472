/*
 * Exercises uSDK calls that no screen makes, against CloudStandIn and DeviceWorld: router
 * discovery and adding a device, a cancelled bind config without password, ping, HTTP-DNS lookup
 * and the upload of a bind trace. Each callback puts its result or error into the results queue,
 * and each test takes them with await in the order they arrive. The @Before step starts the cloud,
 * sets an Android id and starts the SDK with the SAFE_DNS feature before any test runs.
 */
package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.base.message.MessageChannelTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.galdarix.uhome.analytics.protobuffer.TraceNodeLog;
import com.galdarix.uhome.config.param.ConfigFacade;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.QRCodeBindInfo;
import com.google.protobuf.Message;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.base.api.CallbackResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.hiwifi.HiWifiDevice;
import com.galdarix.uhome.usdk.base.hiwifi.HiWifiService;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.AnalyticsRoutes;
import standin.cloud.CloudStandIn;
import standin.device.DeviceWorld;

/**
 * The SDK's network calls that no screen uses: the router's device discovery, ping, HTTP-DNS and
 * the upload of the SDK's traces, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class) // the SDK of the test alone: the app's start runs its own SDK start, in South-East Asia, which turns HTTP-DNS off
public class SdkNetworkCallsTest {
    /**
     * JUnit creates a new instance for each test, so every test starts with an empty queue.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void startInChinaWithSafeDns() throws Exception {
        CloudStandIn.start();
        // A device has an Android id; the router knows the app by it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // init has to come before startSDK, and the start must report RET_USDK_OK before the tests
        // make their calls.
        uSDKManager.getSingleInstance().init(RuntimeEnvironment.getApplication());
        uSDKManager.getSingleInstance().startSDK(uSDKManager.SDK_FEATURE_SAFE_DNS, results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
    }

    @Test
    public void routerDiscoversADeviceOfferingItsAccessPointAndAddsItToTheNetwork() throws Exception {
        // The plug is offline and offers a config access point, which is what the router's
        // discovery looks for.
        DeviceWorld.Device plug = DeviceWorld.add("0007A8E1000Z", "uplus-plug-type", 1);
        plug.configAp = "U-PLUG-000z";
        plug.online = false;
        HiWifiService.getInstance().discoverDevices(results::add);
        // Exactly one device is expected: the plug just added.
        List<HiWifiDevice> found = (List<HiWifiDevice>) await(results);
        assertEquals(1, found.size());
        assertEquals(plug.devId, found.get(0).getDevId());
        // Adds the device by the MAC that discovery reported; afterwards the plug must be on the
        // router's network and online.
        HiWifiService.getInstance().addDevices(Collections.singletonList(found.get(0).getMac()), results::add);
        assertEquals(ErrorConst.RET_USDK_OK, await(results));
        assertEquals("HomeWiFi", plug.ssid);
        assertTrue(plug.online);
    }

    @Test
    public void aNoPasswordConfigStoppedWhileTheRouterAddsTheDeviceEndsAsCancelled() throws Exception {
        DeviceWorld.Device plug = DeviceWorld.add("0007A8E1000Y", "uplus-plug-type", 1);
        plug.configAp = "U-PLUG-000y";
        plug.online = false;
        // Requests a bind token for the plug with an empty password, with the bind listener
        // registered right after.
        ConfigFacade.getInstance().requestBindToken(plug.devId, "", 60, new ICallback<CallbackResult<String>>() {
            public void onSuccess(CallbackResult<String> result) { results.add(result); }
            public void onFailure(uSDKError error) { results.add(error); }
        });
        ConfigFacade.getInstance().addBindListener(results::add);

        // Two items are expected in this order: RET_USDK_OK, then a uSDKError carrying the cancel
        // error's id.
        assertEquals(ErrorConst.RET_USDK_OK, await(results));
        assertEquals(ErrorConst.ERR_USDK_CONFIG_BE_CANCELED.getErrorId(), ((uSDKError) await(results)).getCode());
    }

    @Test
    public void pingAndHttpDnsAnswer() throws Exception {
        // One address only, so the result list has a single entry.
        uSDKPing.getInstance().pingWithURLs(Collections.singletonList("127.0.0.1"), result(results));
        uSDKPingResult ping = ((List<uSDKPingResult>) await(results)).get(0);
        assertEquals("127.0.0.1", ping.getUrl());
        // Three replies are expected from the local address.
        assertEquals(3, ping.getReceiveCount());

        uSDKHTTPDNSManager.getInstance().lookup("sea.example", result(results));
        assertEquals("127.0.0.1", ((List<InetAddress>) await(results)).get(0).getHostAddress());
        // The lookup must have gone to the cloud over HTTP with the domain in its ws_domain query.
        assertTrue(CloudStandIn.received().stream().anyMatch(r -> "sea.example".equals(r.query.get("ws_domain"))));
    }

    @Test
    public void aBindingsTraceIsUploadedToTheCollector() throws Exception {
        // The QR code whose bind should appear in a trace; the trace is matched by this exact
        // text.
        String code = "{\"UPID\":\"traced-code\"}";
        // The callback is null: only the trace that the bind produces is checked.
        Binding.getSingleInstance().bindDeviceByQRCode(new QRCodeBindInfo.Builder().code(code).build(), null);
        TraceNodeLog.UTraceBaseInfo[] node = new TraceNodeLog.UTraceBaseInfo[1];
        // Polls the collector, keeping the node once it has arrived.
        await(() -> (node[0] = traced(code)) != null);
        assertEquals("qrCodeBind", node[0].getArgsMap().get("bName"));
    }

    /** The node of the traces the collector got that names that QR code, or null. */
    private static TraceNodeLog.UTraceBaseInfo traced(String code) {
        // Goes through every trace the collector got, each read as a UTraceMain, and returns the
        // first node whose qrCode argument matches.
        for (Message trace : AnalyticsRoutes.traces()) {
            for (TraceNodeLog.UTraceBaseInfo node : ((TraceNodeLog.UTraceMain) trace).getUBInfosList()) {
                if (code.equals(node.getArgsMap().get("qrCode"))) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Adapts IuSDKResultCallback to the queue: a success adds the result, a failure the error
     * constant.
     */
    static <T> IuSDKResultCallback<T> result(BlockingQueue<Object> results) {
        return new IuSDKResultCallback<T>() {
            public void onSuccess(T result) { results.add(result); }
            public void onFail(uSDKErrorConst error) { results.add(error); }
        };
    }
}

/*
 * Exercises the request, reply and notify channel to the native layer. Each test first starts
 * listening through ApiFacade, then sends through ApiFacade, SdkBaseService or RequestSender and
 * takes the outcome from a queue. The class also holds the static await helpers the other SDK
 * tests import. They wait by idling Robolectric's main looper 10 ms per round, so callbacks the
 * SDK posts to the main thread run while the test waits.
 */
package com.galdarix.uhome.usdk.base.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galdarix.uhome.usdk.base.api.ApiFacade;
import com.galdarix.uhome.usdk.base.api.AppProtocolType;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.dispatch.BluetoothStateNotifier;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.service.NativeRequestSender;
import com.galdarix.uhome.usdk.base.service.SdkBaseService;
import com.galdarix.uhome.usdk.base.service.SdkConfig;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.DeviceWorld;
import standin.device.ShadowSDKBaseNative;

/**
 * The request/reply/notify channel to the native layer, with the device stand-in behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageChannelTest {

    @Before
    public void startNativeLayer() {
        // The context must be set before startListening, which runs next.
        SdkConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        assertEquals(ErrorConst.RET_USDK_OK, ApiFacade.getInstance().startListening());
        // A successful start also leaves the last error at code 0.
        assertEquals(0, ApiFacade.getInstance().getLastError().getCode());
    }

    @Test
    public void moduleStartGetsTheReplyWithItsSn() throws Exception {
        BlockingQueue<ErrorConst> results = new LinkedBlockingQueue<>();
        ApiFacade.getInstance().submitRequest(results::add);
        assertEquals(ErrorConst.RET_USDK_OK, await(results));
    }

    @Test
    public void protocolTypeIsTheDevicesOrAnError() throws Exception {
        // Registers the type id so getProtocolType can resolve it; the second, unregistered id
        // below must come back as UPLUSID_INVALID.
        DeviceWorld.add("0007A8B2C3D4", "uplus-std-type", 1);
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        ICallback<AppProtocolType> callback = new ICallback<AppProtocolType>() {
            @Override
            public void onSuccess(AppProtocolType result) {
                results.add(result);
            }

            @Override
            public void onFailure(uSDKError error) {
                results.add(error);
            }
        };
        SdkBaseService.getInstance().getProtocolType("uplus-std-type", callback);
        assertEquals(AppProtocolType.APP_PROT_STD, await(results));
        SdkBaseService.getInstance().getProtocolType("uplus-unknown-type", callback);
        assertEquals(ErrorConst.ERR_USDK_DEVICE_UPLUSID_INVALID.getErrorId(), ((uSDKError) await(results)).getCode());
    }

    @Test
    public void unansweredRequestEndsInTimeout() throws Exception {
        BlockingQueue<BasicResp> replies = new LinkedBlockingQueue<>();
        // The native side does not answer this request name, so only the sender's own timeout can
        // end the request.
        RequestSender.getInstance().send(request("device_unknown_req"), 1, replies::add);
        assertEquals(ErrorConst.ERR_USDK_TIMEOUT.getErrorId(), await(replies).getErrNo());
    }

    @Test
    public void replyOfAnotherClassIsReportedAsTimeout() throws Exception {
        // The native layer answers with a SetLogLevelResp; this request expects a plain BasicResp.
        BlockingQueue<BasicResp> replies = new LinkedBlockingQueue<>();
        // Unlike the previous test this request name is answered, so the timeout error here stems
        // from the reply's class, not from silence.
        RequestSender.getInstance().send(request("set_log_level_req"), 60, replies::add);
        assertEquals(ErrorConst.ERR_USDK_TIMEOUT.getErrorId(), await(replies).getErrNo());
    }

    @Test
    public void bluetoothNotifyReachesItsListener() throws Exception {
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        // The state reaches the listener unchanged, 2 in and 2 out.
        BluetoothStateNotifier.getInstance().addListener(states::add);
        ShadowSDKBaseNative.notifyBluetoothState(2);
        assertEquals(Integer.valueOf(2), await(states));
    }

    private static BasicReq request(String name) {
        // Builds the JSON from the name and the request's sn, for example name
        // "device_unknown_req" with sn 5 gives {"device_unknown_req":{"sn":5}}.
        BasicReq request = new BasicReq() {
            @Override
            public String buildJson() {
                return "{\"" + name + "\":{\"sn\":" + getSn() + "}}";
            }
        };
        // Without a native sender the request would have no route to the native layer.
        request.setNativeSender(NativeRequestSender.getInstance());
        return request;
    }

    /**
     * Waits for a result, running what the SDK posts to the main thread meanwhile; the clock that
     * timeouts read moves on with it, never faster than real time.
     */
    public static <T> T await(BlockingQueue<T> results) throws InterruptedException {
        // An AtomicReference carries the polled value out of the lambda; poll returns null on an
        // empty queue, which a LinkedBlockingQueue can never hold, so null always means not yet.
        AtomicReference<T> result = new AtomicReference<>();
        await(() -> {
            result.set(results.poll());
            return result.get() != null;
        });
        return result.get();
    }

    /** Runs the main looper, 10 ms at a time, until the condition holds (30 s of real time at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is fixed once; the sleep is the loop's update step, so the first check runs
        // without delay.
        for (long end = System.currentTimeMillis() + 30_000; ; Thread.sleep(10)) {
            // Advances the looper's clock 10 ms and runs tasks due by then, so a timeout the SDK
            // posts there expires after about its set time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that holds in the last round still
            // passes.
            assertTrue("not within 30 s", System.currentTimeMillis() < end);
        }
    }
}

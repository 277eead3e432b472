/*
 * Checks uSDKManager's lifecycle in order on its singleton: init, a log-level call refused before
 * start, a start with no features, the same call accepted after it, and a stop back to
 * STATE_UNSTART. A second test checks that looking up an unknown native error id returns
 * ERR_INTERNAL without changing that shared constant's id.
 */
package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.base.message.MessageChannelTest.await;
import static org.junit.Assert.assertEquals;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's lifecycle as the app drives it: init, start (module, search and config modules), log
 * level, stop, against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class) // the SDK from unstarted, in a process the app has not started (its start starts the SDK)
public class uSDKManagerTest {

    @Test
    public void startsSetsTheLogLevelAndStops() throws Exception {
        uSDKManager manager = uSDKManager.getSingleInstance();
        // init alone does not start the SDK; initLog right after it must be refused as unstarted.
        assertEquals(uSDKErrorConst.RET_USDK_OK, manager.init(RuntimeEnvironment.getApplication()));
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        manager.initLog(uSDKLogLevelConst.USDK_LOG_DEBUG, false, results::add);
        assertEquals(uSDKErrorConst.ERR_USDK_UNSTARTED, await(results));

        manager.startSDK(new uSDKStartOptions.Builder().setArea(uSDKManager.IDC_AREA_SOUTHEAST_ASIA)
                .setFeatures(uSDKManager.SDK_FEATURE_NONE).build(), new ICallback<Void>() {
            public void onSuccess(Void result) { results.add("started"); }
            public void onFailure(uSDKError error) { results.add(error); }
        });
        // onSuccess queues "started" and onFailure the error, so a failed start fails this
        // equality showing the error.
        assertEquals("started", await(results));
        assertEquals(uSDKState.STATE_STARTED, manager.getSDKState());

        manager.initLog(uSDKLogLevelConst.USDK_LOG_DEBUG, false, results::add);
        // The same initLog call that was refused above is accepted once the state is
        // STATE_STARTED.
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));

        manager.stopSDK(results::add);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(results));
        assertEquals(uSDKState.STATE_UNSTART, manager.getSDKState());
    }

    @Test
    public void anUnknownNativeErrorLeavesTheSharedInternalErrorAlone() {
        // Taken before the lookup, since a lookup that rewrote the constant's id would only show
        // by comparing against this value.
        int internal = ErrorConst.ERR_INTERNAL.getErrorId();
        assertEquals(ErrorConst.ERR_INTERNAL, ErrorConst.getErrorConstById(-987654));
        assertEquals(internal, ErrorConst.ERR_INTERNAL.getErrorId());
    }
}

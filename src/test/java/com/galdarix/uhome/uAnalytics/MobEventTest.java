/*
 * Follows two events from MobEvent to the analytics routes. One is recorded while the shadow
 * connectivity reports no network; it is stored locally and later sent inside a batch. The other
 * is recorded online and goes out alone with its common fields. The network is switched by
 * clearing the active NetworkInfo and then restoring the saved one, and every check polls
 * AnalyticsRoutes or TraceStorage through await.
 */
package com.galdarix.uhome.uAnalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.BatchData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.BatchData.BatchPa;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.EventData;
import com.galdarix.uhome.analytics.reporting.AnalyticsFacade;
import com.galdarix.uhome.analytics.storage.TraceStorage;

import java.util.Collections;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.AnalyticsRoutes;
import standin.cloud.CloudStandIn;

/** Events recorded through the analytics front, as the app's click and page tracking records them. */
@RunWith(RobolectricTestRunner.class)
public class MobEventTest {

    @Test
    public void eventReachesTheGatewayAndOneRecordedOfflineFollowsInTheNextBatch() {
        CloudStandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The supplier returns null while nothing has arrived, so await keeps polling; this makes
        // the start event go out before the network is removed.
        await(() -> AnalyticsRoutes.events().isEmpty() ? null : true); // the app's start event, sent before going offline
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MobEvent.setExceptionCatchEnabled(context, false);
        MobEvent.bindUserId(context, "10001");
        MobEvent.onEvent(context, "t_page_view", Collections.singletonMap("page", "offline"));
        // A non-empty uid list shows the offline event was written to local storage instead of
        // being sent.
        await(() -> TraceStorage.getInstance(context).getUids().isEmpty() ? null : true);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        MobEvent.onEvent(context, "t_user_click", Collections.singletonMap("actioncode", "home_tab"));
        // The event is searched by eid because several records reach the same list.
        EventData event = await(() -> AnalyticsRoutes.events().stream() // not the app's own start event
                .filter(r -> r instanceof EventData && ((EventData) r).getEid().equals("t_user_click"))
                .map(EventData.class::cast).findFirst().orElse(null));
        assertEquals("t_user_click", event.getEid());
        assertEquals(1, event.getCount());
        assertEquals("actioncode", event.getEventPa(0).getEventKey());
        assertEquals("home_tab", event.getEventPa(0).getEventValue());
        assertEquals("10001", event.getCommon().getUserid());
        assertEquals("analytics-app-key-placeholder", event.getCommon().getAppkey());

        // Asks for the batch upload, which must carry the stored offline event.
        AnalyticsFacade.sendBatchData(context);
        BatchData batch = await(() -> AnalyticsRoutes.events().stream().filter(r -> r instanceof BatchData)
                .map(BatchData.class::cast).filter(b -> b.getBatchPaList().stream()
                        .anyMatch(pa -> pa.getEventData().getEid().equals("t_page_view"))).findFirst().orElse(null));
        assertEquals("10001", batch.getCommon().getUserid());
        BatchPa stored = batch.getBatchPaList().stream().filter(pa -> pa.getEventData().getEid().equals("t_page_view"))
                .findFirst().get();
        // Inside a batch, each entry carries command code 1004 and has no common part of its own;
        // the user id sits once on the batch.
        assertEquals("1004", stored.getCmd());
        assertFalse(stored.getEventData().hasCommon());
        assertTrue("sent events stay stored", TraceStorage.getInstance(context).getUids().isEmpty());
    }

    /**
     * Polls every 10 ms for up to 20 s until the supplier gives a non-null value, then returns
     * that value. Unlike the other test helpers, it does not idle the main looper while waiting.
     */
    private static <T> T await(Supplier<T> condition) {
        T value = condition.get();
        for (long end = System.currentTimeMillis() + 20000; value == null && System.currentTimeMillis() < end; ) {
            LockSupport.parkNanos(10_000_000);
            value = condition.get();
        }
        assertNotNull("timed out", value);
        return value;
    }
}

package com.galdarix.uhome.uAnalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.EventData;
import com.google.protobuf.Message;

import java.util.Collections;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.AnalyticsRoutes;
import standin.cloud.CloudStandIn;

/** An event recorded through the analytics front, as the app's click tracking records it. */
@RunWith(RobolectricTestRunner.class)
public class MobEventTest {

    @Test
    public void recordedEventReachesTheEventGatewayWithItsNameAndFields() {
        CloudStandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        MobEvent.setExceptionCatchEnabled(context, false);
        MobEvent.bindUserId(context, "10001");
        MobEvent.onEvent(context, "t_user_click", Collections.singletonMap("actioncode", "home_tab"));

        EventData event = null;
        for (long end = System.currentTimeMillis() + 20000; event == null && System.currentTimeMillis() < end; ) {
            LockSupport.parkNanos(10_000_000);
            for (Message report : AnalyticsRoutes.events()) {
                if (report instanceof EventData && "t_user_click".equals(((EventData) report).getEid())) {
                    event = (EventData) report;
                }
            }
        }
        assertNotNull("no event reached the event gateway", event);
        assertEquals(1, event.getCount());
        assertEquals("actioncode", event.getEventPa(0).getEventKey());
        assertEquals("home_tab", event.getEventPa(0).getEventValue());
        assertEquals("10001", event.getCommon().getUserid());
        assertEquals("analytics-app-key-placeholder", event.getCommon().getAppkey());
    }
}

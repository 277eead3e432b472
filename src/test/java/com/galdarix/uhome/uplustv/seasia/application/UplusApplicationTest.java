/*
 * Checks what the app's start leaves behind: the notification channel with id 123456 and the start
 * event in the analytics reports. The wait merges the key-value pairs of every EventData received
 * into one map until data_1 reads OS_Start, so a pair from another event can be overwritten by a
 * later one.
 */
package com.galdarix.uhome.uplustv.seasia.application;

import static com.galdarix.uhome.uplus.multiscreen.MultiScreenInjectionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.content.Context;

import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.EventData;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.google.protobuf.Message;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.AnalyticsRoutes;

/** The app's start: each step of UplusApplication.onCreate, then the start event in the analytics cloud. */
@RunWith(RobolectricTestRunner.class)
public class UplusApplicationTest {

    @Test
    public void theStartEventReachesTheAnalyticsCloud() {
        Context app = RuntimeEnvironment.getApplication();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("123456"));
        Map<String, String> start = new HashMap<>();
        await(() -> {
            for (Message report : AnalyticsRoutes.events()) {
                if (report instanceof EventData) {
                    ((EventData) report).getEventPaList().forEach(pa -> start.put(pa.getEventKey(), pa.getEventValue()));
                }
            }
            // Ends the wait once data_1 is OS_Start; data_2 and data_3 are then checked from the
            // same merged map.
            return "OS_Start".equals(start.get("data_1"));
        });
        assertEquals("UHomeOS_App_TV", start.get("data_2"));
        // data_3 must equal whatever MAC the app holds under os_mac.
        assertEquals(PreferencesUtils.getInstance().getString("os_mac"), start.get("data_3"));
    }
}

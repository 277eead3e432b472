package com.galdarix.uhome.uplustv.seasia.analytics;

import static com.galdarix.uhome.usdk.base.message.MessageChannelTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.EventData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.EventDurationData;
import com.galdarix.uhome.uplustv.seasia.application.UpActivityManager;
import com.galdarix.uhome.uplustv.seasia.ui.AboutUsActivity;
import com.galdarix.uhome.uplustv.seasia.ui.Remote;
import com.google.protobuf.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.AnalyticsRoutes;

/** The time on each page once the login has told analytics the user, and a click with its code. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void thePagesAndClicksOfTheLoggedInUserReachTheAnalyticsService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Remote.logIn(app);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        UpActivityManager.getInstance().onActivityResumed(about); // as the Application that the app's start set up tells it
        UpActivityManager.getInstance().onActivityPaused(about);
        EventDurationData[] page = new EventDurationData[1];
        await(() -> (page[0] = find(EventDurationData.class, "AboutUsActivity")) != null);
        assertEquals("t_app_use", page[0].getEventid());
        assertEquals("10001", page[0].getCommon().getUserid());

        Analytics.onEvent(app, "about_us_back");
        EventData[] click = new EventData[1];
        await(() -> (click[0] = find(EventData.class, "about_us_back")) != null);
        assertEquals("t_user_click", click[0].getEid());
        assertEquals("actioncode", click[0].getEventPa(0).getEventKey());
    }

    /** The first report of that type the service received whose text names that value, or null. */
    private static <T extends Message> T find(Class<T> type, String value) {
        for (Message report : AnalyticsRoutes.events()) {
            if (type.isInstance(report) && report.toString().contains(value)) {
                return type.cast(report);
            }
        }
        return null;
    }
}

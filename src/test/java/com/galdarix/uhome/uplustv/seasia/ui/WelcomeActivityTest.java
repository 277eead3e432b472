package com.galdarix.uhome.uplustv.seasia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galdarix.uhome.uplustv.seasia.application.UplusApplication;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.cloud.CloudStandIn;

/** The program's start as its host runs it: the manifest's Application, then the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void versionCheckReachesTheCloudAndANewUserIsSentToLoginOnly() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UplusApplication);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (long end = System.currentTimeMillis() + 10_000; !UIUtil.hasCheckedVersion && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no version reply", UIUtil.hasCheckedVersion);
        assertTrue(CloudStandIn.received().stream().anyMatch(r -> r.path.equals("/uplussea/commons/v1/version/detail")));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity shadow = shadowOf(welcome);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull("a second screen was opened", shadow.getNextStartedActivity());
        assertTrue(welcome.isFinishing());
    }
}

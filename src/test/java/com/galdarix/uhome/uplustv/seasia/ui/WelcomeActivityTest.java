/*
 * Starts the welcome screen under the app's own Application and checks where the version check
 * sends it. A new user goes to Login, a stored login goes to Main, and a newer release from
 * GatewayRoutes goes to Update. A reply that arrives after the screen is destroyed opens nothing.
 * nextScreen sets is_login and clears UIUtil.hasCheckedVersion, then pumps the main looper until
 * the reply sets that flag. It then advances the looper by one second and requires exactly one
 * started screen.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.application.UplusApplication;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.cloud.CloudStandIn;
import standin.cloud.GatewayRoutes;

/** The program's start as its host runs it: the manifest's Application, then the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void versionCheckReachesTheCloudAndANewUserIsSentToLoginOnly() throws Exception {
        // This holds only if Robolectric created the Application named in the manifest rather than
        // a plain one.
        assertTrue(RuntimeEnvironment.getApplication() instanceof UplusApplication);
        assertEquals(LoginActivity.class.getName(), nextScreen(false));
        // CloudStandIn.received lists the requests the cloud got, so this proves the check reached
        // the version path.
        assertTrue(CloudStandIn.received().stream().anyMatch(r -> r.path.equals("/uplussea/commons/v1/version/detail")));
    }

    @Test
    public void aStoredLoginGoesToTheMainScreen() throws Exception {
        Remote.logIn(RuntimeEnvironment.getApplication());
        assertEquals(MainActivity.class.getName(), nextScreen(true));
    }

    @Test
    public void aNewerVersionOpensTheUpdateScreenOnly() throws Exception {
        // Version code 2 with name 1.1.0 is offered; UIUtil.lastVersion must afterwards hold the
        // code "2".
        GatewayRoutes.release("2", "1.1.0", "fixes", "");
        try {
            assertEquals(UpdateActivity.class.getName(), nextScreen(true));
            assertEquals("2", UIUtil.lastVersion);
        } finally {
            // Both values are restored in finally because they are static and shared with later
            // tests in this process.
            GatewayRoutes.release("1", "1.0", "", "");
            UIUtil.hasNewVersion = false;
        }
    }

    @Test
    public void aVersionReplyAfterTheScreenWasDestroyedOpensNothing() throws Exception {
        PreferencesUtils.getInstance().putBoolean("is_login", false);
        UIUtil.hasCheckedVersion = false;
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The screen is destroyed after setup but before the reply. Pumping the looper afterwards
        // checks that handling the reply opens nothing once the screen is gone.
        controller.pause().stop().destroy(); // destroyed without finishing, as on a configuration change
        awaitVersionReply();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /** Starts the welcome screen with the login stored or not, and returns the one screen it opens. */
    private static String nextScreen(boolean loggedIn) throws Exception {
        PreferencesUtils.getInstance().putBoolean("is_login", loggedIn);
        UIUtil.hasCheckedVersion = false;
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        awaitVersionReply();
        // One second of looper time runs any delayed start that follows the reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity shadow = shadowOf(welcome);
        String next = shadow.getNextStartedActivity().getComponent().getClassName();
        // getNextStartedActivity removes each intent it returns, so a second non-null result would
        // mean a second screen was opened.
        assertNull("a second screen was opened", shadow.getNextStartedActivity());
        assertTrue(welcome.isFinishing());
        return next;
    }

    /** Runs the main looper until the version reply has come (30 s of real time at most). */
    private static void awaitVersionReply() throws InterruptedException {
        // The deadline uses the wall clock because the looper's clock stands still. The 20 ms
        // sleeps give the reply time to arrive and post its work before each idle.
        for (long end = System.currentTimeMillis() + 30_000; !UIUtil.hasCheckedVersion && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle(); // the clock stands, so the fallback timer waits for the reply
        }
        assertTrue("no version reply", UIUtil.hasCheckedVersion);
    }
}

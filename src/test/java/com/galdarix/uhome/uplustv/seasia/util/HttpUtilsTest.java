/*
 * Checks how the app handles a call the cloud refuses with code "30007" after GatewayRoutes has
 * expired the tokens. userInfo calls UserManager.getUserInfo and blocks on a queue for either the
 * UplusResult or the HDError, so each test sees the first call fail. With a valid refresh token
 * the app renews the access token in the background and the next call succeeds. When the session
 * has expired as well, the app clears is_login and starts LoginActivity.
 */
package com.galdarix.uhome.uplustv.seasia.util;

import static com.galdarix.uhome.usdk.base.message.MessageChannelTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.data.HDError;
import com.galdarix.uhome.uplustv.seasia.data.UplusResult;
import com.galdarix.uhome.uplustv.seasia.manager.ResultHandler;
import com.galdarix.uhome.uplustv.seasia.manager.UserManager;
import com.galdarix.uhome.uplustv.seasia.ui.LoginActivity;
import com.galdarix.uhome.uplustv.seasia.ui.Remote;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.cloud.CloudStandIn;
import standin.cloud.GatewayRoutes;

/** A call refused for an expired token: the app logs in again on its own, or sends the user to login. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Test
    public void anExpiredTokenIsRenewedSilentlyWithTheStoredRefreshToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Remote.logIn(app);
        // Both tokens are read before expiry, so the renewal can be seen and its request checked.
        String refresh = PreferencesUtils.getInstance().getString("uc_refresh_token");
        String access = PreferencesUtils.getInstance().getString("accessToken");
        GatewayRoutes.expireTokens();

        // The first call after expiry still fails; the renewal only starts from this refusal.
        assertEquals("30007", ((HDError) userInfo(app)).getCode());
        // Polls until a different access token has been stored.
        await(() -> !access.equals(PreferencesUtils.getInstance().getString("accessToken")));
        // The renewal request must carry the refresh token the login stored.
        assertTrue(CloudStandIn.received().stream().anyMatch(r -> r.path.endsWith("/refreshToken") && r.text().contains(refresh)));
        // A second call with the renewed token succeeds.
        assertTrue(userInfo(app) instanceof UplusResult);
        assertTrue(PreferencesUtils.getInstance().getBoolean("is_login", false));
    }

    @Test
    public void whenTheRefreshTokenHasExpiredTooTheLoginScreenOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Remote.logIn(app);
        GatewayRoutes.expireSession();

        assertEquals("30007", ((HDError) userInfo(app)).getCode());
        // the app's managers keep the Application of the process's first test, whose instrumentation the start reaches
        Context context = ReflectionHelpers.getField(UserManager.getInstance(app), "mContext");
        // The start of the login screen goes through that first Application's main thread, so its
        // instrumentation is asked for the next started activity.
        ActivityThread thread = ReflectionHelpers.getField(((ContextWrapper) context).getBaseContext(), "mMainThread");
        Intent[] next = new Intent[1];
        // The assignment inside the poll keeps the intent once it has been found.
        await(() -> (next[0] = ReflectionHelpers.callInstanceMethod(shadowOf(thread.getInstrumentation()), "getNextStartedActivity")) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // The default is true, so a missing key fails as well.
        assertFalse(PreferencesUtils.getInstance().getBoolean("is_login", true));
    }

    private static Object userInfo(Application app) throws Exception {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // Either callback puts its value into the queue, so the caller gets whichever outcome
        // arrives.
        UserManager.getInstance(app).getUserInfo(handler(results));
        return await(results);
    }

    private static ResultHandler<UplusResult> handler(BlockingQueue<Object> results) {
        return new ResultHandler<UplusResult>("test") {
            @Override
            public void onSuccess(UplusResult result) {
                results.add(result);
            }

            @Override
            public void onFailure(HDError error, UplusResult result) {
                results.add(error);
            }
        };
    }
}

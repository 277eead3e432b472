/*
 * Logs in, then makes the network drop and return through two CONNECTIVITY_ACTION broadcasts,
 * expecting the manifest's receiver to log in again in the background. The test waits until the
 * stored accessToken differs from the one the login left, then checks CloudStandIn recorded a
 * refreshToken request carrying the stored refresh token and that is_login is still true.
 */
package com.galdarix.uhome.uplustv.seasia.receiver;

import static com.galdarix.uhome.usdk.base.message.MessageChannelTest.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.ui.Remote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudStandIn;

/** The network comes back while a login is stored: the manifest's receiver logs in again in the background. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangeBroadcastReceiverTest {

    @Test
    public void theNetworkComingBackLogsInAgainWithTheStoredLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Remote.logIn(app);
        // Both tokens are read right after the login so the re-login can be told apart from it.
        String refresh = PreferencesUtils.getInstance().getString("uc_refresh_token");
        String access = PreferencesUtils.getInstance().getString("accessToken");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network is kept to put back after the loss.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The loss is broadcast first, so the second broadcast reports a network returning.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A changed accessToken shows the background re-login has finished; only then are the
        // request and the flag checked.
        await(() -> !access.equals(PreferencesUtils.getInstance().getString("accessToken")));
        assertTrue(CloudStandIn.received().stream().anyMatch(r -> r.path.endsWith("/refreshToken") && r.text().contains(refresh)));
        assertTrue(PreferencesUtils.getInstance().getBoolean("is_login", false));
    }
}

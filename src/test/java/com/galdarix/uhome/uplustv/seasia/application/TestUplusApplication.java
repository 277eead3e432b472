package com.galdarix.uhome.uplustv.seasia.application;

import static com.galdarix.uhome.uplus.multiscreen.MultiScreenInjectionTest.await;
import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.data.HDError;
import com.galdarix.uhome.uplustv.seasia.data.UplusResult;
import com.galdarix.uhome.uplustv.seasia.manager.ResultHandler;
import com.galdarix.uhome.uplustv.seasia.manager.UserManager;
import com.galdarix.uhome.uplustv.seasia.util.OSUtil;

import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudStandIn;
import standin.cloud.GatewayRoutes;

/**
 * The Application Robolectric builds for the tests in place of the manifest's UplusApplication
 * (its "Test" + name rule). The app starts as on the TV: with the cloud stand-in up, the TV's
 * device id set (and its MAC, on a machine with no wired or Wi-Fi interface), and once per
 * process, though Robolectric builds an Application for every test of a class; later tests run on
 * the app as the first one started it.
 */
public class TestUplusApplication extends UplusApplication {
    private static boolean started;

    @Override
    public void onCreate() {
        CloudStandIn.start();
        if (!started) {
            started = true;
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
            if (OSUtil.getMac().isEmpty()) { // a TV has a wired or Wi-Fi interface; a machine without one lends the TV's MAC
                PreferencesUtils.getInstance().init(this);
                PreferencesUtils.getInstance().putString("os_mac", "02:5A:1B:2C:3D:4E");
            }
            super.onCreate();
        }
    }

    /**
     * Logs the stand-in's account in as the login screen does (country Thailand, then the app's
     * UserManager.login) and waits until the app has stored the login: is_login, accessToken,
     * uc_access_token, uc_refresh_token, userId, mobile and password.
     */
    public static void logIn() {
        PreferencesUtils.getInstance().putString("country_code", GatewayRoutes.COUNTRY_CODE);
        UserManager users = UserManager.getInstance(RuntimeEnvironment.getApplication());
        users.setAutoLogin(false);
        String[] outcome = new String[1];
        users.login(GatewayRoutes.COUNTRY_CODE, GatewayRoutes.USERNAME, GatewayRoutes.PASSWORD,
                new ResultHandler<UplusResult>(TestUplusApplication.class) {
                    @Override
                    public void onSuccess(UplusResult result) {
                        outcome[0] = "logged in";
                    }

                    @Override
                    public void onFailure(HDError error, UplusResult result) {
                        outcome[0] = "login failed: " + error;
                    }
                });
        await(() -> outcome[0] != null);
        assertEquals("logged in", outcome[0]);
    }
}

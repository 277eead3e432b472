package com.galdarix.uhome.uplustv.seasia.application;

import android.provider.Settings;

import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.util.OSUtil;

import standin.cloud.CloudStandIn;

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
        // the TV's storage is mounted, where the app's file log goes
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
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
}

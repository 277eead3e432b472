package com.galdarix.uhome.uplustv.seasia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplus.resource.UpResourceEnv;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.application.UplusApplication;
import com.galdarix.uhome.uplustv.seasia.widget.MToast;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.cloud.CloudStandIn;

/** The hidden settings screen: its log and gray switches are stored and the app's next start reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app starts in the test, after an earlier run stored the switches
public class SecretActivityTest {

    @Test
    public void logAndGraySwitchesAreStoredAndTakeEffectOnTheNextStart() throws Exception {
        Application host = RuntimeEnvironment.getApplication();
        PreferencesUtils.getInstance().init(host); // the earlier run, as far as this screen needs it
        MToast.setContext(host);
        SecretActivity secret = Robolectric.buildActivity(SecretActivity.class).setup().get();
        secret.findViewById(R.id.chk_log).performClick();
        secret.findViewById(R.id.chk_gray).performClick();
        assertTrue(PreferencesUtils.getInstance().getBoolean("secret_log", false));
        assertTrue(PreferencesUtils.getInstance().getBoolean("secret_gray", false));

        CloudStandIn.start();
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        UplusApplication next = new UplusApplication(); // the next start: the system attaches the app, then creates it
        Method attach = Application.class.getDeclaredMethod("attach", Context.class);
        attach.setAccessible(true);
        attach.invoke(next, host.getBaseContext());
        assertFalse(com.galdarix.uhome.upcloud.Log.isDebug());
        next.onCreate();

        assertTrue(com.galdarix.uhome.upcloud.Log.isDebug());
        assertEquals(UpResourceEnv.SE_ASIA_GRAY, UpResourceInjection.getInstance().getUpResourceEnv());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(4, ((RecyclerView) login.findViewById(R.id.list_dropdown)).getAdapter().getItemCount()); // China first
    }
}

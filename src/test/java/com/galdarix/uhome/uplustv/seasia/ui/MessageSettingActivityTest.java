/*
 * Checks the device push switch on the message settings screen after a login. With the cloud up, a
 * click sets status 0 on the cloud and clears the stored remind_device flag,
 * RemindUtil.pushFlags[1] and the checkbox. While GatewayRoutes reports the service down, a click
 * leaves the box checked at first and shows the failure toast, and everything ends still off.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

import static com.galdarix.uhome.uplus.multiscreen.MultiScreenInjectionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.util.RemindUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.GatewayRoutes;

/** The message settings from the mine tab: three push switches kept on the cloud and on the TV. */
@RunWith(RobolectricTestRunner.class)
public class MessageSettingActivityTest {

    @Test
    public void aToggledSwitchIsSetOnTheCloudAndStoredAndARefusedOneShowsItsMessageAndTurnsBack() {
        Remote.logIn(RuntimeEnvironment.getApplication());
        // The screen is built only after the stored flag is true, so the checkbox starts checked.
        await(() -> PreferencesUtils.getInstance().getBoolean("remind_device", false)); // the login read the switches
        MessageSettingActivity settings = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        CheckBox device = settings.findViewById(R.id.chk_msg_device);
        assertTrue(device.isChecked());

        settings.findViewById(R.id.menu_two).performClick();
        // Clicking menu_two toggles chk_msg_device. The wait covers both the cloud's stored status
        // and pushFlags[1], the in-memory copy, before the stored preference is read.
        await(() -> Integer.valueOf(0).equals(GatewayRoutes.switchStatus("remind_device")) && !RemindUtil.pushFlags[1]);
        assertFalse(PreferencesUtils.getInstance().getBoolean("remind_device", true));
        assertFalse(device.isChecked());

        GatewayRoutes.serviceDown(true);
        try {
            settings.findViewById(R.id.menu_two).performClick();
            // The box shows the new state at once, before any reply comes; the refusal later turns
            // it back.
            assertTrue(device.isChecked());
            await(() -> settings.getString(R.string.info_warn_fail).equals(Remote.toast()));
        } finally {
            // The service is restored in finally, so a failed wait does not leave it down for
            // later tests in this process.
            GatewayRoutes.serviceDown(false);
        }
        assertFalse(device.isChecked());
        assertFalse(RemindUtil.pushFlags[1]);
        assertEquals(Integer.valueOf(0), GatewayRoutes.switchStatus("remind_device"));
    }
}

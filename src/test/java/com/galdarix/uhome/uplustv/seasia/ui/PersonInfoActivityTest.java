/*
 * Covers the profile screen's logout in two cases. With the cloud up, the screen shows the
 * account's name, a 96-pixel-wide photo and the phone number with a +66 prefix. Confirming logout
 * then posts the logout path, clears is_login and accessToken, and empties DeviceManager's card
 * list. The screen finishes and starts LoginActivity in a new, cleared task. With the service
 * down, confirming shows the logout_failure toast, and both the login and the screen stay in
 * place.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

import static com.galdarix.uhome.uplus.multiscreen.MultiScreenInjectionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.manager.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudStandIn;
import standin.cloud.GatewayRoutes;

/** The profile from the mine tab: the user's name, phone and picture, and the logout. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {

    @Test
    public void profileShowsTheUserAndLogoutClearsTheLoginReleasesTheDevicesAndOpensLogin() {
        Remote.logIn(RuntimeEnvironment.getApplication());
        // Loads the cached cards and then the full list, so the later empty check proves that
        // logout emptied a list that had been filled.
        DeviceManager.getInstance().getAllCacheDevCardList(cached -> DeviceManager.getInstance().getAllDevCardList(null)); // as the main screen
        await(() -> !DeviceManager.getInstance().getDevCardList().isEmpty());

        PersonInfoActivity person = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        TextView name = person.findViewById(R.id.person_name_id);
        ImageView photo = person.findViewById(R.id.person_photo_id);
        await(() -> name.getText().toString().equals(GatewayRoutes.NAME) && photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 96); // the stand-in's picture, not the default one
        // The phone text is the username after the prefix "+66 ", including the space.
        assertEquals("+66 " + GatewayRoutes.USERNAME, ((TextView) person.findViewById(R.id.person_phone_id)).getText().toString());

        person.findViewById(R.id.fl_logout).performClick();
        // The first click only opens the confirm dialog; the logout request waits for btnConfirm.
        assertEquals(person.getString(R.string.logout_confirm),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        await(person::isFinishing);
        Intent next = shadowOf(person).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly these two, so LoginActivity starts in a new task with the
        // earlier screens cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(CloudStandIn.received().stream().anyMatch(r -> r.path.equals("/uplussea/accounts/v1/user/logout")));
        assertFalse(PreferencesUtils.getInstance().getBoolean("is_login", true));
        assertEquals("", PreferencesUtils.getInstance().getString("accessToken", ""));
        assertTrue(DeviceManager.getInstance().getDevCardList().isEmpty());
    }

    @Test
    public void aLogoutTheCloudRefusesShowsItsMessageAndKeepsTheLogin() {
        Remote.logIn(RuntimeEnvironment.getApplication());
        PersonInfoActivity person = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        GatewayRoutes.serviceDown(true);
        try {
            person.findViewById(R.id.fl_logout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
            // The failure is seen only through the toast, whose text Remote.toast finds as the
            // first TextView inside the toast's view.
            await(() -> person.getString(R.string.logout_failure).equals(Remote.toast()));
        } finally {
            GatewayRoutes.serviceDown(false);
        }
        // Checked after the service is back up, so these assertions see the state that the refused
        // logout left behind.
        assertFalse(person.isFinishing());
        assertTrue(PreferencesUtils.getInstance().getBoolean("is_login", false));
    }
}

/*
 * Walks the logged-in main screen with remote keys. RIGHT moves through each tab, and each tab's
 * fragment must become the visible one; DOWN and CENTER then start the help screen. Six CENTER
 * presses on the tab start the secret screen. LEFT presses return to SmartHome, where clicking a
 * water card jumps to the Device tab. Visibility is read by fragment tag from the support fragment
 * manager, and started screens are read from Robolectric's queue of started intents.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

import static com.galdarix.uhome.uplus.multiscreen.MultiScreenInjectionTest.await;
import static com.galdarix.uhome.uplustv.seasia.ui.Remote.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.widget.life.WaterSelectedCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen after login: its five tabs, the smart-home cards and help. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Tags in the tab strip's order from left to right. Index 0 is the tab that is focused first,
     * so the RIGHT loop starts at 1.
     */
    private static final String[] TABS = {"SmartHome", "Device", "Message", "My", "Help"};

    @Test
    public void tabsShowTheirScreensTheCardsSwitchAndJumpHelpOpensAndSixClicksOpenTheSecretScreen() {
        Remote.logIn(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(main, KeyEvent.KEYCODE_DPAD_UP); // from the tab strip's frame to the current tab
        for (int i = 1; i < TABS.length; i++) {
            press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertTrue(TABS[i], shown(main, TABS[i]));
        }
        press(main, KeyEvent.KEYCODE_DPAD_DOWN);
        press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        press(main, KeyEvent.KEYCODE_DPAD_UP);
        // The queue must still be empty before each click, so the secret screen opens on the sixth
        // click and no earlier. At 310 ms per press, the six presses take a little under 2 s.
        for (int i = 0; i < 6; i++) { // within 3 s
            assertNull(shadowOf(main).getNextStartedActivity());
            press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        }
        assertEquals(SecretActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // TABS.length - 1 gives four LEFT presses, which walk from Help back to SmartHome.
        for (int i = 0; i < TABS.length - 1; i++) {
            press(main, KeyEvent.KEYCODE_DPAD_LEFT);
        }
        assertTrue(shown(main, "SmartHome"));
        TextView airConditioner = main.findViewById(R.id.tvAirConditionerStatus);
        // The cards are used only once the air-conditioner status is shown and reads the online
        // string.
        await(() -> airConditioner.isShown() && airConditioner.getText().toString().equals(main.getString(R.string.online)));

        press(main, KeyEvent.KEYCODE_DPAD_DOWN);
        press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Focus is read from the decor view, so if the focused view is not the water card, the
        // assertion message names the view that holds it.
        View card = main.getWindow().getDecorView().findFocus();
        assertTrue(String.valueOf(card), card instanceof WaterSelectedCardView);
        press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(shown(main, "Device"));
    }

    /**
     * Returns false both when no fragment has the tag yet and when one is added but not visible.
     */
    private static boolean shown(MainActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }
}

/*
 * Checks that a power change reported by the air conditioner becomes a reminder toast, a stored
 * push message for the current user and an entry in the main screen's message tab. Each test
 * starts from deviceTab, flips the device's onOffStatus through switchPower and then polls toasts
 * and Persistence. RemindUtil.pushFlags is static, so the test that sets the do-not-disturb flag
 * clears it again in finally.
 */
package com.galdarix.uhome.uplustv.seasia.ui.fragment;

import static com.galdarix.uhome.uplus.multiscreen.MultiScreenInjectionTest.await;
import static com.galdarix.uhome.uplustv.seasia.ui.fragment.MainDeviceFragmentTest.deviceTab;
import static com.galdarix.uhome.uplustv.seasia.ui.fragment.MainDeviceFragmentTest.string;
import static com.galdarix.uhome.uplustv.seasia.ui.fragment.MainDeviceFragmentTest.toasts;
import static com.galdarix.uhome.uplustv.seasia.ui.fragment.MainDeviceFragmentTest.write;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static start.Start.texts;

import android.net.Uri;
import android.view.View;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.database.DbProvider;
import com.galdarix.uhome.uplustv.seasia.database.Persistence;
import com.galdarix.uhome.uplustv.seasia.database.UplusContract;
import com.galdarix.uhome.uplustv.seasia.manager.UserManager;
import com.galdarix.uhome.uplustv.seasia.ui.MainActivity;
import com.galdarix.uhome.uplustv.seasia.util.RemindUtil;
import com.galdarix.uhome.uplustv.seasia.widget.SimpleTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.DeviceWorld;

/** Device reports of a logged-in user's devices become reminders, stored messages and the message tab's list. */
@RunWith(RobolectricTestRunner.class)
public class MainMessageFragmentTest {
    private static final String AIR_CONDITIONER = "0007A8C10001";

    @Test
    public void powerReportMakesAReminderAndAMessageThatTheMessageTabLists() {
        MainActivity main = deviceTab();
        String reminder = switchPower();
        // The appended space makes the reminder match only as whole words: "X on" matches "X on
        // 24" but not "X online".
        await(() -> toasts().stream().anyMatch(toast -> (toast + " ").startsWith(reminder + " "))); // with the temperatures when on
        await(() -> stored(reminder)); // the message is stored on an io thread, after the toast

        ((SimpleTabLayout) main.findViewById(R.id.simpleTabLayout)).setItemFocusableByIndex(2, true);
        View screen = main.getWindow().getDecorView();
        // Each row of the list is expected to end in " | " followed by the reminder.
        await(() -> texts(screen).contains(" | " + reminder));
        assertFalse(texts(screen).contains(string(R.string.no_message)));
    }

    @Test
    public void notDisturbHoldsTheReminderBackButKeepsTheMessage() {
        deviceTab();
        RemindUtil.pushFlags[0] = true; // as the message settings screen sets it
        try {
            // Counts the toasts so far, so only the ones after the switch are checked.
            int shown = toasts().size();
            String reminder = switchPower();
            // The message is stored after the toast would be shown, so once it is stored any toast
            // has already appeared.
            await(() -> stored(reminder));
            assertTrue(toasts().subList(shown, toasts().size()).stream().noneMatch(toast -> (toast + " ").startsWith(reminder + " ")));
        } finally {
            RemindUtil.pushFlags[0] = false;
        }
    }

    @Test
    public void messageTabShowsItsEmptyViewWithoutMessages() {
        MainActivity main = deviceTab();
        // Deletes every home_msg row of the current user through the content provider, so the tab
        // has nothing to list.
        RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.parse("content://" + DbProvider.AUTHORITY + "/home_msg"),
                UplusContract.HomeMessage.MSG_USER_ID + "=?", new String[] {user()});
        ((SimpleTabLayout) main.findViewById(R.id.simpleTabLayout)).setItemFocusableByIndex(2, true);
        // The empty view's text must be the last text on the screen, right after "Help".
        await(() -> texts(main.getWindow().getDecorView()).endsWith("Help | " + string(R.string.no_message)));
    }

    /** Switches the air conditioner on or off at the device; the reminder that gives. */
    private static String switchPower() {
        boolean on = Boolean.parseBoolean(DeviceWorld.get(AIR_CONDITIONER).attributes.get("onOffStatus"));
        write(AIR_CONDITIONER, "onOffStatus", String.valueOf(!on));
        // Switching off gives the off reminder and switching on the on reminder, with the device
        // name filled into the format.
        return String.format(string(on ? R.string.remind_device_off : R.string.remind_device_on), "Air conditioner");
    }

    private static boolean stored(String message) {
        // Matches the title exactly against the user's stored push messages.
        return Persistence.getInstance().getPushMsgList(user()).stream().anyMatch(info -> message.equals(info.getTitle()));
    }

    private static String user() {
        return UserManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentUser().getId();
    }
}

/*
 * Drives the main screen with remote keys after a login through Remote.logIn. Back raises the exit
 * dialog, and Cancel dismisses it with the activity still running. A second Back followed by
 * Confirm leaves the activity finishing.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

import static com.galdarix.uhome.uplustv.seasia.ui.Remote.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.galdarix.uhome.uplustv.seasia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's exit dialog; confirming it releases the app's UI, so it runs in a process of its own. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityExitTest {
    @Test
    public void backAsksToExitCancelStaysAndConfirmClosesTheApp() {
        Remote.logIn(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // UP comes before Back so that the current tab holds the focus. Remote.press sleeps 310 ms
        // before each key, so the main screen does not drop either press.
        press(main, KeyEvent.KEYCODE_DPAD_UP);
        press(main, KeyEvent.KEYCODE_BACK);
        // getLatestDialog returns the most recently shown dialog, so it is read right after Back,
        // before any other dialog can appear.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.exit_uhome), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // A fresh dialog is fetched because the cancelled one was dismissed; the second Back must
        // raise the exit dialog again before Confirm can be clicked.
        press(main, KeyEvent.KEYCODE_BACK);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(main.isFinishing());
    }
}

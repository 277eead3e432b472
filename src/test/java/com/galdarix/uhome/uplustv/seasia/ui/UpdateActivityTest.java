/*
 * Drives the update flow from WelcomeActivity's version check. updateScreen publishes a release
 * through ReleaseRoutes, clears UIUtil.hasCheckedVersion, and waits for the welcome screen to
 * start UpdateActivity; it then builds that screen from the same intent. The tests cover the
 * title, the numbered release notes and the Later button. They also cover a download that pauses,
 * resumes and installs through a FileProvider content URI, and a download cut at 300000 bytes that
 * resumes with a Range request.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

import static com.galdarix.uhome.usdk.base.message.MessageChannelTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudStandIn;
import standin.cloud.ReleaseRoutes;

/** A newer release that the version check finds: the update screen, its download and the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    /** Each test has its own external cache dir; the process's FileProvider keeps the first one's roots. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reflection reaches FileProvider's private static field, so clearing its map makes the
        // next content URI come from this test's roots.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void theNewVersionIsShownAndLaterGoesOnToLogin() throws Exception {
        UpdateActivity update = updateScreen().get();
        assertEquals("Version 2.0.0 is available", text(update, R.id.tv_update_title));
        // Each numbered item in "1.Faster device list 2.New reminders" goes on its own line ending
        // in a newline. The space before the first newline is the one that came before "2." in the
        // notes.
        assertEquals("1.Faster device list \n2.New reminders\n", text(update, R.id.tv_update_content));

        // This button is Later: it starts LoginActivity and finishes the update screen.
        update.findViewById(R.id.btn_main_pause_update_id).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        assertTrue(update.isFinishing());
    }

    @Test
    public void aDecimalInsideAnItemKeepsTheItemWhole() throws Exception {
        UpdateActivity update = updateScreen("1.Supports 2.4 GHz Wi-Fi 2.New reminders").get();
        // The notes hold "2.4" as well as "2.New", and only the latter starts a new line, so "2.4
        // GHz" stays inside item 1.
        assertEquals("1.Supports 2.4 GHz Wi-Fi \n2.New reminders\n", text(update, R.id.tv_update_content));
    }

    @Test
    public void theDownloadPausesResumesAndInstallsThroughTheFileProvider() throws Exception {
        UpdateActivity update = updateScreen().get();
        Button button = update.findViewById(R.id.btn_main_update_id);
        // The file name carries the published version 2.0.0 and sits in the activity's external
        // cache dir.
        File apk = new File(update.getExternalCacheDir(), "UplusTV-2.0.0.apk");
        button.performClick();
        // Waiting for both the Cancel label and some bytes on disk means the download is under way
        // before it is paused.
        await(() -> "Cancel".equals(button.getText().toString()) && apk.length() > 0);

        button.performClick(); // pause
        await(() -> "Continue".equals(button.getText().toString()));
        // The length is recorded while paused, and after one second of real time it must not have
        // changed.
        long paused = apk.length();
        Thread.sleep(1000);
        assertEquals("the download went on while paused", paused, apk.length());

        button.performClick(); // resume
        // The same button reads Update, Cancel, Continue and Install as the download moves through
        // its stages.
        await(() -> "Install".equals(button.getText().toString()));
        assertEquals("Downloaded 100%", text(update, R.id.progress_number_id));
        // The finished file must equal the published package byte for byte.
        assertArrayEquals(ReleaseRoutes.packageBytes(), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI combines the FileProvider authority, the apk path name and the file name; the
        // read grant lets the installer open it.
        assertEquals("content://com.galdarix.uhome.uplustv.seasia.fileProvider/apk/UplusTV-2.0.0.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aBrokenDownloadShowsItsMessageAndUpdateAgainGoesOnFromTheBytesThere() throws Exception {
        UpdateActivity update = updateScreen().get();
        Button button = update.findViewById(R.id.btn_main_update_id);
        File apk = new File(update.getExternalCacheDir(), "UplusTV-2.0.0.apk");
        // dropOnce(300_000) cuts the next package download after 300000 bytes, which the length
        // check below confirms.
        ReleaseRoutes.dropOnce(300_000);
        // The count is taken before the click, so the wait below sees only a toast shown after it.
        int toasts = ShadowToast.shownToastCount();
        button.performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("The download failed", toastText((ViewGroup) ShadowToast.getLatestToast().getView()));
        assertEquals("Update", button.getText().toString());
        assertEquals(300_000, apk.length());

        button.performClick();
        await(() -> "Install".equals(button.getText().toString()));
        // The resumed request asks for bytes from 300000 onward, the length already on disk, and
        // the finished file must still match the package.
        assertTrue(CloudStandIn.received().stream().anyMatch(r -> "bytes=300000-1048576".equals(r.header("Range"))));
        assertArrayEquals(ReleaseRoutes.packageBytes(), Files.readAllBytes(apk.toPath()));
    }

    /** The launcher screen's version check finds the published release and opens the update screen. */
    private static ActivityController<UpdateActivity> updateScreen() throws Exception {
        return updateScreen("1.Faster device list 2.New reminders");
    }

    private static ActivityController<UpdateActivity> updateScreen(String notes) throws Exception {
        ReleaseRoutes.publish("2", "2.0.0", notes);
        // The flag is static and may still be true from an earlier check in this process; it is
        // cleared so the welcome screen runs the check again.
        UIUtil.hasCheckedVersion = false;
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The intent goes into an array because a lambda can assign only through an effectively
        // final reference. It is kept because getNextStartedActivity removes it from the queue.
        await(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        assertEquals(UpdateActivity.class.getName(), next[0].getComponent().getClassName());
        // Building UpdateActivity from that intent passes on any extras that the welcome screen
        // set.
        return Robolectric.buildActivity(UpdateActivity.class, next[0]).setup();
    }

    /**
     * Returns the first direct TextView child, or null. Unlike Remote.toast, it does not search
     * deeper nesting.
     */
    private static String toastText(ViewGroup toast) {
        for (int i = 0; i < toast.getChildCount(); i++) {
            if (toast.getChildAt(i) instanceof TextView) {
                return ((TextView) toast.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    private static String text(UpdateActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

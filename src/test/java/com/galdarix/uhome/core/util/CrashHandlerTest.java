/*
 * Checks that an exception left uncaught on a plain thread ends up in the file log. The test gets
 * the application first, and then a worker thread dies throwing an IllegalStateException that
 * carries a unique marker. It waits until the log file contains both the handler's line and the
 * exception's text. logged finds the log file by reading XLog's printers through reflection.
 */
package com.galdarix.uhome.core.util;

import static com.galdarix.uhome.usdk.base.message.MessageChannelTest.await;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The crash handler and the file log that the app's start sets up for the rest of the run. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionIsRecordedInTheFileLog() throws Exception {
        // Gets the application, so the app's start has set up the handler and the log before the
        // worker throws.
        RuntimeEnvironment.getApplication();
        // The random marker keeps text left in the same log file by earlier runs from matching.
        String marker = "crash-" + UUID.randomUUID();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException(marker);
        }, "worker");
        worker.start();
        worker.join();
        // The log is written after the thread dies, so the test waits until both lines appear
        // rather than checking once.
        await(() -> logged("E/CrashHandler: uncaught exception in worker") && logged("java.lang.IllegalStateException: " + marker));
    }

    /** The file log that the start set XLog up with, as its file printer names it. */
    private static boolean logged(String text) {
        // Reads XLog's private printer list by field name; renaming those fields breaks this
        // lookup.
        for (Printer printer : (Printer[]) ReflectionHelpers.getField(ReflectionHelpers.getStaticField(XLog.class, "sPrinter"), "printers")) {
            if (printer instanceof FilePrinter) {
                try {
                    Path log = Paths.get((String) ReflectionHelpers.getField(printer, "folderPath"), "uplusTv.log");
                    // A log file that does not exist yet counts as not logged, so the wait goes
                    // on.
                    return Files.exists(log) && new String(Files.readAllBytes(log), StandardCharsets.UTF_8).contains(text);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        // Fails at once when no FilePrinter is set up.
        throw new AssertionError("no file log");
    }
}

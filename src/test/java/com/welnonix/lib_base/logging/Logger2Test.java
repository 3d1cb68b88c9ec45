/*
 * Tests Logger2 through its static API and its file handler. The first test checks that the
 * listener hears errors whether or not logging is enabled, and info lines only once it is enabled.
 * It also checks that enabled lines reach the CSV file. The second test drives
 * FileLogWriter.LogWriteHandler directly to check rotation and pruning. tearDown resets the static
 * enabled flag and listener so they cannot leak into other tests.
 */
package com.welnonix.lib_base.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Logger2: lines reach the rotating CSV files; the listener hears errors always, info only when enabled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Logger2Test {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Logger2 state is static and outlives a test instance, so it is reset here.
        Logger2.setEnabled(false);
        Logger2.setLogListener(null);
    }

    @Test
    public void linesReachTheFileAndTheListener() throws Exception {
        File dir = Files.createTempDirectory("log").toFile();
        List<String> heard = new ArrayList<>();
        Logger2.setEnabled(false);
        Logger2.setLogListener((format, args) -> heard.add(String.format(format, args)));

        // While logging is disabled the info line is not passed to the listener but the error is,
        // leaving exactly one entry.
        Logger2.logInfo("not enabled %s", 1);
        Logger2.logError("disabled error %s", 2);
        assertEquals(1, heard.size());

        Logger2.init(context, dir.getPath(), 1, 3);
        Logger2.setEnabled(true);
        Logger2.info("hello %s", "pen");
        File file = new File(dir, Logger2.fileName + "_0.csv");
        // The file is polled for up to 100 × 50 ms, because it is not yet written when info
        // returns.
        for (int i = 0; i < 100 && !(file.exists() && file.length() > 0); i++) {
            Thread.sleep(50);
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The line is comma-separated; the check skips the first field and matches the level, the
        // "logs" field and the formatted message.
        assertTrue(text, text.contains(",INFO,logs,hello pen\n"));
        // Index 1, because index 0 holds the error logged while disabled.
        assertEquals("hello pen", heard.get(1));
    }

    @Test
    public void fullFileMovesToTheNextAndOldestIsDropped() throws Exception {
        File dir = Files.createTempDirectory("log").toFile();
        // Built on the main looper but driven by calling handleMessage directly, so every write is
        // synchronous.
        FileLogWriter.LogWriteHandler handler =
                new FileLogWriter.LogWriteHandler(Looper.getMainLooper(), context, dir.getPath(), 10, 2);
        for (int i = 0; i < 3; i++) {
            // Each 12-byte line exceeds the limit of 10 given above, so each write ends up in the
            // next index. The third file then exceeds the count of 2, and logs_0 is deleted; this
            // is why only logs_1 and logs_2 remain.
            handler.handleMessage(Message.obtain(handler, 4, "0123456789-" + i));
            // Gives the files distinct, increasing modification times (1e6, 2e6, 3e6 ms), so which
            // file is oldest is unambiguous.
            new File(dir, "logs_" + i + ".csv").setLastModified(1_000_000L * (i + 1));
        }
        assertFalse(new File(dir, "logs_0.csv").exists());
        assertTrue(new File(dir, "logs_1.csv").exists());
        assertEquals("0123456789-2",
                new String(Files.readAllBytes(new File(dir, "logs_2.csv").toPath()), StandardCharsets.UTF_8));
        assertEquals(2, dir.listFiles().length);
    }
}

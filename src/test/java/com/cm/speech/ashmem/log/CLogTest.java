/*
 * Runs CLog against LogUploadServer, after init with an app name and version and a show level of
 * INFO. It logs at three levels, then checks what reached logcat, the text the server received for
 * the exception file, and that the local file is gone once posted. Each wait polls for up to five
 * seconds, since the upload finishes after the u call returns.
 */
package com.cm.speech.ashmem.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.LogUploadServer;

/** CLog: levels reach logcat; "u" lines also go to the exception file, which is posted to the log centre. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CLogTest {

    @After
    public void tearDown() {
        // Resets to VERBOSE so later tests see every level.
        CLog.setShowLevel(Log.VERBOSE);
    }

    @Test
    public void uploadLineReachesLogcatTheFileAndTheLogCentre() throws Exception {
        LogUploadServer.start();
        File received = new File(LogUploadServer.DIR, "etoolc/7/exception.log.0");
        // A file left from an earlier run would end the wait loop at once.
        received.delete();
        Context context = RuntimeEnvironment.getApplication();
        CLog.init(context, "etoolc", "7");
        CLog.setShowLevel(Log.INFO);

        CLog.d("asr", "hidden below the show level");
        CLog.w("asr", "socket slow");
        CLog.u("exception", "socket closed");

        // Only the w line counts here, because d is below the INFO show level.
        assertEquals(1, ShadowLog.getLogsForTag("asr").size());
        assertEquals(Log.ASSERT, ShadowLog.getLogsForTag("exception").get(0).type);
        File local = new File(context.getFilesDir(), "exception.log.0");
        for (int i = 0; i < 100 && !received.exists(); i++) {
            Thread.sleep(50);
        }
        String text = new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8);
        // The line holds the level letter A and the tag, then the calling file and method.
        assertTrue(text, text.contains(" A/exception | CLogTest.java.uploadLineReachesLogcatTheFileAndTheLogCentre:"));
        assertTrue(text, text.endsWith(" socket closed\n"));
        for (int i = 0; i < 100 && local.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse("posted file is removed", local.exists());
    }
}

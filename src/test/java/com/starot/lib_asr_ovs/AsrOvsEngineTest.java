/*
 * Tests AsrOvsEngine end to end. setUp starts AsrServer, binds the recognition service through
 * SpeechRecognizerTest, then registers a listener, so each test begins with a working service.
 * Each test drives the engine with startByType and sendAudio, or feeds it events through
 * dispatchEvent. Results and errors both land in the one shared results list. awaitResult pumps
 * the main looper until the first entry appears, and the assertions then compare the whole list as
 * a string.
 */
package com.starot.lib_asr_ovs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.cm.speech.asr.Er;
import com.cm.speech.asr.SpeechRecognizerTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AsrServer;

/** The app's recognition as StudyAct drives it: device packets in, the final result out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsrOvsEngineTest {

    private final List<String> results = new ArrayList<>();
    private final List<String[]> nbests = new ArrayList<>();
    private final AsrOvsEngine engine = new AsrOvsEngine();

    @Before
    public void setUp() throws Exception {
        AsrServer.start();
        SpeechRecognizerTest.bindRecognitionService();
        engine.setOnAsrRecordOvsListener(new AsrOvsEngine.RecordOvsListener() {
            @Override
            public void onResult(String sid, String srcText, String seResult, String[] nbest) {
                // Source text and seResult are joined with "|" so that one string assertion checks
                // both, e.g. "hello world|hello world".
                results.add(srcText + "|" + seResult);
                nbests.add(nbest);
            }

            @Override
            public void onError(int errorCode, String sid) {
                // Errors share the list with results, so an unexpected error fails the same
                // assertion that expects a result.
                results.add("error " + errorCode + " " + sid);
            }
        });
    }

    /**
     * Runs at most 1000 rounds of idling the main looper and sleeping 10 ms, about 10 s in all. It
     * stops at the first entry of either kind and does not fail on timeout; the assertion that
     * follows does.
     */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void devicePacketsGiveFinalResult() throws Exception {
        engine.startByType(2);
        // sent at once, before the service has bound: they wait for it
        engine.sendAudio(false, "hello ".getBytes(), 0);
        engine.sendAudio(true, "world".getBytes(), 1);
        awaitResult();

        assertEquals("[hello world|hello world]", results.toString());
        assertArrayEquals(new String[]{"hello world"}, nbests.get(0));
    }

    @Test
    public void restartDropsWhatWasHeard() throws Exception {
        engine.startByType(1);
        engine.sendAudio(false, "wrong ".getBytes(), 0);
        // The assertion expects only "right", so the "wrong " bytes sent before this restart must
        // not reach the result.
        AsrOvsUtil.getInstance().restartRecognition();
        engine.sendAudio(true, "right".getBytes(), 0);
        awaitResult();
        // Waits and idles once more after the first result, so that a late second entry would
        // still be caught by the exact-list assertion.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[right|right]", results.toString());
    }

    @Test
    public void engineEventsGiveTheSdkErrorCodes() {
        Bundle failed = new Bundle();
        failed.putString("sid", "s9");
        // No waiting is needed: the events are asserted right after dispatchEvent returns. A null
        // bundle still gives an error, with a null sid, and the partial event adds nothing, so
        // only two entries result.
        engine.dispatchEvent(Er.EVENT_ERROR_TYPE, failed);
        engine.dispatchEvent(Er.EVENT_SPEECH_TIMEOUT, null);
        engine.dispatchEvent(Er.EVENT_SPEECH_PARTIAL, failed);

        // EAIError.convert maps these codes to the prompts the device plays
        assertEquals("[error 150 s9, error 170 null]", results.toString());
    }
}

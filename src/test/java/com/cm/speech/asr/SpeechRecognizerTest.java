/*
 * Runs the speech recognition engine end to end under Robolectric against a local recognition
 * server, recording each callback's event type and Bundle. Each test starts listening, waits for
 * the ready event, feeds audio through onReceiveData and then polls for the events it expects. The
 * recognised text mirrors the audio sent, either as a duration or as the bytes themselves read as
 * ASCII. The last test instead expects the error event for an address nothing answers.
 */
package com.cm.speech.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cm.speech.ASRContext;
import com.cm.speech.ASREngine;
import com.cm.speech.EnvironmentConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.AsrServer;

/** The recognition engine against the stand-in server: events in order, or the failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeechRecognizerTest {

    /**
     * Parallel to bundles: entry i of both lists is one callback, so an event's Bundle is found by
     * the event's index here.
     */
    private final List<Integer> events = new ArrayList<>();
    private final List<Bundle> bundles = new ArrayList<>();
    private ASREngine engine;

    @Before
    public void setUp() throws Exception {
        // The server and the service binding are both set up before the engine exists, so the
        // engine's bind can resolve.
        AsrServer.start();
        bindRecognitionService();
        engine = new ASREngine(RuntimeEnvironment.getApplication(), (type, bundle) -> {
            events.add(type);
            bundles.add(bundle);
        });
    }

    @After
    public void tearDown() {
        // Cancels any session still running so it cannot deliver events into the next test.
        engine.cancel();
        // Resets ASRContext's server address, because two tests point the engine at other
        // addresses.
        ASRContext.setServerUrl(null);
    }

    /** The host binds the service; under Robolectric the test hands the service's binder over. */
    public static void bindRecognitionService() {
        // Public and static because the lesson tests reuse it. Robolectric does not start a real
        // binding, so the shadow maps this intent to the service's component and its binder, and a
        // later bindService for the same intent receives that binder.
        Application app = RuntimeEnvironment.getApplication();
        SpeechRecognitionService service = Robolectric.setupService(SpeechRecognitionService.class);
        Intent intent = new Intent(app, SpeechRecognitionService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SpeechRecognitionService.class), service.onBind(intent));
    }

    private Intent intent() {
        // The same address serves as both url and h2url.
        String url = EnvironmentConfig.AsrConfig.getAsrUrl();
        return new Intent().putExtra("url", url).putExtra("h2url", url).putExtra("pid", "10000");
    }

    /**
     * Polls up to 1000 times with 10 ms sleeps, about 10 s in all. Each pass idles the main looper
     * so that posted callbacks run. It returns the Bundle of the first event of that type, not the
     * latest.
     */
    private Bundle awaitEvent(int type) throws InterruptedException {
        for (int i = 0; i < 1000 && !events.contains(type); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("event " + type + " in " + events, events.contains(type));
        return bundles.get(events.indexOf(type));
    }

    @Test
    public void audioOfferedGivesPartialAndFinalResults() throws Exception {
        engine.startListening(intent());
        awaitEvent(Er.EVENT_SPEECH_READY);
        // Sends four 2000-byte chunks with index i. Chunks 0 to 2 carry flag 1 and the last
        // carries flag 2. The begin event's index 0 and the end event's index 3 below show where
        // the utterance starts and stops.
        for (int i = 0; i < 4; i++) {
            engine.onReceiveData(i == 3 ? 2 : 1, i, new byte[2000], 2000);
        }
        Bundle result = awaitEvent(Er.EVENT_SPEECH_RESULTS);

        // The 4 × 2000 = 8000 bytes are reported as 250 ms, so the test expects 32 bytes per
        // millisecond.
        assertEquals("250 ms of audio", result.getStringArrayList("results_recognition").get(0));
        Bundle partial = awaitEvent(Er.EVENT_SPEECH_PARTIAL);
        assertEquals("200 ms of audio", partial.getStringArrayList("results_recognition").get(0));
        // The partial and final results must belong to the same session id.
        assertEquals(result.getString("sid"), partial.getString("sid"));
        assertEquals(0, awaitEvent(Er.EVENT_SPEECH_BEGIN).getInt("index"));
        assertEquals(3, awaitEvent(Er.EVENT_SPEECH_END).getInt("index"));
        assertTrue(events.indexOf(Er.EVENT_SPEECH_READY) < events.indexOf(Er.EVENT_SPEECH_BEGIN));
        assertTrue(events.indexOf(Er.EVENT_SPEECH_PARTIAL) < events.indexOf(Er.EVENT_SPEECH_RESULTS));
    }

    @Test
    public void anUtteranceLongerThanTheBufferIsSentWhole() throws Exception {
        engine.startListening(intent());
        awaitEvent(Er.EVENT_SPEECH_READY);
        // 3 s of audio offered at once, more than the decoder's buffer holds before it is read
        byte[] speech = new byte[96000];
        for (int i = 0; i < speech.length; i++) {
            speech[i] = (byte) ('a' + i / 1000 % 26);
        }
        // One call carries the whole utterance with the final flag 2.
        engine.onReceiveData(2, 0, speech, speech.length);

        Bundle result = awaitEvent(Er.EVENT_SPEECH_RESULTS);
        assertEquals(new String(speech, StandardCharsets.US_ASCII), result.getStringArrayList("results_recognition").get(0));
    }

    @Test
    public void aServerAddressWithoutAPortTakesTheSchemesPort() throws Exception {
        // The address has no port, so the connection must fall back to the http scheme's port for
        // the five bytes to come back as "hello".
        engine.setServerUrl("http://asr.example/asr");
        engine.startListening(intent());
        awaitEvent(Er.EVENT_SPEECH_READY);
        engine.onReceiveData(2, 0, "hello".getBytes(), 5);

        assertEquals("hello", awaitEvent(Er.EVENT_SPEECH_RESULTS).getStringArrayList("results_recognition").get(0));
    }

    @Test
    public void unreachableServerGivesNetworkError() throws Exception {
        // Port 1 on this host gets no answer, so the session must end in an error event instead of
        // results.
        engine.setServerUrl("http://asr.example:1/asr");
        engine.startListening(intent());
        awaitEvent(Er.EVENT_SPEECH_READY);
        engine.onReceiveData(2, 0, "hello".getBytes(), 5);

        Bundle error = awaitEvent(Er.EVENT_ERROR_TYPE);
        // 12: server network socket error
        assertEquals(12, error.getInt("asr_error_main_id"));
        // Even a failed session reports a non-empty session id.
        assertTrue(error.getString("sid").length() > 0);
    }
}

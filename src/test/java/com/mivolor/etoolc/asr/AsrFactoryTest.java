/*
 * Checks AsrFactory's OVS path as the study screens use it: initEngine makes the engine, the
 * listener set on getEngine gets results, and writeAudio passes bytes with a last-packet flag and
 * an index. AsrServer and the bound recognition service turn the written bytes into text, and each
 * listener call is added to heard. The second test shows a new initEngine drops audio written
 * before it, and audio written as BING never reaches the OVS listener.
 */
package com.mivolor.etoolc.asr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cm.speech.asr.SpeechRecognizerTest;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.starot.lib_asr_ovs.AsrOvsEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AsrServer;

/** Recognition as the study screens call it: initEngine, their listener on the engine, the device's packets. */
@RunWith(RobolectricTestRunner.class)
public class AsrFactoryTest {

    /**
     * Synchronized because results can be added from a thread other than the test's.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        AsrServer.start();
        SpeechRecognizerTest.bindRecognitionService();
        UserConfigComponent.getInstance().updateValue(UserConfigComponent.Key.fromLanguage, "en");
    }

    private AsrOvsEngine.RecordOvsListener listener(String name) {
        return new AsrOvsEngine.RecordOvsListener() {
            @Override
            public void onResult(String sid, String srcText, String seResult, String[] nbest) {
                heard.add(name + ": " + srcText);
            }

            @Override
            public void onError(int errorCode, String sid) {
                heard.add(name + ": error " + errorCode);
            }
        };
    }

    /**
     * Polls up to 1000 times at 10 ms, about ten seconds, idling the main looper until something
     * is heard. The extra 200 ms and idle let a late or duplicate result land, so the exact-list
     * checks would see it.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 1000 && heard.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void devicePacketsReachTheStudyScreensListener() throws Exception {
        AsrFactory.getInstance().initEngine(AsrFactory.SupportType.OVS);
        AsrFactory.getInstance().getEngine().setOnAsrRecordOvsListener(listener("study"));
        AsrFactory.getInstance().writeAudio(AsrFactory.SupportType.OVS, "apple ".getBytes(), false, 0);
        // The second write is flagged last, which ends the utterance, and both writes come back as
        // one result.
        AsrFactory.getInstance().writeAudio(AsrFactory.SupportType.OVS, "pie".getBytes(), true, 1);
        await();

        assertEquals(List.of("study: apple pie"), heard);
    }

    @Test
    public void aNewSessionHearsOnlyItsOwnOvsAudio() throws Exception {
        AsrFactory.getInstance().initEngine(AsrFactory.SupportType.OVS);
        AsrFactory.getInstance().getEngine().setOnAsrRecordOvsListener(listener("old"));
        AsrFactory.getInstance().writeAudio(AsrFactory.SupportType.OVS, "one ".getBytes(), false, 0);
        AsrFactory.getInstance().initEngine(AsrFactory.SupportType.OVS);
        AsrFactory.getInstance().getEngine().setOnAsrRecordOvsListener(listener("new"));
        // Written for BING, so it doesn't reach the new OVS session.
        AsrFactory.getInstance().writeAudio(AsrFactory.SupportType.BING, "lost ".getBytes(), false, 0);
        AsrFactory.getInstance().writeAudio(AsrFactory.SupportType.OVS, "two".getBytes(), true, 0);
        await();

        assertEquals(List.of("new: two"), heard);
    }
}

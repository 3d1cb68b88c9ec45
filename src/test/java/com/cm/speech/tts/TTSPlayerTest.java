/*
 * Speaks text through TTSPlayer against the local TtsServer and records the SynthesizerListener
 * callbacks as event names. Every buffer written to an AudioTrack is captured through
 * Robolectric's audio data listener. awaitEnd advances the main looper's clock and posts the
 * marker event the player waits for. The first test checks the event order, the idle state, the
 * pcm length and the pitch of the first tone; the second checks that a server error is reported
 * with its code and no audio.
 */
package com.cm.speech.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioTrack;
import android.os.Looper;

import com.cm.speech.ashmem.log.RuntimeUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.TtsServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TTSPlayerTest {
    /**
     * Event names in the order the player reports them; synchronized because the callbacks may
     * come from the player's threads.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds every pcm buffer written, in order, and is guarded by its own lock since writes come
     * from the player's thread.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * The last AudioTrack written to; awaitEnd posts events only once this is set, that is, once
     * audio has started.
     */
    private volatile AudioTrack track;
    private volatile SpeechException error;

    private final SynthesizerListener listener = new SynthesizerListener() {
        public void onStart() { events.add("start"); }
        public void onSpeakBegin() { events.add("begin"); }
        public void onCompleted() { events.add("completed"); }
        public void onStop() { events.add("stop"); }
        public void onCancel() { events.add("cancel"); }
        public void onError(SpeechException e) { error = e; events.add("error"); }
    };

    /**
     * Appends each written buffer whole, from offset 0, and remembers the track it went to.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener written = (audioTrack, data, format) -> {
        synchronized (played) {
            played.write(data, 0, data.length);
        }
        track = audioTrack;
    };

    @BeforeClass
    public static void startServer() throws Exception {
        TtsServer.start();
    }

    @Before
    public void setUp() {
        RuntimeUtil.setAppContext(RuntimeEnvironment.getApplication());
        // Registered per test, since the written listener belongs to this test instance.
        ShadowAudioTrack.addAudioDataListener(written);
    }

    @AfterClass
    public static void tearDown() {
        // TTSPlayer is a singleton shared by both tests, so it is released only once, after the
        // class.
        TTSPlayer.getInstance().release();
    }

    /**
     * Waits for the last event, moving the clock on for the player's timed steps and playing the
     * part of the audio hardware: it reports the notification marker, which the player heeds once
     * all pcm is written.
     */
    private void awaitEnd() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!events.contains("completed") && !events.contains("error") && System.currentTimeMillis() < deadline) {
            if (track != null) {
                // The event goes through the static dispatcher with a weak reference to the track,
                // as AudioTrack expects, and zero arguments. It is posted every round because the
                // player ignores it until all pcm is written.
                ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                        ClassParameter.from(Object.class, new WeakReference<>(track)), ClassParameter.from(int.class, 3),
                        ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
            }
            // idleFor moves the looper clock 50 ms and runs what falls due; the sleep gives the
            // player's threads time, within a 20 s deadline.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void speaksTheTextThroughThePcmPlayer() throws Exception {
        assertTrue(TTSPlayer.getInstance().startSpeaking("Hello, world.", listener));
        awaitEnd();

        // No stop or cancel comes between; the player is idle again afterwards.
        assertEquals(List.of("start", "begin", "completed"), events);
        assertEquals(ISynthesizer.STATE_IDLE, TTSPlayer.getInstance().getSpeakingState());
        // Two packages ("Hello," and " world."): ten letters of 1920 samples and three other
        // characters of 960, in whole 320-sample opus frames.
        byte[] pcm = played.toByteArray();
        // Samples are 16-bit, 2 bytes each: (10 × 1920 + 3 × 960) × 2 = (19200 + 2880) × 2 = 44160
        // bytes.
        assertEquals((10 * 1920 + 3 * 960) * 2, pcm.length);
        // The first tone ('h', 460 Hz) comes out of the opus decoder at its pitch: about 92 zero
        // crossings in 100 ms.
        int crossings = 0;
        // Samples 400 to 1999, 1600 in all, make 100 ms at 16 kHz; a 460 Hz tone crosses zero
        // twice a cycle, so 460 × 0.1 × 2 = 92 crossings are expected.
        for (int i = 400; i < 400 + 1600; i++) {
            // Samples are little-endian: the low byte is masked so it does not sign-extend, and
            // the shifted high byte carries the sign.
            short a = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            short b = (short) ((pcm[2 * i + 2] & 0xff) | (pcm[2 * i + 3] << 8));
            // A sign change between neighbours counts as one crossing; the check allows 6 either
            // way of 92.
            if ((a < 0) != (b < 0)) {
                crossings++;
            }
        }
        assertTrue("crossings " + crossings, Math.abs(crossings - 92) <= 6);
    }

    @Test
    public void reportsTheServersError() throws Exception {
        // "?!" is accepted for speaking, but the server answers it with an error.
        assertTrue(TTSPlayer.getInstance().startSpeaking("?!", listener));
        awaitEnd();

        // The error comes right after start, with no begin, no code other than 3501, and not a
        // byte written to the track.
        assertEquals(List.of("start", "error"), events);
        assertEquals(3501, error.getCode());
        assertEquals(0, played.size());
    }
}

/*
 * Drives TTSFactory's three engine types against TtsServer and records every TtsListener callback
 * as a string in events. Each test clears the singleton through its static instance field and
 * points TtsComponent's config at params for an "orion" or "ms" server. It then sets the support
 * type and calls speak, or start followed by sendText. await idles the main looper until the
 * expected number of events arrive. The whole list is then compared, which checks the order of
 * save before play and that no extra callbacks came.
 */
package com.mivolor.etoolc.tts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cm.speech.ashmem.log.RuntimeUtil;
import com.mivolor.etoolc.bean.TTsParamsBean;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.bean.LoginBean;
import com.starot.lib_base_command.TtsListener;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.TtsServer;

/**
 * The three engines as the translate screen picks them: the support type set from the TTS params
 * kept in TtsComponent, then speak (MainPresenter) or start and sendText (the history list).
 */
@RunWith(RobolectricTestRunner.class)
public class TTSFactoryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Synchronized because callbacks can arrive on worker threads while the test reads the list.
     * Entries read "save bytes", "play bytes index type" and "error type code".
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private final TtsListener listener = new TtsListener() {
        public void onTtsError(int type, int errorCode) { events.add("error " + type + " " + errorCode); }
        public void onTtsSuccess(byte[] tts, int index, int type) { events.add("play " + tts.length + " " + index + " " + type); }
        public void onTtsData(byte[] tts, int index, int type) { events.add("save " + tts.length); }
        // Segment lengths are not recorded, so they never count towards await.
        public void onTtsSegment(int byteLength) { }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for the whole class.
        TtsServer.start();
    }

    @Before
    public void setUp() {
        // The speech SDK keeps the app context when it starts.
        RuntimeUtil.setAppContext(RuntimeEnvironment.getApplication());
        // a new factory each test, as after a start of the app: no Bing token kept from another test
        ReflectionHelpers.setStaticField(TTSFactory.class, "instance", null);
        TTSFactory.getInstance().setTTSListener(listener);
    }

    /**
     * Only "orion" gets the text2audio URL; every other type gets the synthesis URL. The key,
     * token URL and other fields are always set.
     */
    private static TTsParamsBean params(String ttsType) {
        TTsParamsBean params = new TTsParamsBean();
        params.setTtsType(ttsType);
        params.setKey("subscription-key");
        params.setUrl("orion".equals(ttsType) ? "http://tts.example:18003/text2audio" : "http://ms-tts.example:18003/cognitiveservices/v1");
        params.setTokenUrl("http://ms-tts.example:18003/sts/v1.0/issueToken");
        params.setOvsTTSAue("6");
        params.setOvsTTSPdt("1");
        params.setOvsTTSPer("0");
        params.setToLanguage(2);
        return params;
    }

    /**
     * Up to 200 passes of 50 ms, about 10 s. It does not fail on timeout; the assertEquals after
     * it then fails on the short list.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void ovsSpeaksTheTextFromTheServerInTheParams() throws Exception {
        TtsComponent.getInstance().getTtsConfig().setTtsParams(params("orion"));
        TTSFactory.getInstance().setSupportType(TTSFactory.SupportType.OVS);
        TTSFactory.getInstance().speak("Hello, world.");
        await(2);
        // pcm of ten letters (1920 samples each) and three other characters (960)
        assertEquals(List.of("save 44160", "play 44160 -1 0"), events);
    }

    @Test
    public void bingSpeaksWithATokenOfItsOwn() throws Exception {
        logIn();
        TtsComponent.getInstance().getTtsConfig().setTtsParams(params("ms"));
        TTSFactory.getInstance().setSupportType(TTSFactory.SupportType.Bing);
        TTSFactory.getInstance().start();
        TTSFactory.getInstance().sendText("Hello");
        await(2);
        TTSFactory.getInstance().sendText("Hi");
        await(4);
        // "Hello" is 5 × 1920 × 2 = 19200 bytes and "Hi" is 2 × 1920 × 2 = 7680, both with type 1.
        assertEquals(List.of("save 19200", "play 19200 -1 1", "save 7680", "play 7680 -1 1"), events);
    }

    @Test
    public void sdkSpeaksThroughTheFetcher() throws Exception {
        // No params are set here; OVS_SDK reports type 0.
        TTSFactory.getInstance().setSupportType(TTSFactory.SupportType.OVS_SDK);
        TTSFactory.getInstance().start();
        TTSFactory.getInstance().sendText("Hello");
        await(2);
        assertEquals(List.of("save 19200", "play 19200 -1 0"), events);
    }

    @Test
    public void errorsReachTheListener() throws Exception {
        // the server finds nothing to speak
        TtsComponent.getInstance().getTtsConfig().setTtsParams(params("orion"));
        // Each step below waits for exactly one more event, so the four errors arrive in the order
        // of the steps.
        TTSFactory.getInstance().setSupportType(TTSFactory.SupportType.OVS);
        TTSFactory.getInstance().speak("?!");
        await(1);
        // the token service refuses an empty key
        TTsParamsBean noKey = params("ms");
        // An empty key is sent to the token service.
        noKey.setKey("");
        TtsComponent.getInstance().getTtsConfig().setTtsParams(noKey);
        logIn();
        TTSFactory.getInstance().setSupportType(TTSFactory.SupportType.Bing);
        TTSFactory.getInstance().speak("Hello");
        await(2);
        // the synthesis service finds nothing to speak
        TtsComponent.getInstance().getTtsConfig().setTtsParams(params("ms"));
        TTSFactory.getInstance().speak("?!");
        await(3);
        // the synthesis server refuses the connection
        TTsParamsBean refused = params("orion");
        // Port 1, so the connection is refused.
        refused.setUrl("http://tts.example:1/text2audio");
        TtsComponent.getInstance().getTtsConfig().setTtsParams(refused);
        TTSFactory.getInstance().setSupportType(TTSFactory.SupportType.OVS);
        TTSFactory.getInstance().speak("Hello");
        await(4);
        assertEquals(List.of("error 0 3501", "error 1 -2", "error 1 -1", "error 0 3001"), events);
    }

    @Test
    public void bingSpeaksTheLatestTextSentBeforeItsTokenCame() throws Exception {
        logIn();
        TtsComponent.getInstance().getTtsConfig().setTtsParams(params("ms"));
        TTSFactory.getInstance().setSupportType(TTSFactory.SupportType.Bing);
        TTSFactory.getInstance().start();
        // config/hosts is read on each look-up, and one cut off by the cancel would be cached as unknown
        InetAddress.getByName("ms-tts.example");
        // Both texts are sent before the token arrives and only the later "Hi" is spoken, 2 × 1920
        // × 2 = 7680 bytes.
        TTSFactory.getInstance().sendText("Hello");
        TTSFactory.getInstance().sendText("Hi");
        await(2);
        assertEquals(List.of("save 7680", "play 7680 -1 1"), events);
    }

    private void logIn() {
        LoginBean login = new LoginBean();
        login.setResult(new LoginBean.ResultBean());
        login.getResult().setAuthorization("user-token");
        UserConfigComponent.getInstance().setLoginResult(login);
        // The sn is set to the temporary folder's path, new for each test.
        UserConfigComponent.getInstance().setSn(folder.getRoot().getPath());
    }
}

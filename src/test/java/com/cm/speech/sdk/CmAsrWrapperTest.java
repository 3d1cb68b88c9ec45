/*
 * Checks SDK initialisation against the local server. init fetches the base configuration, stores
 * its values in the "sdk_baseconfig" shared preferences and fetches a TTS token whose JSON answer
 * reaches onSuccess. The test then checks four things: the stored server and token host, that a
 * token is reused until its stored expiry passes, that each token fetch thread ends, and that
 * running the main looper eight hours ahead triggers a fresh configuration fetch.
 */
package com.cm.speech.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cm.speech.ASRContext;
import com.cm.speech.http.StreamingPost;
import com.cm.speech.util.SharedPrefsUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import standin.AsrServer;

/** SDK start: base configuration from the server, then the tokens from the token server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CmAsrWrapperTest {

    /**
     * Null until init answers, which is the condition the polling loop waits on. A failure is
     * stored with a "failed" prefix, so a later assertion prints it.
     */
    private String success;

    @After
    public void tearDown() {
        // Clears the recognition address that init stores, so other tests start from the default.
        ASRContext.setServerUrl(null);
    }

    @Test
    public void initFetchesConfigurationAndToken() throws Exception {
        AsrServer.start();
        Application app = RuntimeEnvironment.getApplication();
        CmAsrWrapper.getInstance().init(app, "", new OrionSDK.Initlintener() {
            @Override
            public void onSuccess(int code, String json) {
                success = json;
            }

            @Override
            public void onFailed(String msg) {
                success = "failed " + msg;
            }
        });
        // Waits up to about 10 s, idling the main looper on each pass so that work posted there
        // can complete init.
        for (int i = 0; i < 1000 && success == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // the configuration names this server for recognition and the token server for tokens
        assertEquals(success, "http://asr.example:18001/asr", StreamingPost.param_server_url);
        // The token server's host from the configuration is persisted in the same preferences
        // file.
        assertEquals("token.acme.example", SharedPrefsUtil.getParam(app, "sdk_baseconfig", "ovsTTSTokenHost", ""));
        // The token taken from the init answer must be 32 characters long and identical to the one
        // stored in the preferences.
        String token = new JSONObject(success).getString("");
        assertEquals(32, token.length());
        assertEquals(token, SharedPrefsUtil.getParam(app, "sdk_baseconfig", "", ""));
        long now = System.currentTimeMillis() / 1000;
        // The expiry is stored as a string of epoch seconds. With now = 1000 it must lie in (4500,
        // 4600], meaning about an hour's lifetime with up to 100 s allowed since it was issued.
        long expire = Long.parseLong((String) SharedPrefsUtil.getParam(app, "sdk_baseconfig", "ovsTTSTokenExpire", ""));
        assertTrue(expire > now + 3500 && expire <= now + 3600);

        // a token still valid is given again; one whose expiry has passed is fetched anew
        assertEquals(token, ttsToken());
        // Setting the expiry to the current second makes the stored token count as expired, so the
        // next request must fetch a new token instead of returning the cached one.
        SharedPrefsUtil.setParam(app, "sdk_baseconfig", "ovsTTSTokenExpire", String.valueOf(now));
        String fresh = ttsToken();
        assertEquals(32, fresh.length());
        assertNotEquals(token, fresh);
        // a fetch's thread ends with its answer
        for (int i = 0; i < 100 && tokenFetchThreads() > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, tokenFetchThreads());

        // eight hours on, the configuration is fetched again
        String fetched = (String) SharedPrefsUtil.getParam(app, "sdk_baseconfig", "time", "");
        // Advances the main looper's clock by eight hours so that a refresh posted with a delay
        // runs. The loop then waits up to 10 s for its write.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(8));
        for (int i = 0; i < 1000 && fetched.equals(SharedPrefsUtil.getParam(app, "sdk_baseconfig", "time", "")); i++) {
            Thread.sleep(10);
        }
        assertNotEquals(fetched, SharedPrefsUtil.getParam(app, "sdk_baseconfig", "time", ""));
    }

    /**
     * Counts the live threads with initOvsTTSToken anywhere on their stack.
     */
    private static long tokenFetchThreads() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getMethodName().equals("initOvsTTSToken"))).count();
    }

    private String ttsToken() throws InterruptedException {
        // The AtomicReference makes the value set by the callback, whatever thread it runs on,
        // visible to this polling loop. The loop does not idle the main looper.
        AtomicReference<String> token = new AtomicReference<>();
        CmAsrWrapper.getInstance().getTTsToken(new OrionSDK.TtsTokenlintener() {
            @Override
            public void onSccess(String value) {
                token.set(value);
            }

            @Override
            public void onfailed(String msg) {
                token.set("failed " + msg);
            }
        });
        for (int i = 0; i < 1000 && token.get() == null; i++) {
            Thread.sleep(10);
        }
        return token.get();
    }
}

/*
 * Checks Args, UserArgsHelper and Er without a server. The tests cover how argument strings become
 * a parameter map with defaults and required keys, how Intent extras become an argument string,
 * and how error info strings carry their ids.
 */
package com.cm.speech.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Request arguments and error codes, the rules a recognition request is built and reported by. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsrArgsTest {

    /**
     * fail throws an AssertionError, which the RuntimeException catch does not take, so the final
     * return is never reached.
     */
    private static String message(Runnable run) {
        try {
            run.run();
        } catch (RuntimeException e) {
            return e.getMessage();
        }
        fail("no exception");
        return null;
    }

    @Test
    public void argsLayerDefaultsUserValuesAndRequiredOnes() {
        Application app = RuntimeEnvironment.getApplication();
        Args args = new Args(app, null);
        // create with nothing parsed must reject the missing required URL.
        assertTrue(message(args::create).contains("decoder_server.h2url must be required"));

        // Both "--key value" and "--key=value" forms are accepted, and the unknown key raises no
        // error.
        Map<String, Object> params = args.parse("user", "--decoder_server.h2url http://h/asr --audio.sample=8000 --no.such 1").create();
        // The value comes back as an Integer, not as the text 8000.
        assertEquals(8000, params.get("audio.sample"));
        // Keys the user never gave get their defaults.
        assertEquals(160, params.get("decoder_server.package_len_mills"));
        // "&CFun.app()" defaults are filled in by calling the method
        assertEquals(app.getPackageName(), params.get("decoder_server.app"));
        assertEquals("http://h/asr", params.get("decoder_server.h2url"));
    }

    @Test
    public void intentExtrasMustBeKnownAndNonEmpty() throws Exception {
        UserArgsHelper helper = new UserArgsHelper(RuntimeEnvironment.getApplication());
        // The extra pid maps to decoder_server.pid, and each pair ends with a space.
        assertEquals("--decoder_server.pid 7 ", helper.parseArgs(new Intent().putExtra("pid", 7)));
        try {
            helper.parseArgs(new Intent().putExtra("pid", ""));
            fail();
        } catch (Exception e) {
            // An empty value and an empty key fail with different codes in the message.
            assertTrue(e.getMessage().contains("1014"));
        }
        try {
            helper.parseArgs(new Intent().putExtra("", "x"));
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("1013"));
        }
    }

    @Test
    public void errorInfoCarriesAndroidAndMainIds() {
        String network = Er.setErrorInfo(Er.ErAndroidID.ERROR_NETWORK, Er.ErDescriptor.ERROR_SERVER_NETWORK_SOCKET);
        assertEquals(Er.ErAndroidID.ERROR_NETWORK, Er.getErrorSystemAndroidID(network));
        assertEquals(12, Er.getErrorMainID(network));
        assertEquals(1212, Er.getErrorID(network));
        // inner errors have no Android id
        assertEquals(-1, Er.getErrorSystemAndroidID(Er.setErrorInfo(Er.ErDescriptor.ERROR_DECODER_CLOSED)));
    }
}

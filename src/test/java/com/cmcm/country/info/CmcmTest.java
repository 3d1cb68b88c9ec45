/*
 * Calls Cmcm.getLocationCode against the local city lookup server and takes the single answer from
 * a one-slot queue fed by the listener. A successful lookup reports the default locale's country
 * code and records the app id in LocationParams. With the /cityjson handler removed from the
 * server on port 443, the lookup fails and the listener reports error 500.
 */
package com.cmcm.country.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.CityLookupServer;
import standin.LocalServers;

/** Cmcm.getLocationCode: the country code from the city lookup, or 500 when the lookup fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CmcmTest {
    /**
     * Capacity 1 matches one answer per call; ArrayBlockingQueue.add throws IllegalStateException
     * if a second answer arrives before the first is taken.
     */
    private final BlockingQueue<String> answers = new ArrayBlockingQueue<>(1);
    private final LocalCodeListener listener = new LocalCodeListener() {
        @Override
        public void onSuccess(String s) {
            // A "code " prefix marks success; a failure begins with its error number, so the two
            // cases cannot be confused in the assertions.
            answers.add("code " + s);
        }

        @Override
        public void onFailed(int err, String desc) {
            answers.add(err + " " + desc);
        }
    };

    @Test
    public void countryCodeComesFromTheCityLookup() throws Exception {
        CityLookupServer.start();
        Cmcm.getLocationCode(RuntimeEnvironment.getApplication(), "mac", "bt", "sn", "uid", "app", listener);
        // poll waits up to 10 s and returns null on timeout, which fails the comparison.
        assertEquals("code " + Locale.getDefault().getCountry(), answers.poll(10, TimeUnit.SECONDS));
        assertEquals("app", LocationParams.getInstance().values.get("app_id"));
    }

    @Test
    public void failedLookupReports500() throws Exception {
        CityLookupServer.start();
        // Removing the handler makes the lookup request fail, and that failure is reported as 500.
        LocalServers.on(443).removeContext("/cityjson");
        Cmcm.getLocationCode(RuntimeEnvironment.getApplication(), "mac", "bt", "sn", "uid", "app", listener);
        String answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue(answer, answer.startsWith("500 "));
    }
}

/*
 * Drives WebSocket recognition under Robolectric. ServiceParser.sendData starts GetSrcService,
 * which forwards a started-service intent to WSService, and WSService streams the audio to the
 * local server on WssAsrServer.PORT. Results come back through the result listener into events and
 * results. Robolectric records started services but does not run them, so send hands each service
 * its intent in order. await then idles the main looper until the listener has fired. The first
 * packet (index 0) must carry the session settings, later packets carry only audio, and index -1
 * ends the session.
 */
package com.cm.speech.localservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.WssAsrServer;

/**
 * The WebSocket recognition as a caller of the speech SDK uses it: audio intents to GetSrcService
 * through ServiceParser, WSService streaming them to the server, results back to the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceParserTest {
    /**
     * The host name matters little: what is checked is the path through the services to the server
     * listening on WssAsrServer.PORT.
     */
    private static final String URL = "ws://wss.example:" + WssAsrServer.PORT + "/";
    /**
     * Both lists are filled from the listener, whose calls may come from service threads, so they
     * are synchronized. Each callback adds one entry to each list, so events.get(i) and
     * results.get(i) belong together.
     */
    private final List<Bundle> results = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> events = Collections.synchronizedList(new ArrayList<>());
    private Application app;
    private ServiceParser parser;
    private GetSrcService source;
    private WSService socket;

    @Before
    public void setUp() throws Exception {
        // The server must be listening before the first packet goes out, since WSService connects
        // as soon as it gets the settings packet.
        WssAsrServer.startOnce();
        app = RuntimeEnvironment.getApplication();
        // setupService runs onCreate, so both services are ready to receive onStartCommand from
        // send.
        source = Robolectric.setupService(GetSrcService.class);
        socket = Robolectric.setupService(WSService.class);
        parser = new ServiceParser(app);
        parser.setResultListener((type, bundle) -> {
            events.add(type);
            results.add(bundle);
        });
    }

    /**
     * Sends one packet and plays the system's part: each started service gets a copy of its intent
     * (as through the binder) before the next packet goes.
     */
    private void send(Intent intent) throws InterruptedException {
        parser.sendData(intent);
        // The parser's request is taken from the shadow's started-service queue; passing a new
        // Intent means the service never shares the test's object.
        source.onStartCommand(new Intent(shadowOf(app).getNextStartedService()), 0, 1);
        Intent forwarded = null;
        // GetSrcService forwards asynchronously, so the test polls the queue every 10 ms for up to
        // 500 rounds, about 5 seconds, before handing the forwarded intent to WSService.
        for (int i = 0; i < 500 && forwarded == null; i++) {
            Thread.sleep(10);
            forwarded = shadowOf(app).getNextStartedService();
        }
        socket.onStartCommand(new Intent(forwarded), 0, 1);
    }

    private void await() throws InterruptedException {
        // Runs up to 2000 rounds of 10 ms, about 20 seconds, idling the main looper each round so
        // callbacks posted there reach the listener.
        for (int i = 0; i < 2000 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(!events.isEmpty());
    }

    private Intent audio(String sid, int index, byte[] data) {
        Intent intent = new Intent(app, GetSrcService.class);
        intent.putExtra("sid", sid);
        intent.putExtra("index", index);
        intent.putExtra("data", data);
        return intent;
    }

    /** The first packet carries the session's settings: here recognition, then translation. */
    private Intent first(String sid, byte[] data, String token) {
        // Index 0 marks the settings packet, which is why the URL, token, language and translation
        // range ride on it and on no other.
        Intent intent = audio(sid, 0, data);
        intent.putExtra("asrUrl", URL);
        intent.putExtra("token", token);
        intent.putExtra("lang", 1);
        intent.putExtra("path_info", "{\"path\":\"orion_orion_jicheng\"}");
        intent.putExtra("mt", "{\"range\":[1,2]}");
        intent.putExtra("jicheng_param", "app-key");
        return intent;
    }

    @Test
    public void speechIsRecognisedThenTranslated() throws Exception {
        // The audio bytes "hello " and "world" go in two packets, then an empty index -1 packet
        // closes the session; the asserted text shows the server recognises the two packets' bytes
        // joined in order.
        send(first("s1", "hello ".getBytes(StandardCharsets.US_ASCII), "user-token"));
        send(audio("s1", 1, "world".getBytes(StandardCharsets.US_ASCII)));
        send(audio("s1", -1, new byte[0]));
        await();

        // Only one callback arrives, of type 10014, carrying the final result; no partial results
        // are reported for this session.
        assertEquals(List.of(10014), events);
        Bundle result = results.get(0);
        assertEquals("[hello world]", result.getStringArrayList("results_recognition").toString());
        // origin_result is a JSON string whose mt_result field is itself a JSON string, so it is
        // parsed twice; from_type 1 and to_type 2 echo the range [1,2] sent in the first packet.
        JSONObject mt = new JSONObject(new JSONObject(result.getString("origin_result")).getString("mt_result"));
        assertEquals("(en) hello world", mt.getString("trans_nbest"));
        assertEquals(1, mt.getInt("from_type"));
        assertEquals(2, mt.getInt("to_type"));
    }

    @Test
    public void refusedConnectionReportsTheSession() throws Exception {
        // This session goes out with an empty token and is refused. The listener gets one event of
        // type 10002 carrying the session id s2 and error 1003.
        send(first("s2", "hello".getBytes(StandardCharsets.US_ASCII), ""));
        await();

        assertEquals(List.of(10002), events);
        assertEquals("s2", results.get(0).getString("asr_sid"));
        assertEquals(1003, results.get(0).getInt("asr_error_id"));
    }
}

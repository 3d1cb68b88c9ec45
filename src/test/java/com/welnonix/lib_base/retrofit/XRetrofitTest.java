/*
 * Tests the XRetrofit singleton against a local HttpServer with two contexts. The /api/ context
 * echoes each request as JSON and sets cookies; /files/fw.bin serves fixed firmware bytes and
 * counts its hits. setUp points the singleton's cookie listener, loginOther listener and base URL
 * at this server before every test, because each test gets a new port. get and request results are
 * awaited by Recorder, which idles the main looper. upload and download are awaited with latches.
 * Each test then asserts on what the echo says the client sent.
 */
package com.welnonix.lib_base.retrofit;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welnonix.lib_base.retrofit.api.ApiCallback;
import com.welnonix.lib_base.retrofit.api.TransferCallbacks;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * XRetrofit against a small HTTP server on 127.0.0.1: the server echoes each request back as
 * {"ret": 3 if the request says ret=3 else 0, "method", "path", "params": query or body} and sets
 * two cookies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XRetrofitTest {

    /**
     * Gson target for the echoed JSON; fields are filled by name from the keys "ret", "method",
     * "path" and "params".
     */
    public static class Echo {
        int ret;
        String method;
        String path;
        String params;
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String baseUrl;
    private final List<String> cookies = new ArrayList<>();
    /**
     * Counts loginOther callbacks; the server drives this by answering ret 3.
     */
    private final AtomicInteger otherLogins = new AtomicInteger();
    /**
     * Counts hits on the firmware path, so the download test can prove the second request was
     * served from cache.
     */
    private final AtomicInteger fileRequests = new AtomicInteger();
    private static final byte[] FIRMWARE = "firmware bytes".getBytes(UTF_8);

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port; the real port is read back for baseUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", exchange -> {
            // GET parameters come from the raw query; for any other method the whole body is
            // echoed, so a multipart upload echoes its full multipart text.
            String params = "GET".equals(exchange.getRequestMethod())
                    ? exchange.getRequestURI().getRawQuery()
                    : new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            Map<String, Object> echo = new HashMap<>();
            echo.put("ret", params != null && params.contains("ret=3") ? 3 : 0);
            echo.put("method", exchange.getRequestMethod());
            echo.put("path", exchange.getRequestURI().getPath());
            echo.put("params", params);
            // Two Set-Cookie headers on every reply; the cookie listener is expected to receive
            // each one in order.
            exchange.getResponseHeaders().add("Set-Cookie", "user_id=42; Path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "access_token=abc; Path=/");
            send(exchange, 200, new Gson().toJson(echo).getBytes(UTF_8));
        });
        server.createContext("/files/fw.bin", exchange -> {
            fileRequests.incrementAndGet();
            send(exchange, 200, FIRMWARE);
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The singleton keeps these settings across tests, so they are set again for every new
        // server port.
        XRetrofit.getInstance().cookie(cookies::add);
        XRetrofit.getInstance().loginOther(otherLogins::incrementAndGet);
        XRetrofit.getInstance().baseUrl(baseUrl + "api/");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        // The length argument fixes Content-Length to the body size; closing the stream in
        // try-with-resources completes the exchange.
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Records what reaches the callback; results arrive on the main looper. */
    static class Recorder<T> implements ApiCallback<T> {
        /**
         * Copied into the request's parameters when XRetrofit calls addParams.
         */
        final Map<String, Object> params = new HashMap<>();
        T data;
        Throwable error;

        @Override public void onSuccess(T data) { this.data = data; }
        @Override public void onError(Throwable e) { this.error = e; }
        @Override public void addParams(Map<String, Object> data) { data.putAll(params); }

        /**
         * Polls up to 1000 × 10 ms, idling the main looper each round because callbacks are posted
         * there. It stops at the first onSuccess or onError.
         */
        Recorder<T> await() throws InterruptedException {
            for (int i = 0; i < 1000 && data == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Test
    public void getSendsParamsAsQueryAndCapturesCookies() throws Exception {
        Recorder<Echo> callback = new Recorder<>();
        callback.params.put("app_version", "1.1.0");
        // Path "echo" resolves against the base "…/api/", giving the echoed path "/api/echo".
        XRetrofit.getInstance().get(Echo.class, "echo", callback);

        Echo echo = callback.await().data;
        assertNotNull(echo);
        assertEquals("GET", echo.method);
        assertEquals("/api/echo", echo.path);
        assertEquals("app_version=1.1.0", echo.params);
        // The echo answered ret 0, so no loginOther call is expected.
        assertEquals(0, otherLogins.get());
        assertEquals(List.of("user_id=42; Path=/", "access_token=abc; Path=/"), cookies);
    }

    @Test
    public void postWithLoginTakenCodeReachesLoginListenerAndCallback() throws Exception {
        Recorder<Echo> callback = new Recorder<>();
        // request sends a POST; the form body "ret=3" makes the server answer ret 3. The listener
        // fires once, yet onSuccess still receives the data.
        callback.params.put("ret", 3);
        XRetrofit.getInstance().request(Echo.class, "echo", callback);

        Echo echo = callback.await().data;
        assertNotNull(echo);
        assertEquals("POST", echo.method);
        assertEquals("ret=3", echo.params);
        assertEquals(3, echo.ret);
        assertEquals(1, otherLogins.get());
    }

    @Test
    public void httpErrorGoesToOnError() throws Exception {
        Recorder<Echo> callback = new Recorder<>();
        // baseUrl returns the instance, so the call chains. No context matches "/missing/", so the
        // server answers 404. The changed base URL stays on the singleton until the next setUp.
        XRetrofit.getInstance().baseUrl(baseUrl + "missing/").get(Echo.class, "echo", callback);

        callback.await();
        assertNull(callback.data);
        assertEquals(404, ((HttpException) callback.error).code());
    }

    @Test
    public void uploadSendsFieldsAndFilesAsMultipart() throws Exception {
        File photo = tmp.newFile("photo.jpg");
        Files.write(photo.toPath(), "jpeg bytes".getBytes(UTF_8));
        Echo[] result = new Echo[1];
        // Upload and download are awaited with latches rather than Recorder; the latch is released
        // on success and on error alike.
        CountDownLatch done = new CountDownLatch(1);
        XRetrofit.getInstance().upload(Echo.class, "echo", new TransferCallbacks.UploadCallback<Echo>() {
            @Override public void onSuccess(Echo echo) { result[0] = echo; done.countDown(); }
            @Override public void onError(Throwable e) { done.countDown(); }
            @Override public void addParams(Map<String, String> data) { data.put("content", "feedback"); }
            @Override public void addFiles(List<File> data) { data.add(photo); }
        });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("POST", result[0].method);
        // The field part carries its own Content-Length header; "feedback" is 8 bytes.
        assertTrue(result[0].params, result[0].params.contains("name=\"content\"\r\nContent-Length: 8\r\n\r\nfeedback"));
        assertTrue(result[0].params, result[0].params.contains("filename=\"photo.jpg\""));
        assertTrue(result[0].params, result[0].params.contains("jpeg bytes"));
    }

    @Test
    public void downloadSavesFileOnceAndThenServesItFromCache() throws Exception {
        String dir = tmp.getRoot().getPath();
        // The "?v=2" query does not appear in the saved name; the file is expected as "fw.bin" in
        // dir.
        String url = baseUrl + "files/fw.bin?v=2";
        String[] paths = new String[2];
        // Two identical downloads; both must report the same path, while the server sees only one
        // request.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            int index = i;
            XRetrofit.getInstance().download(url, dir, new TransferCallbacks.DownloadCallback() {
                @Override public void onProgress(int data) { }
                @Override public void onFile(String path) { paths[index] = path; done.countDown(); }
                @Override public void onError(Throwable e) { done.countDown(); }
                @Override public void onRedirect(String url) { }
            });
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
        File expected = new File(dir, "fw.bin");
        assertEquals(expected.getPath(), paths[0]);
        assertEquals(expected.getPath(), paths[1]);
        assertArrayEquals(FIRMWARE, Files.readAllBytes(expected.toPath()));
        assertEquals(1, fileRequests.get());
    }
}

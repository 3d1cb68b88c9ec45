package standin;

import com.cm.speech.android.CFun;
import com.cm.speech.android.CipherUtil;
import com.cm.speech.util.Md5Util;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the speech recognition hosts of com.cm.speech, which can't be had here. On
 * 127.0.0.1 (config/hosts maps the names; the HTTP paths on LocalServers' server of port 18001):
 * - asr.example:18001 /asr, the streaming recognition server. The SDK POSTs one session's audio as
 *   a chunked stream of frames (a length, then DES of: gzip'd JSON parameters with sid and idx,
 *   and the audio, between DD**ASR**LIB boundaries) and GETs the results of the same sid (header
 *   "sid") as frames of a length and DES of the result JSON. It can't recognise speech: an
 *   utterance's text is its audio when that is printable text, else its length ("640 ms of
 *   audio"). A partial result follows every 200 ms of new audio, the final one the last packet
 *   (negative idx); while there is none, a zero length every 100 ms. A GET with header "second"
 *   gets the final one only. The same path is served on Backend's port 80, for an address
 *   without a port.
 * - asr.example:18001 /[pid]/v2/android/sdkBaseconfig.json, the SDK's base configuration: this
 *   server for recognition, the token server for tokens, client id and secret derived from pid.
 * - token.acme.example:11344, the raw TCP token server: whatever a client sends within 300 ms, it
 *   answers "100 3600#[token]", the token an MD5 of the request and the time, and closes.
 */
public final class AsrServer {
    public static final int PORT = 18001;
    public static final int TOKEN_PORT = 11344;
    private static final byte[] START = "\r\n--DD**ASR**LIB\r\n".getBytes(StandardCharsets.UTF_8);
    private static final byte[] END = "\r\n--DD**ASR**LIB--\r\n".getBytes(StandardCharsets.UTF_8);
    private static final int PARTIAL_BYTES = 6400;
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private static boolean started;

    private AsrServer() {
    }

    /** Serves the paths; the token server listens once per JVM (another class loader may have it). */
    public static synchronized void start() throws IOException {
        LocalServers.serve(PORT, "/", AsrServer::handle);
        Backend.start();
        LocalServers.serve(80, "/asr", AsrServer::handle);
        if (started) {
            return;
        }
        started = true;
        try {
            final ServerSocket token = new ServerSocket(TOKEN_PORT, 50, InetAddress.getByName("127.0.0.1"));
            Thread acceptor = new Thread(() -> {
                while (true) {
                    try {
                        Socket client = token.accept();
                        new Thread(() -> answerToken(client)).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "token-server");
            acceptor.setDaemon(true);
            acceptor.start();
        } catch (BindException e) {
            // already listening
        }
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/v2/android/sdkBaseconfig.json")) {
                baseConfig(exchange, path);
            } else if ("POST".equals(exchange.getRequestMethod())) {
                receiveAudio(exchange);
            } else {
                sendResults(exchange);
            }
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException closed) {
                // the client is gone
            }
        } finally {
            exchange.close();
        }
    }

    private static void baseConfig(HttpExchange exchange, String path) throws Exception {
        String pid = path.substring(0, path.indexOf("/v2/")).replaceFirst("^/", "");
        String self = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JSONObject asr = new JSONObject().put("ovsASRPid", pid.isEmpty() ? "10000" : pid)
                .put("ovsASRClientId", "client-" + pid).put("ovsASRSecret", Md5Util.md5("secret" + pid))
                .put("ovsASRUrl", self + "/asr");
        JSONObject tts = new JSONObject().put("ovsTTSTokenHost", "token.acme.example")
                .put("ovsTTSTokenPort", String.valueOf(TOKEN_PORT));
        byte[] body = new JSONObject().put("asr", asr).put("tts", tts).toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private static void receiveAudio(HttpExchange exchange) throws Exception {
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        try {
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                byte[] packet = CipherUtil.decrypt("DES", "DES/ECB/PKCS5Padding", CFun.getDESKey(), null, frame);
                int jsonEnd = CFun.indexOf(packet, START, START.length);
                byte[] zip = Arrays.copyOfRange(packet, START.length, jsonEnd);
                // the SDK writes "u{" over gzip's magic number
                zip[0] = 0x1f;
                zip[1] = (byte) 0x8b;
                JSONObject params = new JSONObject(new String(gunzip(zip), StandardCharsets.UTF_8));
                byte[] audio = Arrays.copyOfRange(packet, jsonEnd + START.length, packet.length - END.length);
                session(params.getString("sid")).add(params.getInt("idx"), audio);
            }
        } catch (IOException e) {
            // the SDK closes the upload when the session is over
        }
        exchange.sendResponseHeaders(200, -1);
    }

    private static void sendResults(HttpExchange exchange) throws Exception {
        String sid = exchange.getRequestHeaders().getFirst("sid");
        boolean second = exchange.getRequestHeaders().containsKey("second");
        Session session = session(sid);
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        for (int idle = 0; idle < 300; idle++) {
            byte[] frame = session.frames.poll(100, TimeUnit.MILLISECONDS);
            if (frame == null) {
                // a zero length: no result yet (the client may close meanwhile)
                out.write(new byte[4]);
                out.flush();
                continue;
            }
            idle = 0;
            boolean last = frame == session.finalFrame;
            if (!second || last) {
                out.write(frame);
                out.flush();
            }
            if (last) {
                session.frames.add(frame);
                break;
            }
        }
    }

    private static Session session(String sid) {
        return sessions.computeIfAbsent(sid, Session::new);
    }

    private static byte[] gunzip(byte[] zip) throws IOException {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(zip));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void answerToken(Socket client) {
        try (Socket socket = client) {
            socket.setSoTimeout(300);
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            try {
                InputStream in = socket.getInputStream();
                for (int b; (b = in.read()) >= 0 && b != '\n'; ) {
                    request.write(b);
                }
            } catch (SocketTimeoutException e) {
                // an empty request is a request too
            }
            String token = Md5Util.md5(request.toString("ISO-8859-1") + System.nanoTime());
            socket.getOutputStream().write(("100 3600#" + token).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // the client left
        }
    }

    /** One recognition session: its audio so far and the result frames for the GET side. */
    private static final class Session {
        final String sid;
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        volatile byte[] finalFrame;
        int reported;

        Session(String sid) {
            this.sid = sid;
        }

        synchronized void add(int idx, byte[] pcm) throws Exception {
            audio.write(pcm);
            if (idx < 0) {
                finalFrame = result(idx, true);
                frames.add(finalFrame);
            } else if (audio.size() - reported >= PARTIAL_BYTES) {
                reported = audio.size();
                frames.add(result(idx, false));
            }
        }

        private byte[] result(int idx, boolean last) throws Exception {
            JSONObject param = new JSONObject().put("sid", sid).put("idx", idx).put("err_no", 0)
                    .put("status", last ? 5 : 1).put("pkg_type", "asr").put("end_flag", last ? 1 : 0);
            JSONObject content = new JSONObject().put("nbest", new JSONArray().put(text(audio.toByteArray())))
                    .put("backend", "").put("resource", "");
            byte[] json = new JSONObject().put("asr_param", param).put("asr_content", content).toString()
                    .getBytes(StandardCharsets.UTF_8);
            byte[] encrypted = CipherUtil.encrypt("DES", "DES/ECB/PKCS5Padding", CFun.getDESKey(), null, json);
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            new DataOutputStream(frame).writeInt(encrypted.length);
            frame.write(encrypted);
            return frame.toByteArray();
        }

        private static String text(byte[] audio) {
            for (byte b : audio) {
                if (b < 0x20 || b == 0x7f) {
                    return audio.length / 32 + " ms of audio";
                }
            }
            return new String(audio, StandardCharsets.US_ASCII);
        }
    }
}
